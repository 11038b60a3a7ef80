/*
 * FrameLayout that creates and holds one SurfaceView, and is the child LayoutZoom finds by type to
 * size its pan bounds. On API levels up to M, every scale change also resizes the SurfaceView's
 * layout params to the scaled size. onLayout reapplies the current scale so that this size follows
 * new dimensions.
 */
package presentation.helpers.zoomAndPan;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class ViewSurfaceContainer extends FrameLayout {
    private final SurfaceView surfaceView;

    public ViewSurfaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // addView supplies default layout params, which setScaleX and setScaleY then edit.
        addView(surfaceView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setScaleX(getScaleX());
        setScaleY(getScaleY());
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            surfaceView.getLayoutParams().width = (int) (getWidth() * getScaleX());
            surfaceView.requestLayout();
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            surfaceView.getLayoutParams().height = (int) (getHeight() * getScaleY());
            surfaceView.requestLayout();
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}

/*
 * Pans and pinch-zooms the children of a FrameLayout by giving each the same scale and
 * translation. onTouch sends one-finger moves to move and two-finger moves to zoom. Both change
 * the shared zoom, translateX and translateY fields and then call updateParams, which clamps the
 * translation to the container bounds and applies it to the children. The ViewSurfaceContainer
 * child supplies the layout size used for that clamping. saveState and restoreState keep zoom,
 * translation and container size across recreation, and onLayout reapplies them while zoom is
 * above 1.
 */
package presentation.helpers.zoomAndPan;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutZoom extends FrameLayout {
    // region Variables
    public static final String SUPER_STATE = "super_state";
    public static final String SCALE_FACTOR = "scaleFactor";
    private final String PREV_VIDEO_WIDTH = "previous_video_width";
    private final String PREV_VIDEO_HEIGHT = "previous_video_height";
    private final String TRANS_X = "translationX";
    private final String TRANS_Y = "translationY";

    /**
     * Allowed zoom interval, 1 to 4 by default; setMinZoom and setMaxZoom overwrite its ends, and
     * zoom clamps against it.
     */
    private final Range range = new Range(1, 4);
    private View vBoundsView;
    private float previousWidth, previousHeight;
    private boolean isArchive;
    /**
     * Set by updateParams once zoom exceeds 1, and cleared by clearZoom only when zoom is back to
     * exactly 1.
     */
    private boolean wasScaled;
    private float doubleTouchRadius;
    private long doubleTouchTime;

    private int animateTimeMs = 300;
    private float zoom = 1.0f;
    private float translateX = 0.0f, translateY = 0.0f;
    private Point doubleTouch = new Point();
    /**
     * Last touch position of the current pan; it is cleared between gestures so the next pan
     * starts without a jump.
     */
    private Point move = new Point();
    private Line zoomLine = new Line();
    /**
     * Pinch focus point, fixed on the first step of a gesture and used for every later step.
     */
    private Point mid = new Point();
    // endregion

    // region Public

    public LayoutZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutZoom(Context context) {
        this(context, null);
    }

    /**
     * Expects every touch event. An event that is not a one-pointer down or move clears the pan
     * anchor, and one that is not a two-pointer down, pointer-down or move clears the pinch state,
     * so lifting a finger starts the next gesture afresh.
     */
    public void onTouch(MotionEvent event) {
        // При первом нажатии или захвате перемещения
        if ((event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN))) {
            move(event.getX(), event.getY());
        } else {
            clearMove();
        }
        // При первом нажатии или захвате масштабирование
        if (event.getPointerCount() == 2 && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN)) {
            zoom(new Line(event.getX(), event.getY(), event.getX(1), event.getY(1)));
        } else {
            clearZoom();
        }
    }

    public void animateZoom(float toZoom, final float x, final float y) {
    }

    public void setBoundsView(View vBoundsView) {
        this.vBoundsView = vBoundsView;
    }

    public void setMaxZoom(float maxZoom) {
        range.max = maxZoom;
        if (zoom > maxZoom) {
            zoom = maxZoom;
            updateParams();
        }
    }

    public void setMinZoom(float minZoom) {
        range.min = minZoom;
        if (zoom < minZoom) {
            zoom = minZoom;
            updateParams();
        }
    }

    public void setAnimateTimeMs(int animateTimeMs) {
        this.animateTimeMs = animateTimeMs;
    }

    public void setDoubleTouchRadius(float radiusDp) {
        doubleTouchRadius = dpToPx(radiusDp);
    }

    /**
     * Returns the first ViewSurfaceContainer child, or null; the size and translation helpers
     * below treat null as 0.
     */
    public View getSurfaceContainer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewSurfaceContainer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public View getBoundsView() {
        if (vBoundsView != null) {
            return vBoundsView;
        }
        return (getChildCount() == 0 ? this : getChildAt(0));
    }

    private int getSurfaceContainerWidth() {
        return getSurfaceContainer() == null ? 0 : getSurfaceContainer().getLayoutParams().width;
    }

    private int getSurfaceContainerHeight() {
        return getSurfaceContainer() == null ? 0 : getSurfaceContainer().getLayoutParams().height;
    }

    /**
     * Layout width divided by zoom and truncated: width 1000 at zoom 2 gives 500, and at zoom 1 it
     * equals the width.
     */
    public int getSurfaceContainerSourceWidth() {
        return getSurfaceContainer() == null ? 0 : (int) (getSurfaceContainerWidth() / zoom);
    }

    public int getSurfaceContainerSourceHeight() {
        return getSurfaceContainer() == null ? 0 : (int) (getSurfaceContainerHeight() / zoom);
    }

    private float getSurfaceContainerX() {
        return getSurfaceContainer() == null ? 0 : getSurfaceContainer().getTranslationX();
    }

    private float getSurfaceContainerY() {
        return getSurfaceContainer() == null ? 0 : getSurfaceContainer().getTranslationY();
    }

    public boolean wasScaled() {
        return wasScaled;
    }

    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        bundle.putFloat(SCALE_FACTOR, zoom);
        bundle.putFloat(PREV_VIDEO_WIDTH, getSurfaceContainerWidth());
        bundle.putFloat(PREV_VIDEO_HEIGHT, getSurfaceContainerHeight());
        bundle.putFloat(TRANS_X, getSurfaceContainerX());
        bundle.putFloat(TRANS_Y, getSurfaceContainerY());
        return bundle;
    }

    /**
     * Only fills the fields. Nothing reaches the children until onLayout calls restoreZoomAndMove,
     * and that happens only when the restored zoom is above 1.
     */
    public void restoreState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            zoom = bundle.getFloat(SCALE_FACTOR);
            translateX = bundle.getFloat(TRANS_X);
            translateY = bundle.getFloat(TRANS_Y);
            previousWidth = bundle.getFloat(PREV_VIDEO_WIDTH);
            previousHeight = bundle.getFloat(PREV_VIDEO_HEIGHT);
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // endregion

    // region Private

    private void doubleTouch(float currentTouchX, float currentTouchY) {
        // A second tap within 500 ms and inside doubleTouchRadius toggles zoom, from 1 to the
        // middle of the range (2.5 for 1 to 4) or otherwise back to 1. Any other tap becomes the
        // new first tap.
        if (doubleTouchTime > System.currentTimeMillis() - 500 && doubleTouch.inRadius(currentTouchX, currentTouchY, doubleTouchRadius)) {
            animateZoom(zoom == 1f ? range.min + (range.max - range.min) / 2f : 1.f, currentTouchX, currentTouchY);
            doubleTouch.clear();
            doubleTouchTime = 0;
        } else {
            doubleTouch.set(currentTouchX, currentTouchY);
            doubleTouchTime = System.currentTimeMillis();
        }

    }

    public void move(float currentTouchX, float currentTouchY) {
        // The first event after clearMove anchors here, so its delta is zero.
        if (move.isEmpty()) {
            move.set(currentTouchX, currentTouchY);
        }
        translateX += currentTouchX - move.x;
        translateY += currentTouchY - move.y;
        updateParams();
        move.set(currentTouchX, currentTouchY);
    }

    private void clearMove() {
        move.clear();
    }

    private void zoom(Line line) {
        if (zoomLine.isEmpty()) {
            zoomLine.set(line);
            mid = line.middle();
        }
        // Adds zoom times the relative change in finger distance: at zoom 1, fingers going from
        // 100 to 120 px apart add 0.2, giving 1.2.
        zoom(zoom * (line.length() / zoomLine.length() - 1), mid.x, mid.y);
        zoomLine.set(line);
    }

    private void clearZoom() {
        zoomLine.clear();
        mid.clear();
        if (zoom == 1) {
            wasScaled = false;
        }
    }

    /**
     * toScale is a delta, not a target. On overshoot it is cut back so that translation matches
     * the real change: at zoom 2 with max 4, toScale 3 reaches 5, so toScale becomes 2 and zoom
     * becomes 4.
     */
    public void zoom(float toScale, float currentTouchX, float currentTouchY) {
        zoom += toScale;
        if (zoom < range.min) {
            toScale += range.min - zoom;
            zoom = range.min;
        }
        if (zoom > range.max) {
            toScale -= zoom - range.max;
            zoom = range.max;
        }
        // Shifts content by the distance from the view centre to the focus point, times the zoom
        // change; getWidth() / 2 is integer division.
        translateX += (getWidth() / 2 - currentTouchX) * toScale;
        translateY += (getHeight() / 2 - currentTouchY) * toScale;
        updateParams();
    }

    private void updateParams() {
        // Clamps translation to plus or minus half the source-to-layout difference times zoom:
        // width 1000 at zoom 2 gives (500 - 1000) / 2 * 2 = -500, so the bound is -500 to 500.
        // With equal sizes, at zoom 1 or with no container, translation resets to 0.
        translateX = getSurfaceContainerSourceWidth() == getSurfaceContainerWidth() ? 0 : new Range((getSurfaceContainerSourceWidth() - getSurfaceContainerWidth()) / 2 * zoom).toRange(translateX);
        translateY = getSurfaceContainerSourceHeight() == getSurfaceContainerHeight() ? 0 : new Range((getSurfaceContainerSourceHeight() - getSurfaceContainerHeight()) / 2 * zoom).toRange(translateY);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setScaleX(zoom);
            view.setScaleY(zoom);
            view.setTranslationX(translateX);
            view.setTranslationY(translateY);
        }
        if (!wasScaled && zoom > 1) {
            wasScaled = true;
        }
    }
    // endregion

    // region Callbacks/Overrides

    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (zoom > 1) {
            restoreZoomAndMove();
        }
    }

    private void restoreZoomAndMove() {
        // In archive mode an unknown previous size (0 or MATCH_PARENT) is replaced by the current
        // one, so no rescaling happens on this pass.
        if (isArchive && (previousWidth == 0 || previousWidth == LayoutParams.MATCH_PARENT || previousHeight == 0 || previousHeight == LayoutParams.MATCH_PARENT)) {
            previousWidth = getSurfaceContainerWidth();
            previousHeight = getSurfaceContainerHeight();
        }
        // Translation is scaled only when both dimensions changed and the previous ones are
        // positive: translateX 100 with width going from 500 to 1000 becomes 200, and updateParams
        // then clamps it.
        if (previousWidth > 0 && previousWidth != getSurfaceContainerWidth() && previousHeight > 0 && previousHeight != getSurfaceContainerHeight()) {
            translateX = translateX * getSurfaceContainerWidth() / previousWidth;
            translateY = translateY * getSurfaceContainerHeight() / previousHeight;
            previousWidth = getSurfaceContainerWidth();
            previousHeight = getSurfaceContainerHeight();
        }
        updateParams();
    }
    // endregion
}

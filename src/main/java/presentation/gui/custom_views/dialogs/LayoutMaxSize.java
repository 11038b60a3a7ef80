/*
 * A FrameLayout that rewrites the measure specs it receives before letting FrameLayout measure its
 * children, so its size can be taken from a percentage of a base and held under a pixel cap. The
 * base for each axis is either the parent's offered size or, when the matching flag is set, the
 * display's width or height in pixels. Width and height are worked out separately: a non-zero
 * percentage forces an EXACTLY size (still capped), otherwise a non-zero cap turns into an AT_MOST
 * limit. Each setter stores its value and calls requestLayout, so the change takes effect on the
 * next measure pass.
 */
package presentation.gui.custom_views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nortetia.devsupport.tools.ToolsDpPx;

public class LayoutMaxSize extends FrameLayout {

    /**
     * When set, the display size replaces the parent's offered size for that axis, and that axis
     * is measured as EXACTLY.
     */
    private boolean useScreenWidthAsParent, useScreenHeightAsParent;
    /**
     * Caps in pixels, converted from dp by the setters; zero means no cap.
     */
    private int maxWidth, maxHeight;
    /**
     * Share of the base size taken in steps of one hundredth; zero turns the percentage off, and
     * no range check is made, so values over 100 give a size larger than the base.
     */
    private float maxWidthParentPercent, maxHeightParentPercent;

    //---------------------------------------------------------------------------------------------

    public LayoutMaxSize(Context context) {
        this(context, null);
    }

    public LayoutMaxSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // если используется ширина/высота как родительская

        int baseWidth = useScreenWidthAsParent ? getResources().getDisplayMetrics().widthPixels : View.MeasureSpec.getSize(widthMeasureSpec);
        int baseHeight = useScreenHeightAsParent ? getResources().getDisplayMetrics().heightPixels : View.MeasureSpec.getSize(heightMeasureSpec);

        // расчет принудительного и максимального размера

        int force_width = baseWidth, force_height = baseHeight;
        // Copies of the caps, compared against the computed size below.
        int max_width = maxWidth, max_height = maxHeight;

        // режимы принудительного расчета размера

        int mode_width = View.MeasureSpec.getMode(widthMeasureSpec);
        int mode_height = View.MeasureSpec.getMode(heightMeasureSpec);

        // The mode is forced to EXACTLY when the display size replaced the incoming size. The child
        // is then measured at the computed size rather than in the parent's mode.
        if (useScreenWidthAsParent) mode_width = View.MeasureSpec.EXACTLY;
        if (useScreenHeightAsParent) mode_height = View.MeasureSpec.EXACTLY;

        // если используется максимальная ширина в процентах

        if (maxWidthParentPercent != 0) {
            // Example: base 1080 px at 90 gives (1080 / 100) * 90 = 972 px as EXACTLY; with a 600
            // px cap the cap wins because 600 <= 972, so the view is exactly 600 px wide.
            force_width = (int) (((float) baseWidth / 100) * maxWidthParentPercent);
            mode_width = View.MeasureSpec.EXACTLY;
            if (max_width != 0 && max_width <= force_width) force_width = max_width;
        }

        // если используется максимальная ширина

        else if (max_width != 0 && (mode_width == View.MeasureSpec.UNSPECIFIED || max_width < force_width)) {
            // Without a percentage, the cap applies when the parent imposes no limit (UNSPECIFIED,
            // where the offered size may be 0) or offers more than the cap; e.g. AT_MOST 1080 with
            // a 600 cap becomes AT_MOST 600, while an offer of 500 keeps the parent's spec
            // unchanged.
            force_width = max_width;
            mode_width = View.MeasureSpec.AT_MOST;
        }

        // если используется максимальная высота в процентах

        if (maxHeightParentPercent != 0) {
            // Same as the width percentage: base 1920 at 50 gives EXACTLY 960, then reduced to the
            // cap if the cap is non-zero and not larger.
            force_height = (int) (((float) baseHeight / 100) * maxHeightParentPercent);
            mode_height = View.MeasureSpec.EXACTLY;
            if (max_height != 0 && max_height <= force_height) force_height = max_height;
        }

        // если используется максимальная высота

        else if (max_height != 0 && (mode_height == View.MeasureSpec.UNSPECIFIED || max_height < force_height)) {
            // Same cap rule as for width, using the height mode and offered height.
            force_height = max_height;
            mode_height = View.MeasureSpec.AT_MOST;
        }

        // обновляем размер родительских границ

        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(force_width, mode_width),
            View.MeasureSpec.makeMeasureSpec(force_height, mode_height)
        );
    }

    //---------------------------------------------------------------------------------------------

    public void setMaxWidthParentPercent(float maxWidthParentPercent) {
        // Every setter ends with requestLayout so a change made after the view was shown
        // remeasures it.
        this.maxWidthParentPercent = maxWidthParentPercent;
        requestLayout();
    }

    public void setMaxHeightParentPercent(float maxHeightParentPercent) {
        this.maxHeightParentPercent = maxHeightParentPercent;
        requestLayout();
    }

    public void setUseScreenWidthAsParent(boolean useScreenWidthAsParent) {
        this.useScreenWidthAsParent = useScreenWidthAsParent;
        requestLayout();
    }

    public void setUseScreenHeightAsParent(boolean useScreenHeightAsParent) {
        this.useScreenHeightAsParent = useScreenHeightAsParent;
        requestLayout();
    }

    public void setMaxWidth(int dp) {
        // The dp value is converted to pixels once, here; the stored field is always in pixels.
        maxWidth = ToolsDpPx.dpToPx(dp);
        requestLayout();
    }

    public void setMaxHeight(int dp) {
        maxHeight = ToolsDpPx.dpToPx(dp);
        requestLayout();
    }

    //---------------------------------------------------------------------------------------------

}

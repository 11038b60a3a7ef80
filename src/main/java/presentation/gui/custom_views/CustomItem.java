/*
 * Provides the base for the list rows that follow: a frame that inflates a layout supplied by the
 * subclass as its content and overlays two 1-pixel divider lines, one pinned to the top edge and
 * one to the bottom. Subclasses show, hide and offset the lines through the setters. Background
 * and enabled calls go to the content view. A subclass can apply a click effect to that content by
 * calling animateClickIfNeed, which does nothing unless setAnimateClick(true) ran first.
 */
package presentation.gui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsView;

public abstract class CustomItem extends FrameLayout {

    /**
     * Bundle key under which subclasses nest the frame's own saved state, so their extra values
     * sit beside it and can be unwrapped on restore.
     */
    protected final String SUPER_STATE = "super_state";
    protected final View view;
    private final View topLine;
    private final View bottomLine;
    private boolean animateClick;

    public CustomItem(@NonNull Context context, AttributeSet attrs, @LayoutRes int layoutRes) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the content gets full
        // width and wrapped height and comes first in child order.
        view = inflater.inflate(layoutRes, this, false);
        addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);


        topLine = new View(context);
        // Added after the content so the line draws over it; the height is 1 pixel, not dp.
        addView(topLine, FrameLayout.LayoutParams.MATCH_PARENT, 1);
        topLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_custom_item_line));
        ((FrameLayout.LayoutParams) topLine.getLayoutParams()).gravity = Gravity.TOP;

        bottomLine = new View(context);
        addView(bottomLine, FrameLayout.LayoutParams.MATCH_PARENT, 1);
        bottomLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_custom_item_line));
        ((FrameLayout.LayoutParams) bottomLine.getLayoutParams()).gravity = Gravity.BOTTOM;
    }

    public void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The cast holds because FrameLayout.LayoutParams extends MarginLayoutParams; values are in
     * pixels.
     */
    public void setTopLineMargins(int start, int top, int end, int bottom) {
        ((MarginLayoutParams) topLine.getLayoutParams()).setMargins(start, top, end, bottom);
    }

    public void setBottomLineMargins(int start, int top, int end, int bottom) {
        ((MarginLayoutParams) bottomLine.getLayoutParams()).setMargins(start, top, end, bottom);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public final void setBackgroundResource(@DrawableRes int resId) {
        view.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        view.setBackgroundColor(color);
    }

    public void setAnimateClick(boolean animateClick) {
        this.animateClick = animateClick;
    }

    protected void animateClickIfNeed() {
        if (animateClick) ToolsView.setClickableBackground(view);
    }

}

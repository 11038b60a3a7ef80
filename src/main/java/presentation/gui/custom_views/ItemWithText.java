/*
 * Shows a list row with a title and an optional arrow icon, configured from the ItemWithText
 * styleable attributes, and can force one dimension to a fixed dp size. The constructor reads the
 * title, the arrow, line visibility and line margins, recycles the TypedArray, and applies them
 * through the public setters. The arrow's drawable id is kept in the image view's tag.
 * onSaveInstanceState stores that id beside the parent state, and onRestoreInstanceState reapplies
 * it before passing the nested parent state up.
 */
package presentation.gui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsDpPx;

public class ItemWithText extends CustomItem {

    /**
     * Bundle key for the arrow's drawable id.
     */
    private final String ARROW_ICON = "arrow_icon";

    private final TextView itemTitle;
    private final ImageView itemArrowImageView;
    /**
     * Pixel sizes from setWidth and setHeight; 0 means the parent's spec is used.
     */
    private int width;
    private int height;

    public ItemWithText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.item_with_text);

        itemTitle = findViewById(R.id.item_with_text_title_text_view);
        itemArrowImageView = findViewById(R.id.item_with_text_arrow_image_view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemWithText, 0, 0);
        String titleText = typedArray.getString(R.styleable.ItemWithText_textTitle);
        // 0 when the attribute is absent; setArrowIcon is then skipped, no tag is set, and nothing
        // is saved for the arrow.
        int drawableArrowImageId = typedArray.getResourceId(R.styleable.ItemWithText_arrowImage, 0);
        boolean isShowTopLine = typedArray.getBoolean(R.styleable.ItemWithText_topLineVisible, false);
        boolean isShowBottomLine = typedArray.getBoolean(R.styleable.ItemWithText_bottomLineVisible, false);

        // getDimension gives pixels as a float already scaled from dp or sp; the cast truncates
        // the fraction.
        int topLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_topLineMarginLeft, 0);
        int topLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_topLineMarginTop, 0);
        int topLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_topLineMarginRight, 0);
        int topLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_topLineMarginBottom, 0);

        int bottomLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_bottomLineMarginLeft, 0);
        int bottomLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_bottomLineMarginTop, 0);
        int bottomLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_bottomLineMarginRight, 0);
        int bottomLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithText_bottomLineMarginBottom, 0);
        typedArray.recycle();

        // setTitle here ignores null, so a missing attribute keeps the layout's text instead of
        // clearing it as ItemWithImage does.
        setTitle(titleText);
        if (drawableArrowImageId != 0) {
            setArrowIcon(drawableArrowImageId);
        }
        setTopLineVisible(isShowTopLine);
        setBottomLineVisible(isShowBottomLine);
        // Margins are applied only if at least one is nonzero; all zeros keep the line's current
        // margins.
        if (topLineStartMargin != 0 || topLineTopMargin != 0 || topLineEndMargin != 0 || topLineBottomMargin != 0) {
            setTopLineMargins(topLineStartMargin, topLineTopMargin, topLineEndMargin, topLineBottomMargin);
        }
        if (bottomLineStartMargin != 0 || bottomLineTopMargin != 0 || bottomLineEndMargin != 0 || bottomLineBottomMargin != 0) {
            setBottomLineMargins(bottomLineStartMargin, bottomLineTopMargin, bottomLineEndMargin, bottomLineBottomMargin);
        }
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        // Present only if setArrowIcon ran, either from the XML attribute in the constructor or
        // from code.
        if (itemArrowImageView.getTag() != null) {
            bundle.putInt(ARROW_ICON, (int) itemArrowImageView.getTag());
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes straight to the parent; the arrow is reapplied before
        // the nested parent state is restored.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey(ARROW_ICON)) {
                setArrowIcon(bundle.getInt(ARROW_ICON));
            }
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Height wins over width. For example, setWidth(100) alone makes the row exactly dpToPx(100)
     * pixels wide, with its height from the parent spec; once setHeight is also called, the width
     * is no longer forced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (height != 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (width != 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Converted to pixels immediately; it takes effect on the next measure pass.
     */
    public void setWidth(int widthDp) {
        width = ToolsDpPx.dpToPx(widthDp);
    }

    public void setHeight(int heightDp) {
        height = ToolsDpPx.dpToPx(heightDp);
    }

    public void setTitle(String titleText) {
        if (titleText != null)
            itemTitle.setText(titleText);
    }


    public String getTitle() {
        return itemTitle.getText() != null ? itemTitle.getText().toString() : null;
    }

    public void setArrowIcon(@DrawableRes int imageId) {
        itemArrowImageView.setImageResource(imageId);
        // The tag is what onSaveInstanceState reads, so an arrow set any other way is not saved.
        itemArrowImageView.setTag(imageId);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colours the content view through the parent, then calls animateClickIfNeed so the
        // click-effect flag is honoured.
        super.setBackgroundColor(color);
        animateClickIfNeed();
    }
}

/*
 * Shows a list row with a title, a main image, an arrow icon and a progress spinner, configured at
 * inflation from the ItemWithImage styleable attributes. The constructor reads the title, the
 * images, line visibility and line margins into locals and recycles the TypedArray. It then
 * applies these values through the same public setters that callers use later. The spinner can be
 * shown on its own or over a translucent dark overlay, which is the alpha container's background
 * colour.
 */
package presentation.gui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.nortetia.R;

public class ItemWithImage extends CustomItem {

    private final TextView itemTitle;
    private final ImageView itemArrowImageView;
    private final ImageView itemMainImageView;
    /**
     * Public, so callers can reach the spinner directly without going through the two visibility
     * methods and their overlay handling.
     */
    public final ProgressBar progressBar;
    private final View alphaContainer;

    public ItemWithImage(@NonNull Context context) {
        this(context, null);
    }

    public ItemWithImage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.item_with_image);

        itemTitle = findViewById(R.id.item_with_image_title_text_view);
        itemArrowImageView = findViewById(R.id.item_with_image_arrow_image_view);
        itemMainImageView = findViewById(R.id.item_with_image_main_image_view);
        progressBar = findViewById(R.id.item_with_image_progress_bar);
        alphaContainer = findViewById(R.id.item_with_image_alpha_container);

        // With attrs null, as from the one-argument constructor, values come only from the theme,
        // and absent ones fall back to the defaults given below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemWithImage, 0, 0);
        String titleText = typedArray.getString(R.styleable.ItemWithImage_textTitle);
        int drawableMainImageId = typedArray.getResourceId(R.styleable.ItemWithImage_mainImage, 0);
        int drawableArrowImageId = typedArray.getResourceId(R.styleable.ItemWithImage_arrowImage, 0);
        boolean isShowTopLine = typedArray.getBoolean(R.styleable.ItemWithImage_topLineVisible, false);
        boolean isShowBottomLine = typedArray.getBoolean(R.styleable.ItemWithImage_bottomLineVisible, false);

        // getDimension returns pixels as a float, already scaled from dp or sp; the cast
        // truncates, so 16.8 becomes 16.
        int topLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_topLineMarginLeft, 0);
        int topLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_topLineMarginTop, 0);
        int topLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_topLineMarginRight, 0);
        int topLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_topLineMarginBottom, 0);

        int bottomLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_bottomLineMarginLeft, 0);
        int bottomLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_bottomLineMarginTop, 0);
        int bottomLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_bottomLineMarginRight, 0);
        int bottomLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithImage_bottomLineMarginBottom, 0);
        typedArray.recycle();

        // Called even when the attribute is absent, so a null title clears whatever text the
        // layout had.
        setTitle(titleText);
        // 0 means the attribute was not given, so the layout's own drawable stays.
        if (drawableMainImageId != 0) {
            setImage(drawableMainImageId);
        }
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

    public void setTitle(String titleText) {
        itemTitle.setText(titleText);
    }

    public String getTitle() {
        return itemTitle.getText() != null ? itemTitle.getText().toString() : null;
    }

    public void setImage(Bitmap bitmap) {
        itemMainImageView.setImageBitmap(bitmap);
    }

    public void setImage(@DrawableRes int imageId) {
        itemMainImageView.setImageResource(imageId);
    }

    public void setBackgroundColorMainImage(int color) {
        itemMainImageView.setBackgroundColor(color);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        itemMainImageView.setScaleType(scaleType);
    }

    public ImageView getMainImageView() {
        return itemMainImageView;
    }

    public void setArrowIcon(@DrawableRes int imageId) {
        itemArrowImageView.setImageResource(imageId);
    }

    /**
     * Returns 0 until the view has been laid out, so it is only meaningful after a layout pass.
     */
    public int getImageViewWidth() {
        return itemMainImageView.getWidth();
    }

    public int getImageViewHeight() {
        return itemMainImageView.getHeight();
    }

    public void setProgressBarVisibility(boolean visible) {
        // Always clears the dim overlay, even when showing the spinner, which undoes an earlier
        // setProgressBarWithAlphaVisibility(true).
        alphaContainer.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBarWithAlphaVisibility(boolean visible) {
        // Black at alpha 35 of 255 (about 14 percent) dims the content behind the spinner; hiding
        // the spinner removes the dim too.
        alphaContainer.setBackgroundColor(visible ? Color.argb(35, 0, 0, 0) : Color.TRANSPARENT);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        animateClickIfNeed();
    }
}

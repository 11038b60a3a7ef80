/*
 * Shows a list row with a title and a connection-status icon, and can force one dimension to a
 * fixed dp size during measurement. The icon's drawable id is kept in the image view's tag.
 * onSaveInstanceState writes that id into a Bundle next to the parent state, and
 * onRestoreInstanceState reapplies it before passing the nested parent state up. Width and height
 * stay 0 until their setters run, and 0 means the parent's measure spec is used unchanged.
 */
package presentation.gui.custom_views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsDpPx;

public class ItemCamera extends CustomItem {

    private final String CONNECT_STATUS_ICON = "connect_status_icon";

    private final RelativeLayout itemRoot;
    private final TextView itemTitle;
    private final ImageView itemConnectStatus;
    /**
     * Pixel sizes from setWidth and setHeight; 0 means the dimension is not forced.
     */
    private int width;
    private int height;

    public ItemCamera(@NonNull Context context) {
        this(context, null);
    }

    public ItemCamera(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.item_camera);

        itemRoot = findViewById(R.id.item_camera_wrap);
        itemTitle = findViewById(R.id.item_camera_name);
        itemConnectStatus = findViewById(R.id.item_camera_connect);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        if (itemConnectStatus.getTag() != null) {
            bundle.putInt(CONNECT_STATUS_ICON, (int) itemConnectStatus.getTag());
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey(CONNECT_STATUS_ICON)) {
                setConnectStatusIcon(bundle.getInt(CONNECT_STATUS_ICON));
            }
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Height wins: if both sizes are set, only height is forced and width follows the parent spec.
     * For example, setHeight(48) makes the row exactly dpToPx(48) pixels tall whatever the parent
     * asked for.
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

    /**
     * A null title is ignored and the current text is kept.
     */
    public void setTitle(String titleText) {
        if (titleText != null)
            itemTitle.setText(titleText);
    }

    public void setTitleColor(@ColorInt int color) {
        itemTitle.setTextColor(color);
    }

    public void setConnectStatusIcon(@DrawableRes int imageId) {
        itemConnectStatus.setImageResource(imageId);
        // The tag is what onSaveInstanceState reads, so an icon set any other way is not saved.
        itemConnectStatus.setTag(imageId);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
        animateClickIfNeed();
    }
}

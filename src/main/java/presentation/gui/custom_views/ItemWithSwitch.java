/*
 * Shows a list row with a title and a SwitchCompat. The switch's checked state is read from XML,
 * saved into a Bundle with the parent state, and restored on recreation. A click anywhere on the
 * row toggles the switch. A listener passed to setOnClickListener is also wired to the switch's
 * checked-change events, so it hears toggles from both the row and the switch itself. Only the
 * attribute-set constructor exists, so the view is built from layouts or with an explicit
 * AttributeSet.
 */
package presentation.gui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.nortetia.R;

public class ItemWithSwitch extends CustomItem {

    private final String IS_CHECKED = "is_checked";

    private final TextView itemTitle;
    private final SwitchCompat switchCompat;

    public ItemWithSwitch(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.item_with_switch);

        itemTitle = findViewById(R.id.item_with_switch_title_text_view);
        switchCompat = findViewById(R.id.item_with_switch_switch_compat);
        // Without an id the view system skips the switch's own state saving, so the checked value
        // is kept only in this class's Bundle, and rows sharing one layout cannot restore into one
        // another.
        switchCompat.setId(View.NO_ID);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            switchCompat.setBackgroundResource(0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemWithSwitch, 0, 0);
        String titleText = typedArray.getString(R.styleable.ItemWithSwitch_textTitle);
        // Defaults to unchecked when the attribute is absent.
        boolean isCheckedSwitch = typedArray.getBoolean(R.styleable.ItemWithSwitch_isChecked, false);
        boolean isShowTopLine = typedArray.getBoolean(R.styleable.ItemWithSwitch_topLineVisible, false);
        boolean isShowBottomLine = typedArray.getBoolean(R.styleable.ItemWithSwitch_bottomLineVisible, false);

        int topLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_topLineMarginLeft, 0);
        int topLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_topLineMarginTop, 0);
        int topLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_topLineMarginRight, 0);
        int topLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_topLineMarginBottom, 0);


        int bottomLineStartMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_bottomLineMarginLeft, 0);
        int bottomLineTopMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_bottomLineMarginTop, 0);
        int bottomLineEndMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_bottomLineMarginRight, 0);
        int bottomLineBottomMargin = (int) typedArray.getDimension(R.styleable.ItemWithSwitch_bottomLineMarginBottom, 0);
        typedArray.recycle();

        setTitle(titleText);
        setSwitchChecked(isCheckedSwitch);
        setTopLineVisible(isShowTopLine);
        setBottomLineVisible(isShowBottomLine);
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
        // Always stored, so a Bundle produced here always carries the key on restore.
        bundle.putBoolean(IS_CHECKED, getSwitchChecked());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey(IS_CHECKED)) {
                // Restored before the parent state; if a click listener is installed and the value
                // changes, the checked-change listener reports it.
                setSwitchChecked(bundle.getBoolean(IS_CHECKED));
            }
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }


    public void setTitle(String titleText) {
        itemTitle.setText(titleText);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Every later state change, including setSwitchChecked and restore, reaches l with this
        // row as the source view.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> l.onClick(ItemWithSwitch.this));
        // A row click flips the switch and then calls l with the row; the flip itself also
        // triggers the checked-change callback above.
        super.setOnClickListener(v -> {
            switchCompat.setChecked(!switchCompat.isChecked());
            l.onClick(v);
        });
    }

    public String getTitle() {
        return itemTitle.getText() != null ? itemTitle.getText().toString() : null;
    }

    public void setSwitchChecked(boolean isChecked) {
        switchCompat.setChecked(isChecked);
    }

    public boolean getSwitchChecked() {
        return switchCompat.isChecked();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colours the content view through the parent, then calls animateClickIfNeed so the
        // click-effect flag is honoured.
        super.setBackgroundColor(color);
        animateClickIfNeed();
    }
}

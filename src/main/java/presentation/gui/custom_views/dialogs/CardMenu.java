/*
 * Card for one menu row from the card_menu layout: text, optional icon, arrow, divider and a click
 * action. Setters store their value and call update(), and bindView pushes every stored value onto
 * the row's views, decoding the icon bytes and deciding whether the row reacts to touches.
 */
package presentation.gui.custom_views.dialogs;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.tools.ToolsDpPx;

import presentation.gui.custom_views.view_manager.Card;
import presentation.helpers.ToolsImage;

public class CardMenu extends Card {
    /**
     * customColor becomes true on the first setTextColor call and nothing here clears it, so
     * textColor is applied only after that call.
     */
    private boolean dividerVisible = false, enabled = true, arrowVisible, customColor;
    private byte[] image;
    // 33488896 marks "no custom background"
    private int background = 33488896, textColor;
    private Callback onClick;
    private String text;
    public Object tag;

    @Override
    public void bindView(View view) {
        View vTouch = view.findViewById(R.id.touch);
        View vDivider = view.findViewById(R.id.divider);
        TextView vText = view.findViewById(R.id.text);
        View vArrow = view.findViewById(R.id.arrow);
        ImageView vImage = view.findViewById(R.id.icon);

        vDivider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        vArrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        // The touch area is focusable, clickable and enabled only when a callback exists and the
        // row is enabled; e.g. a row with onClick set but setEnabled(false) gets none of these,
        // and the null listener replaces one set by an earlier bind.
        vTouch.setFocusable(onClick != null && enabled);
        vTouch.setClickable(onClick != null && enabled);
        vTouch.setEnabled(onClick != null && enabled);
        vTouch.setOnClickListener(onClick != null && enabled ? v -> onClick.callback() : null);
        // As in CardDividerTitle, the background is set only once setBackground has replaced the
        // marker.
        if(background != 33488896) view.setBackgroundColor(background);
        vText.setText(text);
        vText.setEnabled(enabled);
        if(customColor) vText.setTextColor(textColor);

        if(image != null){
            // The bytes are decoded on every bind at 40 by 40 dp converted to pixels; a null image
            // instead clears the bitmap and hides the icon.
            Bitmap bitmap = ToolsImage.createBitmapFromByteArray(image,ToolsDpPx.dpToPx(40.0F),ToolsDpPx.dpToPx(40.0F));
            vImage.setImageBitmap(bitmap);
            vImage.setVisibility(View.VISIBLE);
        }else {
            vImage.setImageBitmap(null);
            vImage.setVisibility(View.GONE);
        }
    }

    public CardMenu setOnClick(Callback onClick){
        this.onClick = onClick;
        update();
        return this;
    }

    public CardMenu setDividerVisible(boolean visible){
        dividerVisible = visible;
        update();
        return this;
    }

    public CardMenu setEnabled(boolean enable){
        enabled = enable;
        update();
        return this;
    }

    public CardMenu setBackground(int color){
        background = color;
        update();
        return this;
    }

    public CardMenu setImage(byte[] image){
        this.image = image;
        update();
        return this;
    }

    public CardMenu setArrowVisible(boolean visible){
        arrowVisible = visible;
        update();
        return this;
    }

    public CardMenu setText(String text) {
        this.text = text;
        update();
        return this;
    }

    public CardMenu setTextColor(int color) {
        customColor = true;
        textColor = color;
        update();
        return this;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayout() {
        return R.layout.card_menu;
    }
}

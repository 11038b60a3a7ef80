/*
 * Card showing one line of text from the card_divider_title layout. Each setter stores its value
 * and calls update(), and bindView copies the text, enabled state and any custom background onto
 * the inflated view.
 */
package presentation.gui.custom_views.dialogs;

import android.view.View;
import android.widget.TextView;

import com.nortetia.R;

import presentation.gui.custom_views.view_manager.Card;

public class CardDividerTitle extends Card {
    // 33488896 marks "no custom background"
    private int background = 33488896;
    private String text;
    private boolean enabled = true;

    @Override
    public void bindView(View view) {
        TextView vText = view.findViewById(R.id.text);

        // The background is changed only after setBackground replaced the marker value; otherwise
        // the layout's own background stays.
        if(background != 33488896) view.setBackgroundColor(background);
        vText.setText(text);
        vText.setEnabled(isEnabled());
    }

    public CardDividerTitle setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
        return this;
    }

    public CardDividerTitle setBackground(int color) {
        background = color;
        update();
        return this;
    }

    public CardDividerTitle setText(String text) {
        this.text = text;
        update();
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayout() {
        return R.layout.card_divider_title;
    }
}

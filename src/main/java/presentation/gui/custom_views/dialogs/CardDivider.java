/*
 * Card whose bindView does nothing, so only the card_divider layout itself is shown.
 */
package presentation.gui.custom_views.dialogs;

import android.view.View;

import com.nortetia.R;

import presentation.gui.custom_views.view_manager.Card;

public class CardDivider extends Card {
    public CardDivider() {
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayout() {
        return R.layout.card_divider;
    }
}

package presentation.gui.custom_views.view_manager.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import presentation.gui.custom_views.view_manager.Card;

/**
 * RecyclerView adapter over Card objects. Each row's view is made by its card (instanceView) and
 * bound by it (bindView); the view type is the card's layout, so rows of one layout share recycled
 * views. Cards added here get this adapter, so Card.update() can rebind the view it is shown in.
 */
public class RecyclerCardAdapter extends RecyclerView.Adapter<RecyclerCardAdapter.CardHolder> {

    private final List<Card> cards = new ArrayList<>();
    /**
     * The view each card is currently bound to. Cards are matched by identity.
     */
    private final Map<Card, View> views = new IdentityHashMap<>();

    public RecyclerCardAdapter() {
    }

    // region list

    public void add(Card card) {
        add(cards.size(), card);
    }

    /**
     * Inserts at the given position, for example 0 for the top or size() for the end.
     */
    public void add(int position, Card card) {
        cards.add(position, card);
        card.setAdapter(this);
        notifyItemInserted(position);
    }

    /**
     * Does nothing for a card that is not in the list.
     */
    public void remove(Card card) {
        int position = indexOf(card);
        if (position < 0) return;
        cards.remove(position);
        views.remove(card);
        card.setAdapter(null);
        notifyItemRemoved(position);
    }

    public void clear() {
        for (Card card : cards) card.setAdapter(null);
        cards.clear();
        views.clear();
        notifyDataSetChanged();
    }

    public int size() {
        return cards.size();
    }

    public Card get(int position) {
        return cards.get(position);
    }

    /**
     * Returns -1 when the card is not in the list.
     */
    public int indexOf(Card card) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) == card) return i;
        }
        return -1;
    }

    public boolean contains(Card card) {
        return indexOf(card) >= 0;
    }

    /**
     * Rebinds every row, for example after cards were moved.
     */
    public void notifyAllChanged() {
        notifyDataSetChanged();
    }

    /**
     * The view the card is shown in now, or null while it has no bound row (not yet laid out,
     * scrolled away or removed).
     */
    public View getView(Card card) {
        return views.get(card);
    }

    // endregion

    // region RecyclerView.Adapter

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getLayout();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so the first card with that layout makes the view.
        Card maker = null;
        for (Card card : cards) {
            if (card.getLayout() == viewType) {
                maker = card;
                break;
            }
        }
        if (maker == null)
            throw new IllegalStateException("No card with layout " + viewType);
        View view = maker.instanceView(parent.getContext());
        // instanceView inflates without a parent, so the row gets full width here.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Card card = cards.get(position);
        // The row may have shown another card before; that card no longer owns this view.
        if (holder.card != null && holder.card != card && views.get(holder.card) == holder.itemView) {
            views.remove(holder.card);
        }
        holder.card = card;
        views.put(card, holder.itemView);
        card.bindView(holder.itemView);
    }

    @Override
    public void onViewRecycled(CardHolder holder) {
        if (holder.card != null && views.get(holder.card) == holder.itemView) {
            views.remove(holder.card);
        }
        holder.card = null;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    // endregion

    public static class CardHolder extends RecyclerView.ViewHolder {
        private Card card;

        CardHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Abstract list item: a subclass gives a layout and binds data into an inflated view. update asks
 * the owning RecyclerCardAdapter for the view currently holding this card and rebinds it; selected
 * and tag are plain per-card state.
 */
package presentation.gui.custom_views.view_manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import presentation.gui.custom_views.view_manager.adapters.RecyclerCardAdapter;

public abstract class Card {

    public abstract void bindView(View view);
    public abstract int getLayout();
    private boolean selected;
    public Object tag;

    private RecyclerCardAdapter adapter;

    public void update(){
        if(adapter == null) return;
        View view = adapter.getView(this);
        // When the adapter has no view for this card, nothing is rebound.
        if(view != null)
            bindView(view);
    }

    public View instanceView(Context cntx){
        return LayoutInflater.from(cntx).inflate(getLayout(), null, false);
    }

    public void setAdapter(RecyclerCardAdapter adapter){
        this.adapter = adapter;
    }

    public boolean isSelected(){
        return selected;
    }

    public Card setSelected(boolean selected){
        this.selected = selected;
        return this;
    }
}

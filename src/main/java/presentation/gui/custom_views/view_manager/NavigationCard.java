/*
 * Card that follows lifecycle calls to restore the keyboard: when restoreKeyboard is on, onPause
 * and onStop save the id of the focused child. bindView and onStart then show the keyboard on that
 * child again. update rebinds the stored view directly instead of going through an adapter, and
 * onDestroy drops it.
 */
package presentation.gui.custom_views.view_manager;

import android.view.View;

import com.nortetia.devsupport.tools.ToolsView;

public abstract class NavigationCard extends Card{


    protected View view;
    private int focusId = -1;

    @Override
    public void bindView(View view) {
        this.view = view;

        showKeyboardIfNeed();
    }

    private boolean restoreKeyboard;

    /**
     * Вызвать для статуса карты!
     */
    public void restoreKeyboard(boolean isRestore) {
        this.restoreKeyboard = isRestore;
    }

    private void saveFocusId(){
        if(view == null){
            focusId = -1;
            return;
        }
        if(restoreKeyboard) {
            View focusedView = view.findFocus();
            // -1 means nothing to restore; a focused child without an id returns View.NO_ID, which
            // is also -1, so it is not restored.
            focusId = focusedView != null ? focusedView.getId() : -1;
        }
    }

    public void onPause(){
        saveFocusId();
    }
    public void onStop(){
        saveFocusId();
    }
    public void onStart(){
        showKeyboardIfNeed();
    }
    public void onResume(){}

    public void onDestroy(){
        ToolsView.hideKeyboard(view);
        // Cleared so later update, saveFocusId and showKeyboardIfNeed calls do nothing.
        this.view = null;
    }

    @Override
    public void update() {
        if(view != null)
            bindView(view);
    }

    public String getTitle(){
        return null;
    }

    private void showKeyboardIfNeed(){
        if(focusId != -1 && restoreKeyboard && view != null){
            ToolsView.showKeyboard(view.findViewById(focusId));
        }
    }
}

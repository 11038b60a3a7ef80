/*
 * Callback with one method, notifyItem, taking nothing and returning nothing.
 */
package presentation.gui.custom_views.view_manager.adapters;

public interface NotifyItem {

    void notifyItem();
}

/*
 * Declares drawer open, close and item-click callbacks. The Section enum lists the eight
 * destinations an item click can name.
 */
package presentation.presenters;

public interface NavigationDrawerPresenter extends BasePresenter{
    void onOpened();
    void onClosed();

    void onItemClicked(Section section);

    enum Section {
        BALANCE,
        ARCHIVE,
        ONLINE,
        NOTIFICATIONS,
        SCHEDULE,
        AUTO_CONNECT_TO_WIFI,
        SETTINGS,
        LOGOUT
    }
}

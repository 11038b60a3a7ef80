/*
 * Event bus payload that carries whether a connected network was found.
 */
package presentation.controllers.network;

public class EventInternetConnectionChanged {
    private final boolean hasInternet;

    public EventInternetConnectionChanged(boolean hasInternet) {
        this.hasInternet = hasInternet;
    }
}

/*
 * Declares the basic screen contract: reload, error, text message and loading-indicator callbacks.
 */
package presentation.views;

public interface BaseView {

    void showReload();

    void showError(Exception e);

    void showMessage(String message);

    void showLoading();

    void hideLoading();
}

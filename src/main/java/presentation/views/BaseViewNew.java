/*
 * Declares the shared contract for the newer screens. It covers starting the other activities,
 * showing messages as text, resource ids or toasts, fullscreen and landscape control, toolbar and
 * side-menu back state, loading and error feedback, and a user-agent string. It repeats the
 * BaseView methods instead of extending BaseView.
 */
package presentation.views;

public interface BaseViewNew {

    void startCameraListActivity();

    void startArchiveActivity();

    void startPaymentActivity();

    void startNotificationsActivity();

    void startScheduleActivity();

    void startAutoConnectToWifiActivity();

    void showMessage(String message);

    /**
     * Overload taking a string resource id instead of ready text.
     */
    void showMessage(int resId);

    void showToastMessage(String message, boolean isLong);

    void setLandscapeMode(boolean landscape);

    void changeCamera();

    void startSettingsActivity();

    boolean isFullscreen();

    void setFullscreen(boolean fullscreen);

    /**
     * The extra flag picks whether a toast accompanies the fullscreen change; the one-argument
     * form leaves that to the implementation.
     */
    void setFullscreen(boolean fullscreen, boolean toast);

    void setVisibilityBackToolbar(boolean back);

    void setVisibilityBackForSideMenu(boolean back);

    void setVisibilityBackForSideMenu(boolean back, boolean showToast);

    /**
     * Returns a boolean so the caller can tell whether the view handled back itself.
     */
    boolean doBack();

    void showReload();

    void showError(Exception e);

    void showLoading();

    void hideLoading();

    void moveToOtherScreen();

    void startPlaybackActivity();

    void startStartActivity();

    String getUserAgent();
}

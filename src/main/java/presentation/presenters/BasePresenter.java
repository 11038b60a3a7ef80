/*
 * Declares the callbacks shared by screen presenters: lifecycle steps, hooks before and after a
 * camera change, back handling that returns a boolean, and navigation events.
 */
package presentation.presenters;

public interface BasePresenter {
    void onCreate();
    void onDestroy();

    void onCameraChanged();

    void onBeforeCameraChange();

    void onConfigurationChange();

    boolean onBackPressed();

    void onStart();
    void onResume();
    void onSuspend();
    void onStop();

    void onReloadClicked();

    void onCamerasClicked();

    void onBeforeMoveToOtherScreen();
}

/*
 * Declares a notifications screen that switches between user, camera and main sections. It reports
 * which section is current, lists cameras with their snapshots, and refreshes either notification
 * section.
 */
package presentation.views;

import com.nortetia.domain.entities.SnapshotEntity;

import java.util.ArrayList;

import presentation.model.CameraModel;

public interface NotificationsScreenView extends BaseViewNew {

    enum ScreenType {
        USER_NOTIF, CAMERA_NOTIF, MAIN_NOTIF
    }

    ScreenType getCurrentScreen();

    void showUserNotifScreen();

    void showCameraNotifScreen(CameraModel camera);

    void showCamerasList(ArrayList<CameraModel> list);

    void showCameraSnapshot(CameraModel cam, SnapshotEntity snapshot, boolean isLastSnapshot);

    void showCameraSnapshotError(CameraModel cam, boolean isFatal);

    boolean getFromScheduleLegend();

    /**
     * Hands back the camera passed in from the schedule screen and clears it, so a second call
     * does not see the same camera.
     */
    CameraModel getAndRemoveScheduleCamera();

    void refreshCameraNotif();

    void refreshUserNotif();
}

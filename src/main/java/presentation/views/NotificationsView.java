/*
 * Declares the notifications screen. It moves between user settings, a camera list and one
 * camera's settings, and renders NoticeUserEntity and NoticeCameraEntity data. It also covers
 * camera snapshots, balance and saved messages, and save confirmations that show the SMS cost.
 */
package presentation.views;

import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.NoticeUserEntity;

import java.util.List;

import presentation.model.CameraModel;

public interface NotificationsView extends BaseViewNew {

    /**
     * Values returned by getCurrentScreen, so the caller knows which section is showing.
     */
    enum ScreenType {
        USER_NOTIF, CAMERAS_LIST, CAMERA_NOTIF
    }

    enum NotificationType {
        EMAIL, SMS, PUSH
    }

    /**
     * Unlike CameraNotificationsView, this version also covers the user balance category, next to
     * the three camera categories.
     */
    enum NotificationCategory {
        USER_BALANCE, CAMERA_CONNECT_DISCONNECT, CAMERA_MOTION_BY_VIDEO_ANALYSIS, CAMERA_TRIGGERING_PIR_SENSOR
    }

    ScreenType getCurrentScreen();

    void showUserNotifications(NoticeUserEntity noticeUser);

    void showCamerasList(List<CameraModel> cameras);

    void showCameraNotificationsView(CameraModel camera);

    void showCameraNotifications(NoticeCameraEntity noticeCamera);

    void showCameraSnapshot(CameraModel cam, SnapshotEntity snapshot, boolean isLastSnapshot);

    void showCameraSnapshotError(CameraModel cam, boolean isFatal);

    void showMessageNeedToRefillBalance();

    void showMessageNotifSaved();

    /**
     * Together with getAndRemoveScheduleCamera, lets the view be opened from the schedule legend
     * for a given camera.
     */
    boolean getFromScheduleLegend();

    CameraModel getAndRemoveScheduleCamera();

    void showConfirmSaveUserNotifications(String smsCost);

    /**
     * The flag tells the dialog whether the save applies to all cameras or just the selected one.
     */
    void showConfirmSaveCamerasNotifications(String smsCost, boolean isApplyForAllCameras);
}

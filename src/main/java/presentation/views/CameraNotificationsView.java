/*
 * Declares the per-camera notification settings screen, with one switch per category and channel
 * (email, SMS, push). Categories can be shown or hidden, and saving goes through a confirm dialog
 * that applies to one camera or to all cameras.
 */
package presentation.views;

public interface CameraNotificationsView extends BaseView{

    enum NotificationType {
        EMAIL, SMS, PUSH
    }

    enum NotificationCategory {
        CAMERA_CONNECT_DISCONNECT, MOTION_BY_VIDEO_ANALISIS, TRIGGERING_PIR_SENSOR
    }

    /**
     * Passed to the confirm dialog to say whether the save covers one camera or every camera.
     */
    enum SaveType {
        ONE_CAMERA, ALL_CAMERAS
    }

    /**
     * Each category has its own setter, taking the channel and whether it is enabled.
     */
    void setConnectDisconnectSwitchState(NotificationType notificationType, boolean isEnabled);

    void setMotionByVideoAnalisisSwitchState(NotificationType notificationType, boolean isEnabled);

    void setTriggeringPirSensorSwitchState(NotificationType notificationType, boolean isEnabled);

    void setNotificationCategoryVisibility(NotificationCategory notificationCategory, boolean isVisible);

    void showToastMessage(String message);

    void showConfirmSaveDialog(String message, SaveType saveType);
}

/*
 * Declares callbacks for a screen that edits both camera notifications and user notifications. It
 * covers camera list items and selection, per-camera views, toggles keyed by category and type,
 * and the save flows. Camera changes can be applied to one camera or to all of them, and
 * onConfirmSaveCamerasNotifications takes a flag that chooses which.
 */
package presentation.presenters;

import presentation.model.CameraModel;
import presentation.views.NotificationsView;

public interface NotificationsPresenter extends BasePresenter{
    void onCreateCameraItem(CameraModel cameraModel);

    void onCameraClicked(CameraModel cameraModel);

    void onScreenChanged();

    void onCreateCameraNotificationsView(CameraModel cameraModel);

    /**
     * Here isChecked is a boxed Boolean and may be null, unlike the primitive one below.
     */
    void onCameraNotificationClicked(NotificationsView.NotificationCategory category, NotificationsView.NotificationType type,
                                     Boolean isChecked);

    void onUserNotificationClicked(NotificationsView.NotificationCategory category, NotificationsView.NotificationType type,
                                   boolean isChecked);

    /**
     * User notification changes are confirmed separately from camera notification changes.
     */
    void onConfirmSaveUserNotifications();

    void onApplyClicked();

    void onConfirmSaveCamerasNotifications(boolean isSaveAllCameras);

    void onApplyToAllCamerasClicked();
}

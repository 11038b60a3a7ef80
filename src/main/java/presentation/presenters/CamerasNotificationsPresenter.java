/*
 * Declares callbacks for per-camera notification settings. It does not extend BasePresenter, so it
 * declares its own onConfigurationChange and onDestroy. Each switch change carries the
 * notification type and its checked state. Saving starts from an apply button and finishes with a
 * confirmation that passes a SaveType.
 */
package presentation.presenters;

import presentation.views.CameraNotificationsView;

public interface CamerasNotificationsPresenter {
    void onRefreshInfo();

    void onConnectDisconnectSwitchChecked(CameraNotificationsView.NotificationType category, boolean checked);

    void onTriggeringPirSensorSwitchChecked(CameraNotificationsView.NotificationType category, boolean checked);

    void onMotionByVideoAnalisisSwitchChecked(CameraNotificationsView.NotificationType category, boolean checked);

    void onApplyButtonClicked();

    void onApplyToAllCamerasButtonClicked();

    void onConfigurationChange();

    void onConfirmSaveDialogYesClicked(CameraNotificationsView.SaveType saveType);

    void onDestroy();
}

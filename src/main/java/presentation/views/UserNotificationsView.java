/*
 * Declares the user notification settings screen, with a balance switch per channel, toasts and a
 * save confirmation dialog.
 */
package presentation.views;

public interface UserNotificationsView extends BaseView{

    enum NotificationType {
        EMAIL, SMS, PUSH
    }

    void setBalanceSwitchState(NotificationType notificationType, boolean isEnabled);

    void showToastMessage(String message);

    void showConfirmSaveDialog(String message);
}

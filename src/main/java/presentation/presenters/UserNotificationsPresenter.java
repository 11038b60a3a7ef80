/*
 * Declares callbacks for user-level notification settings. It does not extend BasePresenter, so
 * destroy and configuration-change callbacks are declared here, and saving is confirmed through a
 * dialog.
 */
package presentation.presenters;

import presentation.views.UserNotificationsView;

public interface UserNotificationsPresenter {
    void onBalanceSwitchChecked(UserNotificationsView.NotificationType type, boolean checked);

    void onApplyButtonClicked();

    void onRefreshInfo();

    void onDestroy();

    void onConfigurationChange();

    void onConfirmSaveDialogYesClicked();
}

/*
 * Shows the user's balance notification settings as three switches, for email, SMS and push. Each
 * tap is passed to the callback set through setCallbacks, with the category, the channel and the
 * switch's checked state. Settings given to showNotifications are kept in a field and applied to
 * the switches once the view exists, either at once or later from onCreateView. A confirmation
 * dialog quoting the SMS cost calls the save callback only when the user answers yes.
 */
package presentation.gui.notifications.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.callbacks.Callback3;
import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.domain.entities.settings.NoticeUserEntity;

import presentation.gui.custom_views.ItemWithSwitch;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.views.NotificationsView.NotificationCategory;
import presentation.views.NotificationsView.NotificationType;

import static com.nortetia.domain.entities.settings.NoticeEntity.Value.ON;
import static presentation.views.NotificationsView.NotificationCategory.USER_BALANCE;
import static presentation.views.NotificationsView.NotificationType.EMAIL;
import static presentation.views.NotificationsView.NotificationType.PUSH;
import static presentation.views.NotificationsView.NotificationType.SMS;

public class NotificationsUserFragment extends Fragment {

    private View view;

    private ItemWithSwitch userBalanceEmail, userBalanceSms, userBalancePush;

    /**
     * Set by setCallbacks; the click listeners call it with no null check, so setCallbacks must
     * run before the user can tap a switch.
     */
    private Callback3<NotificationCategory, NotificationType, Boolean> onNotificationClicked;
    /**
     * Called only from the yes button of the confirm dialog.
     */
    private Callback onConfirmSaveClicked;

    /**
     * Last settings received, kept so that onCreateView can restore the switches when the view is
     * built again.
     */
    private NoticeUserEntity noticeUserEntity;

    public void setCallbacks(Callback3<NotificationCategory, NotificationType, Boolean> onNotificationClicked,
                             Callback onConfirmSaveClicked) {
        this.onNotificationClicked = onNotificationClicked;
        this.onConfirmSaveClicked = onConfirmSaveClicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, including the callbacks and noticeUserEntity, across
        // configuration changes instead of recreating the fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notifications_user_view, container, false);

        userBalanceEmail = view.findViewById(R.id.user_notifications_balance_switch_email);
        // Sends the checked state read from the switch at the moment the click is handled.
        userBalanceEmail.setOnClickListener(view -> onNotificationClicked.callback(USER_BALANCE, EMAIL, userBalanceEmail.getSwitchChecked()));

        userBalanceSms = view.findViewById(R.id.user_notifications_balance_switch_sms);
        // Only the SMS item gets its title from code, upper-cased from the string resource.
        userBalanceSms.setTitle(view.getContext().getString(R.string.sms).toUpperCase());
        userBalanceSms.setOnClickListener(view -> onNotificationClicked.callback(USER_BALANCE, SMS, userBalanceSms.getSwitchChecked()));

        userBalancePush = view.findViewById(R.id.user_notifications_balance_switch_push);
        userBalancePush.setOnClickListener(view -> onNotificationClicked.callback(USER_BALANCE, PUSH, userBalancePush.getSwitchChecked()));

        // Applies settings that arrived while there was no view.
        if (noticeUserEntity != null) {
            showNotifications(noticeUserEntity);
        }

        return view;
    }

    /**
     * Sets one of the three switches; any other type changes no switch, but the root still fades.
     */
    private void setBalanceSwitchState(NotificationType notificationType, boolean value) {
        switch (notificationType) {
            case PUSH:
                userBalancePush.setSwitchChecked(value);
                break;

            case SMS:
                userBalanceSms.setSwitchChecked(value);
                break;

            case EMAIL:
                userBalanceEmail.setSwitchChecked(value);
                break;
        }

        // This runs after every switch change, so one showNotifications call fades the root three times.
        ToolsAnimation.fromAlpha(view.findViewById(R.id.user_notifications_root), ToolsAnimation.FAST);
    }

    /**
     * smsCost is formatted into the confirm message; tapping outside does not close the dialog, so
     * the user must pick yes or no.
     */
    public void showConfirmSaveNotifications(String smsCost) {
        new MaterialDialog(getActivity())
                .setTitle(R.string.notifications_settings_confirm_title)
                .setText(getString(R.string.notifications_settings_confirm_message, smsCost))
                .setOnCancel(R.string.app_no)
                .setOnOk(R.string.app_yes, dialog ->
                        onConfirmSaveClicked.callback())
                .setCancelableOnTouchOutside(false)
                .show();
    }

    public void showNotifications(NoticeUserEntity noticeUserEntity) {
        this.noticeUserEntity = noticeUserEntity;
        // The settings can arrive before the pager has built this page; onCreateView shows them.
        if (view == null) return;

        // A channel is checked only when its value equals ON; any other value unchecks its switch.
        setBalanceSwitchState(EMAIL, noticeUserEntity.getBalance().email == ON);
        setBalanceSwitchState(SMS, noticeUserEntity.getBalance().sms == ON);
        setBalanceSwitchState(PUSH, noticeUserEntity.getBalance().push == ON);
    }
}

/*
 * Shows one camera's notification settings as three groups (connect/disconnect, motion by video
 * analysis, PIR sensor trigger), each with email, SMS and push switches, and reports user actions
 * through callbacks given to setCallbacks. Settings come in through showNotifications, which
 * stores the NoticeCameraEntity, shows or hides each group and sets its email and SMS switches.
 * onCreateView applies the stored entity again, so a rebuilt view shows the same state. Taps go
 * out through switchOnClickListener, which turns the tapped view's id into a category and type and
 * passes the switch's checked state. Saving is confirmed in a dialog that passes on the
 * apply-to-all flag.
 */
package presentation.gui.notifications.cameras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.callbacks.Callback3;
import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.NoticeEntity;

import presentation.gui.custom_views.ItemWithSwitch;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.model.CameraModel;
import presentation.views.NotificationsView.NotificationCategory;
import presentation.views.NotificationsView.NotificationType;

import static presentation.views.NotificationsView.NotificationCategory.CAMERA_CONNECT_DISCONNECT;
import static presentation.views.NotificationsView.NotificationCategory.CAMERA_MOTION_BY_VIDEO_ANALYSIS;
import static presentation.views.NotificationsView.NotificationCategory.CAMERA_TRIGGERING_PIR_SENSOR;

public class NotificationsCameraFragment extends Fragment {

    /**
     * Set on the first onCreateView so that the onCreate callback runs once per fragment instance.
     * setRetainInstance(true) keeps this flag when the activity is recreated, so a rebuilt view
     * does not run the callback again.
     */
    private boolean isCreated;

    /**
     * Group containers that setNotificationCategoryVisibility switches between VISIBLE and GONE.
     */
    private LinearLayout rootCameraConnectDisconnect;
    private LinearLayout rootMotionByVideoAnalysis;
    private LinearLayout rootTriggeringPirSensor;

    private ItemWithSwitch cameraTriggeringPirSensorEmail;
    private ItemWithSwitch cameraTriggeringPirSensorSms;
    private ItemWithSwitch cameraTriggeringPirSensorPush;

    private ItemWithSwitch cameraMotionByVideoAnalysisEmail;
    private ItemWithSwitch cameraMotionByVideoAnalysisSms;
    private ItemWithSwitch cameraMotionByVideoAnalysisPush;

    private ItemWithSwitch cameraConnectDisconnectEmail;
    private ItemWithSwitch cameraConnectDisconnectSms;
    private ItemWithSwitch cameraConnectDisconnectPush;

    /**
     * Root of the inflated layout, kept for setNotificationCategoryVisibility. It is null until
     * onCreateView has run.
     */
    private View view;
    private Callback onCreate;
    private Callback3<NotificationCategory, NotificationType, Boolean> onNotificationClicked;
    private Callback onSaveForAllCamerasClicked;
    private Callback1<Boolean> onConfirmSaveClicked;

    /**
     * Last entity passed to showNotifications, kept so that onCreateView can restore the switches
     * on a new view. It stays null until the first showNotifications call.
     */
    private NoticeCameraEntity noticeCameraEntity;
    /**
     * Only setCamera and getCamera use this field; nothing else in this class reads it.
     */
    private CameraModel camera;

    /**
     * None of these callbacks is null-checked, so each must be set before the event that uses it.
     * A null onCreate throws a NullPointerException on the first onCreateView, and the others
     * throw on the matching click or dialog answer.
     */
    public void setCallbacks(
            Callback onCreate,
            Callback3<NotificationCategory, NotificationType, Boolean> onNotificationClicked,
            Callback onSaveForAllCamerasClicked,
            Callback1<Boolean> onConfirmSaveClicked) {
        this.onCreate = onCreate;
        this.onNotificationClicked = onNotificationClicked;
        this.onSaveForAllCamerasClicked = onSaveForAllCamerasClicked;
        this.onConfirmSaveClicked = onConfirmSaveClicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its callbacks, entity and isCreated flag, when the activity is
        // recreated; only the view is built again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notifications_cameras_view, container, false);

        rootCameraConnectDisconnect = view.findViewById(R.id.cameras_notifications_root_connect_disconnect);
        rootMotionByVideoAnalysis = view.findViewById(R.id.cameras_notifications_root_motion_by_video_analisis);
        rootTriggeringPirSensor = view.findViewById(R.id.cameras_notifications_root_triggering_pir_sensor);

        cameraConnectDisconnectEmail = view.findViewById(R.id.camera_connect_disconnect_switch_email);
        // All nine switch items share switchOnClickListener, which tells them apart by view id.
        cameraConnectDisconnectEmail.setOnClickListener(switchOnClickListener);

        cameraConnectDisconnectSms = view.findViewById(R.id.camera_connect_disconnect_switch_sms);
        // Only the SMS items get their title set in code, as the upper-cased sms string. The email
        // and push items keep the titles from the layout.
        cameraConnectDisconnectSms.setTitle(view.getContext().getString(R.string.sms).toUpperCase());
        cameraConnectDisconnectSms.setOnClickListener(switchOnClickListener);

        cameraConnectDisconnectPush = view.findViewById(R.id.camera_connect_disconnect_switch_push);
        cameraConnectDisconnectPush.setOnClickListener(switchOnClickListener);

        cameraMotionByVideoAnalysisEmail = view.findViewById(R.id.camera_motion_by_video_analysis_switch_email);
        cameraMotionByVideoAnalysisEmail.setOnClickListener(switchOnClickListener);

        cameraMotionByVideoAnalysisSms = view.findViewById(R.id.camera_motion_by_video_analysis_switch_sms);
        cameraMotionByVideoAnalysisSms.setTitle(view.getContext().getString(R.string.sms).toUpperCase());
        cameraMotionByVideoAnalysisSms.setOnClickListener(switchOnClickListener);

        cameraMotionByVideoAnalysisPush = view.findViewById(R.id.camera_motion_by_video_analysis_switch_push);
        cameraMotionByVideoAnalysisPush.setOnClickListener(switchOnClickListener);

        cameraTriggeringPirSensorEmail = view.findViewById(R.id.camera_triggering_pir_sensor_switch_email);
        cameraTriggeringPirSensorEmail.setOnClickListener(switchOnClickListener);

        cameraTriggeringPirSensorSms = view.findViewById(R.id.camera_triggering_pir_sensor_switch_sms);
        cameraTriggeringPirSensorSms.setTitle(view.getContext().getString(R.string.sms).toUpperCase());
        cameraTriggeringPirSensorSms.setOnClickListener(switchOnClickListener);

        cameraTriggeringPirSensorPush = view.findViewById(R.id.camera_triggering_pir_sensor_switch_push);
        cameraTriggeringPirSensorPush.setOnClickListener(switchOnClickListener);

        // The button only notifies onSaveForAllCamerasClicked; the confirmation dialog appears
        // only if showConfirmSaveNotifications is called with true.
        view.findViewById(R.id.apply_to_all_cameras_btn)
                .setOnClickListener(view -> onSaveForAllCamerasClicked.callback());

        // Placed after all views are bound, so whatever the onCreate callback triggers can already
        // update the switches.
        if (!isCreated) {
            isCreated = true;
            onCreate.callback();
        }

        // A freshly inflated view starts with the layout defaults, so the last settings shown are
        // put back, for example after a rotation.
        if (noticeCameraEntity != null) {
            showNotifications(noticeCameraEntity);
        }

        return view;
    }

    /**
     * Picks the connect/disconnect switch for the given type and sets its checked state. A type
     * other than EMAIL, SMS or PUSH changes nothing. Like the two methods below, it needs
     * onCreateView to have run, because the switch fields are null before that.
     */
    public void setConnectDisconnectSwitchState(NotificationType type, boolean state) {
        switch (type) {
            case EMAIL:
                cameraConnectDisconnectEmail.setSwitchChecked(state);
                break;
            case SMS:
                cameraConnectDisconnectSms.setSwitchChecked(state);
                break;
            case PUSH:
                cameraConnectDisconnectPush.setSwitchChecked(state);
                break;
        }
    }

    /**
     * Same mapping as setConnectDisconnectSwitchState, applied to the video-analysis group.
     */
    public void setMotionByVideoAnalisisSwitchState(NotificationType type, boolean state) {
        switch (type) {
            case EMAIL:
                cameraMotionByVideoAnalysisEmail.setSwitchChecked(state);
                break;
            case SMS:
                cameraMotionByVideoAnalysisSms.setSwitchChecked(state);
                break;
            case PUSH:
                cameraMotionByVideoAnalysisPush.setSwitchChecked(state);
                break;
        }
    }

    /**
     * Same mapping, applied to the PIR sensor group.
     */
    public void setTriggeringPirSensorSwitchState(NotificationType type, boolean state) {
        switch (type) {
            case EMAIL:
                cameraTriggeringPirSensorEmail.setSwitchChecked(state);
                break;
            case SMS:
                cameraTriggeringPirSensorSms.setSwitchChecked(state);
                break;
            case PUSH:
                cameraTriggeringPirSensorPush.setSwitchChecked(state);
                break;
        }
    }

    /**
     * GONE takes a hidden group out of the layout so it leaves no gap. After each call,
     * ToolsAnimation.fromAlpha runs on the whole root rather than on the changed group, so one
     * showNotifications call starts it three times. It needs the view fields from onCreateView,
     * because a null field here throws a NullPointerException.
     */
    public void setNotificationCategoryVisibility(NotificationCategory category, boolean visible) {
        switch (category) {
            case CAMERA_CONNECT_DISCONNECT:
                rootCameraConnectDisconnect.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case CAMERA_MOTION_BY_VIDEO_ANALYSIS:
                rootMotionByVideoAnalysis.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            case CAMERA_TRIGGERING_PIR_SENSOR:
                rootTriggeringPirSensor.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
        }
        ToolsAnimation.fromAlpha(view.findViewById(R.id.cameras_notifications_root), ToolsAnimation.FAST);
    }

    /**
     * Reports whatever getSwitchChecked returns at the moment of the click, together with the
     * category and type taken from the view id. For example, tapping the PIR SMS item sends
     * (CAMERA_TRIGGERING_PIR_SENSOR, SMS, its checked state). Views with other ids are ignored.
     */
    private final OnClickListener switchOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.camera_connect_disconnect_switch_email:
                onNotificationClicked.callback(CAMERA_CONNECT_DISCONNECT, NotificationType.EMAIL, cameraConnectDisconnectEmail.getSwitchChecked());
                break;
            case R.id.camera_connect_disconnect_switch_sms:
                onNotificationClicked.callback(CAMERA_CONNECT_DISCONNECT, NotificationType.SMS, cameraConnectDisconnectSms.getSwitchChecked());
                break;
            case R.id.camera_connect_disconnect_switch_push:
                onNotificationClicked.callback(CAMERA_CONNECT_DISCONNECT, NotificationType.PUSH, cameraConnectDisconnectPush.getSwitchChecked());
                break;

            case R.id.camera_motion_by_video_analysis_switch_email:
                onNotificationClicked.callback(CAMERA_MOTION_BY_VIDEO_ANALYSIS, NotificationType.EMAIL, cameraMotionByVideoAnalysisEmail.getSwitchChecked());
                break;
            case R.id.camera_motion_by_video_analysis_switch_sms:
                onNotificationClicked.callback(CAMERA_MOTION_BY_VIDEO_ANALYSIS, NotificationType.SMS, cameraMotionByVideoAnalysisSms.getSwitchChecked());
                break;
            case R.id.camera_motion_by_video_analysis_switch_push:
                onNotificationClicked.callback(CAMERA_MOTION_BY_VIDEO_ANALYSIS, NotificationType.PUSH, cameraMotionByVideoAnalysisPush.getSwitchChecked());
                break;

            case R.id.camera_triggering_pir_sensor_switch_email:
                onNotificationClicked.callback(CAMERA_TRIGGERING_PIR_SENSOR, NotificationType.EMAIL, cameraTriggeringPirSensorEmail.getSwitchChecked());
                break;
            case R.id.camera_triggering_pir_sensor_switch_sms:
                onNotificationClicked.callback(CAMERA_TRIGGERING_PIR_SENSOR, NotificationType.SMS, cameraTriggeringPirSensorSms.getSwitchChecked());
                break;
            case R.id.camera_triggering_pir_sensor_switch_push:
                onNotificationClicked.callback(CAMERA_TRIGGERING_PIR_SENSOR, NotificationType.PUSH, cameraTriggeringPirSensorPush.getSwitchChecked());
                break;
        }
    };

    /**
     * On "yes", isApplyForAllCameras is passed unchanged to onConfirmSaveClicked. "No" only closes the
     * dialog. Touching outside does not dismiss it.
     */
    public void showConfirmSaveNotifications(String smsCost, boolean isApplyForAllCameras) {
        // smsCost is inserted into the confirm message resource as its format argument.
        new MaterialDialog(getActivity())
                .setTitle(R.string.notifications_settings_confirm_title)
                .setText(getString(R.string.notifications_settings_confirm_message, smsCost))
                .setOnCancel(R.string.app_no)
                .setOnOk(R.string.app_yes, dialog -> onConfirmSaveClicked.callback(isApplyForAllCameras))
                .setCancelableOnTouchOutside(false)
                .show();
    }

    /**
     * A group is shown only when both its email and SMS values differ from NOTSUPPORTED, and each
     * of those switches is checked only for ON. Push switches are never set here, so they keep
     * their previous or layout state. Example: connect email=ON and sms=OFF shows the group with
     * email checked and SMS unchecked. If sms were NOTSUPPORTED, the whole group, push included,
     * would be hidden.
     */
    public void showNotifications(NoticeCameraEntity notice) {
        // Stored before the views are touched, so a later onCreateView can apply it again.
        noticeCameraEntity = notice;

        if (notice.getCameraConnect().email != NoticeEntity.Value.NOTSUPPORTED &&
                notice.getCameraConnect().sms != NoticeEntity.Value.NOTSUPPORTED ) {

            setNotificationCategoryVisibility(CAMERA_CONNECT_DISCONNECT, true);
            setConnectDisconnectSwitchState(NotificationType.EMAIL, notice.getCameraConnect().email == NoticeEntity.Value.ON);
            setConnectDisconnectSwitchState(NotificationType.SMS, notice.getCameraConnect().sms == NoticeEntity.Value.ON);
        } else {
            setNotificationCategoryVisibility(CAMERA_CONNECT_DISCONNECT, false);
        }

        // The video-analysis group reads getMotionDetectorImage and follows the same
        // both-supported rule.
        if (notice.getMotionDetectorImage().email != NoticeEntity.Value.NOTSUPPORTED &&
                notice.getMotionDetectorImage().sms != NoticeEntity.Value.NOTSUPPORTED ) {

            setNotificationCategoryVisibility(CAMERA_MOTION_BY_VIDEO_ANALYSIS, true);
            setMotionByVideoAnalisisSwitchState(NotificationType.EMAIL, notice.getMotionDetectorImage().email == NoticeEntity.Value.ON);
            setMotionByVideoAnalisisSwitchState(NotificationType.SMS, notice.getMotionDetectorImage().sms == NoticeEntity.Value.ON);
        } else {
            setNotificationCategoryVisibility(CAMERA_MOTION_BY_VIDEO_ANALYSIS, false);
        }

        // The PIR group reads getMotionDetectorPir and follows the same rule.
        if (notice.getMotionDetectorPir().email != NoticeEntity.Value.NOTSUPPORTED &&
                notice.getMotionDetectorPir().sms != NoticeEntity.Value.NOTSUPPORTED ) {

            setNotificationCategoryVisibility(CAMERA_TRIGGERING_PIR_SENSOR, true);
            setTriggeringPirSensorSwitchState(NotificationType.EMAIL, notice.getMotionDetectorPir().email == NoticeEntity.Value.ON);
            setTriggeringPirSensorSwitchState(NotificationType.SMS, notice.getMotionDetectorPir().sms == NoticeEntity.Value.ON);
        } else {
            setNotificationCategoryVisibility(CAMERA_TRIGGERING_PIR_SENSOR, false);
        }
    }

    public void setCamera(CameraModel camera) {
        this.camera = camera;
    }

    public CameraModel getCamera() {
        return camera;
    }

}

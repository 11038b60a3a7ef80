/*
 * Drives the notification settings screen, for the user profile and for each camera, and keeps
 * per-camera snapshot previews refreshing. Loading is a chain: the profile settings load first,
 * then the camera list, then either a camera handed over by the view or the screen remembered from
 * the last visit. Click handlers change a working copy of each settings entity, while a second
 * "source" copy holds the last loaded or saved values, so a rejected save can roll back. Saving
 * asks for confirmation with the SMS price when any relevant SMS option is on. Snapshot streams
 * restart 2000 after onStart or onResume, once the camera list exists, and stop on onSuspend,
 * onStop and onDestroy.
 */
package presentation.gui.notifications;

import android.util.Log;

import com.nortetia.R;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.NoticeEntity;
import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.exception.settings.NotSaveEnabledNotificationSettingException;
import com.nortetia.domain.usecases.cameras.GetCameraListProfileUseCase;
import com.nortetia.domain.usecases.cameras.GetSnapshotStreamCameraUseCase;
import com.nortetia.domain.usecases.settings.GetNoticeCameraUseCase;
import com.nortetia.domain.usecases.settings.GetNoticeProfileUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForAllCamerasUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForCameraUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForProfileUseCase;

import java.util.ArrayList;
import java.util.List;

import presentation.UCFactory;
import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerNotificationsScreen;
import presentation.gui._root.NortetiaApp;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.presenters.NotificationsPresenter;
import presentation.views.NotificationsView;

public class NotificationsPresenterImpl extends BasePresenterImpl<NotificationsView> implements NotificationsPresenter {

    /**
     * Returned to the snapshot stream from onComplete and from errors that are not fatal.
     */
    private static final int SNAPSHOT_REFRESH_TIME = 5000;
    /**
     * Returned instead when the device is not connected to the server, three times the normal
     * value.
     */
    private static final int SNAPSHOT_REFRESH_TIME_IF_DEVICE_NOT_CONNECTED = 15000;
    /**
     * Converts CameraModel to CameraEntity and back, in both directions. onDestroy sets it to
     * null, which is why the snapshot callbacks check it.
     */
    private CameraModelMapper cameraModelMapper = new CameraModelMapper();

    private GetCameraListProfileUseCase getCameraListProfileUseCase;
    private GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase;
    private SetNoticeForProfileUseCase setNoticeForProfileUseCase;
    private GetNoticeProfileUseCase getNoticeProfileUseCase;
    private SetNoticeForCameraUseCase setNoticeForCameraUseCase;
    private SetNoticeForAllCamerasUseCase setNoticeForAllCamerasUseCase;
    private GetNoticeCameraUseCase getNoticeCameraUseCase;


    /**
     * Camera whose settings are loaded and saved. It is set by a click, by a camera handed over by
     * the view, or by restoring the last screen.
     */
    private CameraModel selectedCamera;
    /**
     * Stays null until the camera list loads. While it is null, resumeLoadingSnapshots does
     * nothing.
     */
    private ArrayList<CameraModel> cameras;
    /**
     * Working copy that onCameraNotificationClicked changes and the save calls send.
     */
    private NoticeCameraEntity noticeCameraEntity;
    /**
     * Last values loaded or saved for the camera. A save rejected for a negative balance copies it
     * back over the working copy.
     */
    private NoticeCameraEntity sourceNoticeCameraEntity;
    /**
     * Working copy of the profile settings, changed by onUserNotificationClicked.
     */
    private NoticeUserEntity noticeUserEntity;
    /**
     * Last loaded or saved profile settings, used the same way as sourceNoticeCameraEntity.
     */
    private NoticeUserEntity sourceNoticeUserEntity;
    /**
     * Pending delayed restart of the snapshot streams. It is cancelled before a new one is
     * scheduled and on suspend, stop and destroy.
     */
    private Subscription refreshSnapshotsSubscription;
    /**
     * Set to true once a delayed restart has run, and nothing in this class sets it back. From
     * then on, onLastSnapshot results are ignored for every stream.
     */
    private boolean isResumedLoadingSnapshots;

    public NotificationsPresenterImpl(GetCameraListProfileUseCase getCameraListProfileUseCase,
                                      GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase,
                                      SetNoticeForProfileUseCase setNoticeForProfileUseCase,
                                      GetNoticeProfileUseCase getNoticeProfileUseCase,
                                      SetNoticeForCameraUseCase setNoticeForCameraUseCase,
                                      SetNoticeForAllCamerasUseCase setNoticeForAllCamerasUseCase,
                                      GetNoticeCameraUseCase getNoticeCameraUseCase,
                                      NotificationsView view) {
        super(view);

        this.getCameraListProfileUseCase = getCameraListProfileUseCase;
        this.getSnapshotStreamCameraUseCase = getSnapshotStreamCameraUseCase;
        this.setNoticeForProfileUseCase = setNoticeForProfileUseCase;
        this.getNoticeProfileUseCase = getNoticeProfileUseCase;
        this.setNoticeForCameraUseCase = setNoticeForCameraUseCase;
        this.setNoticeForAllCamerasUseCase = setNoticeForAllCamerasUseCase;
        this.getNoticeCameraUseCase = getNoticeCameraUseCase;
    }

    @Override
    public void onCreate() {
        loadUserNotifications();
    }

    private void loadUserNotifications(){
        // Starts the load chain. The loading indicator shown here stays visible through
        // loadCamerasList until loadLastScreen or an error hides it.
        getNoticeProfileUseCase.execute(new GetNoticeProfileUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null) return;
                view.showLoading();
            }

            @Override
            public void onComplete(NoticeUserEntity noticeUserEntity) {
                if (view == null) return;
                // The qualified name is needed because the callback parameter hides the field.
                NotificationsPresenterImpl.this.noticeUserEntity = noticeUserEntity;
                // The source copy is taken before any edit, so a later rollback returns to the
                // values the server sent.
                updateSourceNoticeUserEntity();
                view.showUserNotifications(noticeUserEntity);
                // The camera list is loaded only after the profile settings succeed.
                loadCamerasList();
            }

            @Override
            public void onError(final Exception exception) {
                if (view == null) return;
                view.hideLoading();
                // The reload button leads to onReloadClicked, which restarts the whole chain from
                // here.
                view.showReload();
                view.showError(exception);
            }
        });
    }

    @Override
    public void onResume() {
        resumeLoadingSnapshots();
    }

    /**
     * onStart and onResume both call this, so the cancel below keeps at most one restart pending
     * when both fire close together.
     */
    private void resumeLoadingSnapshots() {
        if (cameras != null) {
            if (refreshSnapshotsSubscription != null) refreshSnapshotsSubscription.unsubscribe();
            // Runs after a 2000 delay. The old use case is unsubscribed and a new instance comes
            // from UCFactory, so all streams for the current cameras then run on that new
            // instance.
            refreshSnapshotsSubscription = ToolsThreads.main(2000, () -> {
                isResumedLoadingSnapshots = true;
                // Later calls to unsubscribe in onSuspend, onStop, onCameraClicked and onDestroy
                // act on whatever instance the field holds at that moment.
                getSnapshotStreamCameraUseCase.unsubscribe();
                getSnapshotStreamCameraUseCase = UCFactory.getSnapshotStreamCameraUseCase();

                for (int i = 0; i < cameras.size(); i++) {
                    onCreateCameraItem(cameras.get(i));
                }
            });
        }
    }

    @Override
    public void onStart() {
        resumeLoadingSnapshots();
    }

    @Override
    public void onSuspend() {
        // Cancels a restart that has not run yet and stops the streams that are running. onStop
        // does the same.
        if (refreshSnapshotsSubscription != null) refreshSnapshotsSubscription.unsubscribe();
        getSnapshotStreamCameraUseCase.unsubscribe();
    }

    @Override
    public void onStop() {
        if (refreshSnapshotsSubscription != null) refreshSnapshotsSubscription.unsubscribe();
        getSnapshotStreamCameraUseCase.unsubscribe();
    }

    @Override
    public void onCameraClicked(CameraModel cameraModel) {
        selectedCamera = cameraModel;
        // With a single panel the snapshot streams stop when a camera is opened. With two panels
        // they keep running.
        if (!ControllerApp.isTwoPanels()) getSnapshotStreamCameraUseCase.unsubscribe();
        view.showCameraNotificationsView(cameraModel);
    }

    @Override
    public void onApplyClicked() {
        // The save depends on which screen is showing. If that screen's working copy has not
        // loaded yet, nothing happens.
        if (view.getCurrentScreen() == NotificationsView.ScreenType.USER_NOTIF) {
            if (noticeUserEntity == null) return;
            // When SMS is on, saving waits for the view's confirmation, which reaches
            // onConfirmSaveUserNotifications or onConfirmSaveCamerasNotifications. Otherwise the
            // save starts at once.
            if (isSmsNotifEnabled(false)) showConfirmSaveNotifIfNeed(false, false);
            else onConfirmSaveUserNotifications();
        } else if (view.getCurrentScreen() == NotificationsView.ScreenType.CAMERA_NOTIF) {
            if (noticeCameraEntity == null) return;
            if (isSmsNotifEnabled(true)) showConfirmSaveNotifIfNeed(true, false);
            else onConfirmSaveCamerasNotifications(false);
        }
    }

    /**
     * For a camera this is true if any of the three categories has SMS on. For the profile only
     * the balance notice counts. The matching working copy must not be null, and callers check
     * that first.
     */
    private boolean isSmsNotifEnabled(boolean forCamera) {
        if (forCamera) {
            return noticeCameraEntity.getCameraConnect().sms == NoticeEntity.Value.ON
                    || noticeCameraEntity.getMotionDetectorImage().sms == NoticeEntity.Value.ON
                    || noticeCameraEntity.getMotionDetectorPir().sms == NoticeEntity.Value.ON;
        } else
            return noticeUserEntity.getBalance().sms == NoticeEntity.Value.ON;
    }

    @Override
    public void onApplyToAllCamerasClicked() {
        if (noticeCameraEntity == null) return;
        if (isSmsNotifEnabled(true)) showConfirmSaveNotifIfNeed(true, true);
        else onConfirmSaveCamerasNotifications(true);
    }

    // SMS cost of the first camera notice that has SMS enabled
    private double getSmsCostForCamera() {
        // Called only after isSmsNotifEnabled(true) returned true, so a branch matches before the
        // final null. Only the first match counts: with connect off, image on at 2.5 and PIR on at
        // 3, the price is 2.5.
        return (noticeCameraEntity.getCameraConnect().sms == NoticeEntity.Value.ON
                ? noticeCameraEntity.getCameraConnect()
                : noticeCameraEntity.getMotionDetectorImage().sms == NoticeEntity.Value.ON
                ? noticeCameraEntity.getMotionDetectorImage()
                : noticeCameraEntity.getMotionDetectorPir().sms == NoticeEntity.Value.ON
                ? noticeCameraEntity.getMotionDetectorPir() : null).sms_cost;
    }

    /**
     * Shows the dialog every time it is called, because the SMS check is done by the callers. A
     * whole price loses its decimals: 3.0 gives "3", while 2.5 stays "2.5".
     */
    private void showConfirmSaveNotifIfNeed(boolean forCamera, boolean isApplyForAllCameras) {
        if (forCamera) {
            double smsCost = getSmsCostForCamera();
            // Truncating to int and subtracting leaves 0 only for whole values, for example 3.0 -
            // 3 = 0 but 2.5 - 2 = 0.5.
            boolean integer = smsCost - (int) smsCost == 0;
            if (integer)
                view.showConfirmSaveCamerasNotifications((int) smsCost + "", isApplyForAllCameras);
            else view.showConfirmSaveCamerasNotifications(smsCost + "", isApplyForAllCameras);
        } else {
            // Same whole-number test, applied to the balance notice's SMS price.
            boolean integer = noticeUserEntity.getBalance().sms_cost - (int) noticeUserEntity.getBalance().sms_cost == 0;
            if (integer) view.showConfirmSaveUserNotifications((int) noticeUserEntity.getBalance().sms_cost + "");
            else view.showConfirmSaveUserNotifications(noticeUserEntity.getBalance().sms_cost + "");
        }
    }

    /**
     * Linear search by channel id. It returns -1 when the id is null, the list is not loaded yet,
     * or no camera matches.
     */
    private int findSelectedCameraPosition(String id) {
        if (id == null || cameras == null) return -1;

        for (int i = 0; i < cameras.size(); i++) {
            CameraModel camera = cameras.get(i);
            if (camera.getChannelId().equals(id)) return i;
        }
        return -1;
    }

    @Override
    public void onScreenChanged() {
        // Saves the screen the view now shows, so the next visit can restore it.
        saveLastScreen();
    }

    @Override
    public void onCreateCameraNotificationsView(CameraModel cameraModel) {
        // The screen is remembered before the settings load, so it is kept even if the load fails.
        saveLastScreen();
        loadCameraNotifications(cameraModel);
    }

    @Override
    public void onUserNotificationClicked(NotificationsView.NotificationCategory category, NotificationsView.NotificationType type, boolean isChecked) {
        // EMAIL and SMS map directly, and any other type becomes PUSH. Only the working copy
        // changes, and nothing is sent until a save.
        NoticeEntity.Type entityType = type == NotificationsView.NotificationType.EMAIL ? NoticeEntity.Type.EMAIL :
                type == NotificationsView.NotificationType.SMS ? NoticeEntity.Type.SMS : NoticeEntity.Type.PUSH;
        // Only USER_BALANCE is handled. Other categories fall through and change nothing.
        switch (category) {
            case USER_BALANCE: {
                noticeUserEntity.setBalance(entityType, isChecked);
            }
            break;
        }
    }

    @Override
    public void onConfirmSaveUserNotifications() {
        // Sends the working copy of the profile settings.
        setNoticeForProfileUseCase.execute(noticeUserEntity, new SetNoticeForProfileUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null) return;
                view.showLoading();
            }

            @Override
            public void onComplete() {
                if (view == null) return;
                // On success the working copy becomes the new source, so later rollbacks return to
                // these values.
                updateSourceNoticeUserEntity();
                view.hideLoading();
                view.showMessageNotifSaved();
            }

            @Override
            public void onError(Exception e) {
                if (view == null) return;
                view.hideLoading();
                // For a negative balance the edits are thrown away and the view is redrawn from
                // the source copy. For any other error the edits stay, so the user can try again.
                if (e instanceof BalanceLessThenZeroFailException) {
                    updateNoticeUserEntity();
                    view.showMessage(NortetiaApp.getAppContext().getString(R.string.error_apply_settings_balance_less_than_zero_fail));
                    view.showUserNotifications(sourceNoticeUserEntity);
                } else {
                    view.showError(e);
                }
            }
        });
    }

    @Override
    public void onConfirmSaveCamerasNotifications(boolean isApplyForAllCameras) {
        // For all cameras only the settings are sent. Otherwise selectedCamera, mapped to an
        // entity, goes with them and must already be set.
        if (isApplyForAllCameras) {
            setNoticeForAllCamerasUseCase.execute(noticeCameraEntity, new SetNoticeForAllCamerasUseCase.Callback() {
                @Override
                public void onStart() {
                    if (view == null) return;
                    view.showLoading();
                }

                @Override
                public void onComplete() {
                    if (view == null) return;
                    updateSourceNoticeCameraEntity();
                    view.hideLoading();
                    view.showMessageNotifSaved();
                }

                @Override
                public void onError(Exception e) {
                    if (view == null) return;
                    view.hideLoading();
                    if (e instanceof BalanceLessThenZeroFailException) {
                        // Same rollback as for the profile: reset the working copy, tell the user
                        // to top up, and redraw from the source copy.
                        updateNoticeCameraEntity();
                        view.showMessageNeedToRefillBalance();
                        view.showCameraNotifications(sourceNoticeCameraEntity);
                    } else {
                        view.showError(e);
                    }
                }
            });
        } else {
            setNoticeForCameraUseCase.execute(cameraModelMapper.transformCameraModel(selectedCamera), noticeCameraEntity, new SetNoticeForCameraUseCase.Callback() {
                @Override
                public void onStart() {
                    if (view == null) return;
                    view.showLoading();
                }

                @Override
                public void onComplete() {
                    if (view == null) return;
                    updateSourceNoticeCameraEntity();
                    view.hideLoading();
                    view.showMessageNotifSaved();
                }

                @Override
                public void onError(Exception e) {
                    if (view == null) return;
                    view.hideLoading();
                    // A negative balance rolls back and returns without the generic error.
                    // NotSaveEnabledNotificationSettingException rolls back and then also reaches
                    // showError. Any other error only reaches showError.
                    if (e instanceof BalanceLessThenZeroFailException) {
                        updateNoticeCameraEntity();
                        view.showMessageNeedToRefillBalance();
                        view.showCameraNotifications(sourceNoticeCameraEntity);
                        return;
                    } else if(e instanceof NotSaveEnabledNotificationSettingException) {
                        updateNoticeCameraEntity();
                        view.showCameraNotifications(sourceNoticeCameraEntity);
                    }
                    view.showError(e);
                }
            });
        }
    }

    private void updateSourceNoticeUserEntity() {
        // Built through the copy constructor, so the source and working fields hold separate
        // objects and editing one does not replace the other.
        sourceNoticeUserEntity = new NoticeUserEntity(noticeUserEntity);
    }

    private void updateNoticeUserEntity() {
        // Rollback: a new working copy is built from the source, so the next edits do not touch
        // the source.
        noticeUserEntity = new NoticeUserEntity(sourceNoticeUserEntity);
    }

    private void updateSourceNoticeCameraEntity() {
        sourceNoticeCameraEntity = new NoticeCameraEntity(noticeCameraEntity);
    }

    private void updateNoticeCameraEntity() {
        noticeCameraEntity = new NoticeCameraEntity(sourceNoticeCameraEntity);
    }

    /**
     * isChecked is a boxed Boolean and is passed through unchanged to the entity setters.
     */
    @Override
    public void onCameraNotificationClicked(NotificationsView.NotificationCategory category, NotificationsView.NotificationType type, Boolean isChecked) {
        // Same type mapping as for the profile. Each of the three camera categories has its own
        // setter on the working copy, and any other category is ignored.
        NoticeEntity.Type entityType = type == NotificationsView.NotificationType.EMAIL ? NoticeEntity.Type.EMAIL :
                type == NotificationsView.NotificationType.SMS ? NoticeEntity.Type.SMS : NoticeEntity.Type.PUSH;
        switch (category) {
            case CAMERA_CONNECT_DISCONNECT: {
                noticeCameraEntity.setCameraConnect(entityType, isChecked);
            }
            break;
            case CAMERA_MOTION_BY_VIDEO_ANALYSIS: {
                noticeCameraEntity.setMotionDetectorImage(entityType, isChecked);
            }
            break;
            case CAMERA_TRIGGERING_PIR_SENSOR: {
                noticeCameraEntity.setMotionDetectorPir(entityType, isChecked);
            }
            break;
        }
    }

    /**
     * onStart does nothing because the indicator is already showing from loadUserNotifications.
     */
    private void loadCamerasList() {
        getCameraListProfileUseCase.execute(new GetCameraListProfileUseCase.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(List<CameraEntity> cameraEntities) {
                if (view == null) return;
                // Setting cameras makes later onStart and onResume calls restart the snapshots. No
                // stream starts here; each one starts through onCreateCameraItem.
                cameras = new ArrayList<>(cameraModelMapper.transformCameraEntityList(new ArrayList<>(cameraEntities)));
                view.showCamerasList(cameras);
                // A camera handed over by the view comes before the remembered screen. That branch
                // neither hides the loading indicator nor loads the camera settings here.
                selectedCamera = view.getAndRemoveScheduleCamera();
                if (selectedCamera != null) view.showCameraNotificationsView(selectedCamera);
                else loadLastScreen();
            }

            @Override
            public void onError(final Exception exception) {
                if (view == null) return;
                view.hideLoading();
                view.showReload();
                view.showError(exception);
            }
        });
    }

    private void loadCameraNotifications(CameraModel cameraModel) {
        // Loads one camera's settings into the working and source copies and shows them. Nothing
        // is shown on start.
        getNoticeCameraUseCase.execute(cameraModelMapper.transformCameraModel(cameraModel),
                new GetNoticeCameraUseCase.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(CameraEntity cameraEntity, NoticeCameraEntity noticeCameraEntity) {
                        if (view == null) return;
                        // The qualified name is needed because the parameter hides the field.
                        NotificationsPresenterImpl.this.noticeCameraEntity = noticeCameraEntity;
                        updateSourceNoticeCameraEntity();
                        view.showCameraNotifications(noticeCameraEntity);
                    }

                    @Override
                    public void onError(final Exception exception) {
                        if (view == null) return;
                        view.hideLoading();
                        view.showReload();
                        view.showError(exception);
                    }
                });
    }

    private void saveLastScreen() {
        // Visits opened from the schedule legend are not remembered, so they keep the earlier
        // saved screen.
        if (view.getFromScheduleLegend()) return;
        // The screen type is stored by its toString name, and loadLastScreen compares against
        // CAMERA_NOTIF.toString().
        ControllerNotificationsScreen.setLastScreen(view.getCurrentScreen().toString());
        // Null is stored when no camera is selected. findSelectedCameraPosition then returns -1,
        // which leads to the first camera.
        ControllerNotificationsScreen.setLastCamera(selectedCamera == null ? null : selectedCamera.getChannelId());
    }

    /**
     * Restores the camera screen if it was the last one shown. If the remembered camera is no
     * longer in the list, the first camera is used. Loading is hidden here only on the user screen
     * path, which an empty list also takes.
     */
    private void loadLastScreen() {
        String lastScreen = ControllerNotificationsScreen.getLastScreen();
        // With no saved screen, a saved user screen, or no cameras, the user settings screen stays
        // and only the loading indicator is hidden.
        if (lastScreen != null && lastScreen.equals(NotificationsView.ScreenType.CAMERA_NOTIF.toString()) && !cameras.isEmpty()) {
            int index = findSelectedCameraPosition(ControllerNotificationsScreen.getLastCamera());
            selectedCamera = cameras.get(index == -1 ? 0 : index);
            view.showCameraNotificationsView(selectedCamera);
            // Settings load here directly, because this path does not go through
            // onCreateCameraNotificationsView.
            loadCameraNotifications(selectedCamera);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void onReloadClicked() {
        // Restarts the chain from the profile settings, so the camera list loads again too.
        loadUserNotifications();
    }

    @Override
    public void onCreateCameraItem(CameraModel cameraModel) {
        // Starts a stream for one camera on the current use case instance. Each int returned from
        // the callbacks goes back to that stream.
        getSnapshotStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(cameraModel), new GetSnapshotStreamCameraUseCase.Callback() {
            @Override
            public void onStart(CameraEntity cameraEntity) {
            }

            @Override
            public int onComplete(CameraEntity entity, SnapshotEntity snapshot) {
                // After onDestroy the view or the mapper may be null. The callback then returns
                // the normal value without touching the view.
                if (view == null || cameraModelMapper == null) return SNAPSHOT_REFRESH_TIME;
                // The false flag marks a snapshot that came from this stream's onComplete.
                view.showCameraSnapshot(cameraModelMapper.transformCameraEntity(entity), snapshot, false);
                return SNAPSHOT_REFRESH_TIME;
            }

            @Override
            public void onLastSnapshot(CameraEntity entity, SnapshotEntity snapshot) {
                // Once a delayed restart has run, these results are dropped. Before that they are
                // shown with the flag set to true.
                if (isResumedLoadingSnapshots) return;
                if (view == null || cameraModelMapper == null) return;
                view.showCameraSnapshot(cameraModelMapper.transformCameraEntity(entity), snapshot, true);
            }

            @Override
            public int onError(CameraEntity entity, Exception e) {
                // With the view or mapper gone, the callback returns 0 and shows nothing.
                if (view == null || cameraModelMapper == null) return 0;
                // A failed authorization is shown as fatal and returns 0.
                if (e instanceof NotAuthorizedAccessException) {
                    Log.d("ryyjy3", "showSnapshotError() camera : " + cameraModel.getName() + " isFatal : true exception: " + e.getClass().getSimpleName());
                    view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(entity), true);
                    return 0;
                }
                // A device that is not connected is shown as fatal too, but returns the longer
                // 15000 value.
                if (e instanceof DeviceNotConnectedToServerException) {
                    Log.d("ryyjy4", "showSnapshotError() camera : " + cameraModel.getName() + " isFatal : true exception: " + e.getClass().getSimpleName());
                    view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(entity), true);
                    return SNAPSHOT_REFRESH_TIME_IF_DEVICE_NOT_CONNECTED;
                }
                // Any other exception is shown as not fatal and returns the normal 5000 value.
                Log.d("ryyjy4", "showSnapshotError() camera : " + cameraModel.getName() + " isFatal : false exception: " + e.getClass().getSimpleName());
                view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(entity), false);
                return SNAPSHOT_REFRESH_TIME;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base class runs first, then the pending restart is cancelled and each use case is
        // unsubscribed and set to null. Any method here that uses them, such as onStop or
        // onCameraClicked, must not run after this.
        super.onDestroy();
        if (refreshSnapshotsSubscription != null) refreshSnapshotsSubscription.unsubscribe();
        refreshSnapshotsSubscription = null;

        setNoticeForProfileUseCase.unsubscribe();
        setNoticeForProfileUseCase = null;
        getNoticeProfileUseCase.unsubscribe();
        getNoticeProfileUseCase = null;

        setNoticeForCameraUseCase.unsubscribe();
        setNoticeForCameraUseCase = null;
        getNoticeCameraUseCase.unsubscribe();
        getNoticeCameraUseCase = null;
        setNoticeForAllCamerasUseCase.unsubscribe();
        setNoticeForAllCamerasUseCase = null;

        getCameraListProfileUseCase.unsubscribe();
        getCameraListProfileUseCase = null;
        getSnapshotStreamCameraUseCase.unsubscribe();
        getSnapshotStreamCameraUseCase = null;

        selectedCamera = null;
        cameras = null;
        // Callbacks that arrive after this find the mapper null and return without touching the
        // view.
        cameraModelMapper = null;
    }
}

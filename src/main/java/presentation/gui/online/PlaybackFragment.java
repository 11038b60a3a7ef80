/*
 * Shows a camera's live stream in a fragment, with a still snapshot shown until video arrives, a
 * control bar and center buttons toggled by taps, pinch zoom, fullscreen, and a timed audio
 * recording panel. The presenter drives the screen through the PlaybackView callbacks. Most
 * callbacks only change the int and boolean visibility fields, then call
 * setVisibleStateBaseResource, which copies every field onto its widget at once. A Handler-posted
 * runnable hides the controls three seconds after they appear. The first surface creation starts
 * the presenter, and later ones only notify it. Fullscreen is left on stop and re-entered on start
 * if it was active.
 */
package presentation.gui.online;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetia.R;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.tools.SimpleSurfaceCallback;
import com.nortetia.devsupport.tools.ToolsDpPx;
import com.nortetia.devsupport.tools.ToolsPermissions;
import com.nortetia.devsupport.tools.ToolsText;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;

import java.io.IOException;

import presentation.UCFactory;
import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerCamera;
import presentation.gui._root.dialogs.ExceptionTextMapper;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.helpers.SurfaceSizeAdapter;
import presentation.helpers.ToolsImage;
import presentation.helpers.zoomAndPan.LayoutZoom;
import presentation.helpers.zoomAndPan.ViewSurfaceContainer;
import presentation.presenters.PlaybackPresenter;
import presentation.views.PlaybackView;

public class PlaybackFragment extends BaseFragmentImpl<PlaybackPresenter> implements PlaybackView {
    private static final String TAG = "PlaybackFragment";

    /**
     * Delay in milliseconds before the control bar auto-hides; posted by
     * showControlBarAndCenterButton, showVideo and showSendAudioDialog.
     */
    private final static int SHOW_CONTROL_TIMEOUT = 3000;
    /**
     * Video size from the last showVideo call; while either is zero,
     * onConfigurationChangePresenter skips resizing the surface.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the fragment, and the hide runnable runs there.
     */
    private Handler hideControlBarHandler = new Handler();
    /**
     * Skips hiding while the recording timer is visible, so the controls stay up during an audio
     * recording.
     */
    private Runnable hideControlBarRunnable = () -> {
        if (this.visibleRecordAudioTextViewTimer != View.VISIBLE) {
            hideControlBarAndCenterButton();
        }
    };

    /**
     * While true, the show and hide control methods only cancel or reschedule the timer and change
     * no visibility.
     */
    private boolean visibleProgressBar;
    /**
     * Set by showReload and cleared by showLoading; blocks the automatic landscape fullscreen and
     * makes the send audio dialog buttons re-apply the reload state.
     */
    private boolean visibleReload;
    /**
     * These ints hold View.VISIBLE, INVISIBLE or GONE and outlive the widgets, so onViewCreated
     * can re-apply them to a recreated layout.
     */
    private int visibleSnapshot;
    private int visibleRecordAudioContainer;
    private int visibleControlbar;
    private int visibleCenterPlayBtn;
    private int visibleCenterPauseBtn;
    private int visibleFullscreenOff;
    private int visibleFullscreenOn;
    private int visibleControlbarPlay;
    private int visibleControlbarPause;
    private int visibleSendAudioInfoBtn;
    private int visibleRecordAudioTextViewTimer;

    /**
     * True from showVideo until a stop, suspend or reload; it gates touch handling and the
     * visibility of layoutZoom.
     */
    private boolean isVideoShow;
    /**
     * Fullscreen state captured in onStopPresenter, so onStartPresenter can restore it.
     */
    private boolean needFullscreen;
    /**
     * Tells the first surface creation apart from later ones, such as after the app returns from
     * the background.
     */
    private boolean isSurfaceCreated;
    private String debugStreamTypeText;
    /**
     * Kept so a recreated view can show the same snapshot without decoding the file again; cleared
     * once video or reload appears.
     */
    private Bitmap snapshotBitmap;
    private TextView debugStreamTypeTextView;

    private SurfaceView surfaceView;
    private LinearLayout snapshot;
    private ImageView snapshotView;
    private LinearLayout recordAudioContainer;
    private LayoutZoom layoutZoom;
    private RelativeLayout controlbar;
    private ImageView controlbarPlay;
    private ImageView controlbarPause;
    private ImageView controlbarFullscreenOff;
    private ImageView controlbarFullscreenOn;
    private ImageButton centerPlayBtn;
    private ImageButton centerPauseBtn;
    private ImageButton sendAudioInfoBtn;
    private TextView sendAudioRecordTimerTextView;

    private Subscription recordAudioSubscription;
    /**
     * Receives the results forwarded from onRequestPermissionsResult, and runs the grant or deny
     * callbacks from requestRecordAudioPermission.
     */
    private ToolsPermissions toolsPermissions = new ToolsPermissions();


    /**
     * Starting state: the control bar is hidden and shows its play button, the fullscreen-on
     * button is shown, and the record timer is GONE, so the info button takes its place.
     */
    public PlaybackFragment() {
        visibleCenterPlayBtn = View.INVISIBLE;
        visibleCenterPauseBtn = View.INVISIBLE;
        visibleControlbar = View.INVISIBLE;
        visibleControlbarPlay = View.VISIBLE;
        visibleControlbarPause = View.INVISIBLE;
        visibleFullscreenOff = View.INVISIBLE;
        visibleFullscreenOn = View.VISIBLE;
        visibleSnapshot = View.INVISIBLE;
        visibleRecordAudioContainer = View.INVISIBLE;
        visibleSendAudioInfoBtn = View.VISIBLE;
        visibleRecordAudioTextViewTimer = View.GONE;
        debugStreamTypeText = "";
    }

    @Override
    protected PlaybackPresenter instancePresenter() {
        // The fragment passes itself as the view, and the presenter calls back into the
        // PlaybackView methods below.
        return new PlaybackPresenterImpl(
                UCFactory.monitoringSourceStreamCameraUseCase(),
                UCFactory.getSnapshotStreamCameraUseCase(),
                UCFactory.getCameraSupportFunctionsUseCase(),
                UCFactory.sendAudioToCameraUseCase(),
                this);
    }

    @Override
    protected void initPresenter() {
        presenter = instancePresenter();
    }

    @Override
    protected ColorType getProgressBarBackColor() {
        return ColorType.DARK;
    }

    @Override
    protected ColorType getReloaderBackColor() {
        return ColorType.TRANSPARENT;
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_playback;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // The toolbar is hidden when the screen is already fullscreen, for example when the view
        // is recreated.
        setToolbarVisibility(!isFullscreen());
        setSubtitle(ControllerCamera.getCamera().getName());

        RelativeLayout rootLayout = v.findViewById(R.id.online_playback_root);
        rootLayout.setOnTouchListener(playbackOnTouchListener);

        centerPlayBtn = v.findViewById(R.id.online_playback_player_center_play);
        centerPlayBtn.setOnClickListener(view -> presenter.onCenterButtonClicked(PLAY));
        ToolsView.setClickableBackground(centerPlayBtn);

        centerPauseBtn = v.findViewById(R.id.online_playback_player_center_pause);
        centerPauseBtn.setOnClickListener(view -> presenter.onCenterButtonClicked(PAUSE));
        ToolsView.setClickableBackground(centerPauseBtn);

        ImageButton recordAudioBtn = v.findViewById(R.id.online_playback_record_audio_button);
        recordAudioBtn.setOnClickListener(view -> presenter.onRecordAudioButtonClicked());

        sendAudioInfoBtn = v.findViewById(R.id.online_playback_send_audio_info_button);
        sendAudioInfoBtn.setOnClickListener(view -> presenter.onSendAudioInfoButtonClicked());

        sendAudioRecordTimerTextView = v.findViewById(R.id.online_playback_send_audio_timer_text_view);

        controlbar = v.findViewById(R.id.online_playback_controlbar);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(ToolsDpPx.dpToPx(2.0F));
        ToolsView.setBackground(controlbar, shape);

        controlbarPlay = v.findViewById(R.id.online_playback_controlbar_play);
        controlbarPlay.setOnClickListener(view -> presenter.onControlbarButtonClicked(PLAY));
        ToolsView.setClickableBackground(controlbarPlay);

        controlbarPause = v.findViewById(R.id.online_playback_controlbar_pause);
        controlbarPause.setOnClickListener(view -> presenter.onControlbarButtonClicked(PAUSE));
        ToolsView.setClickableBackground(controlbarPause);

        controlbarFullscreenOff = v.findViewById(R.id.online_playback_controlbar_fullscreen_off);
        controlbarFullscreenOff.setOnClickListener(view -> presenter.onFullscreenButtonClicked(OFF));
        ToolsView.setClickableBackground(controlbarFullscreenOff);

        controlbarFullscreenOn = v.findViewById(R.id.online_playback_controlbar_fullscreen_on);
        controlbarFullscreenOn.setOnClickListener(view -> presenter.onFullscreenButtonClicked(ON));
        ToolsView.setClickableBackground(controlbarFullscreenOn);

        snapshot = v.findViewById(R.id.online_playback_snapshot);
        recordAudioContainer = v.findViewById(R.id.online_playback_record_audio_container);
        snapshotView = v.findViewById(R.id.online_playback_snapshot_image_view);

        layoutZoom = v.findViewById(R.id.online_playback_layout_zoom);
        layoutZoom.setIsArchive(false);

        surfaceContainer = v.findViewById(R.id.online_playback_surface_container);
        surfaceView = surfaceContainer.getSurfaceView();
        // On the first surfaceCreated, onCreate starts the presenter, which can then use
        // getSurfaceView; later creations only ask the presenter to reattach to the new surface.
        surfaceView.getHolder().addCallback(new SimpleSurfaceCallback(surfaceHolder -> {
            if (!isSurfaceCreated) {
                isSurfaceCreated = true;
                presenter.onCreate();
            } else {
                presenter.onSurfaceReCreated();
            }
        }));
        surfaceView.setKeepScreenOn(true);

        // The widgets are new here, so the stored visibility fields must be pushed onto them
        // before anything else reads them.
        setVisibleStateBaseResource();

        if (snapshotBitmap != null) {
            snapshotView.setImageBitmap(snapshotBitmap);
        }

        // Restarts the auto-hide countdown when controls or the recording timer were visible
        // before the view was rebuilt.
        if (visibleRecordAudioTextViewTimer == View.VISIBLE
                || visibleControlbar == View.VISIBLE) {
            showControlBarAndCenterButton();
        }
    }

    @Override
    protected void onStopPresenter() {
        super.onStopPresenter();
        isVideoShow = false;
        // Captured before fullscreenSwitch(OFF) changes it; otherwise the restore in
        // onStartPresenter would always see false.
        needFullscreen = isFullscreen();
        fullscreenSwitch(OFF);
    }

    @Override
    protected void onStartPresenter() {
        super.onStartPresenter();

        if (needFullscreen) {
            fullscreenSwitch(ON);
        }
    }

    @Override
    protected void onSuspendPresenter() {
        super.onSuspendPresenter();
        isVideoShow = false;
    }

    /**
     * On a phone turned to landscape, video goes fullscreen unless the reload screen is up; the
     * surface is resized only once a video size is known.
     */
    @Override
    protected void onConfigurationChangePresenter() {
        Log.d(TAG, "onConfigurationChangePresenter");
        presenter.onConfigurationChange();

        if (!ControllerApp.isTablet() && ControllerApp.isLandscape() && !isFullscreen() && !visibleReload) {
            fullscreenSwitch(ON);
        }

        if (videoWidth != 0 && videoHeight != 0) {
            ToolsThreads.main(this::updateSurfaceSize);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        toolsPermissions.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A cached snapshot stays visible during loading, and the control bar is hidden unless a
     * recording is in progress.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        visibleProgressBar = true;
        visibleReload = false;

        if (snapshotBitmap == null) {
            visibleSnapshot = View.INVISIBLE;
        } else {
            visibleSnapshot = View.VISIBLE;
        }
        // Reads the widget's own visibility rather than visibleRecordAudioTextViewTimer; both are
        // set together in setVisibleStateBaseResource.
        if (sendAudioRecordTimerTextView.getVisibility() != View.VISIBLE) {
            visibleControlbar = View.GONE;
        }
        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;

        setVisibleStateBaseResource();
    }

    /**
     * The flag is cleared after hideLoadingNow, so the show and hide control methods work again.
     */
    @Override
    public void hideLoading() {
        hideLoadingNow();
        visibleProgressBar = false;
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the presenter always gets
     * CANCEL or RETRY.
     */
    @Override
    public void showResendAudioDialog(Exception e) {
        new MaterialDialog(getActivity())
                .setTitle(R.string.resend_audio_dialog_message)
                .setText(ExceptionTextMapper.exceptionToMessage(getActivity(), e))
                .setOnCancel(R.string.send_audio_dialog_no_button, dialogInterface -> {
                    presenter.onResendAudioButtonClicked(CANCEL);
                })
                .setOnOk(R.string.resend_audio_dialog_yes_button, dialogInterface -> {
                    presenter.onResendAudioButtonClicked(RETRY);
                })
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    @Override
    public void showAudioSendInProcess() {
        // Shows only the progress indicator and hides every playback control while the audio
        // upload runs.
        showLoadingOnly();
        visibleControlbar = View.GONE;
        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;

        setVisibleStateBaseResource();
    }

    @Override
    public void hideAudioSendInProcess() {
        hideLoading();
    }

    /**
     * Stops treating video as shown, leaves fullscreen, cancels a pending auto-hide and drops the
     * cached snapshot, so the next loading screen starts without one.
     */
    @Override
    public void showReload() {
        super.showReload();
        isVideoShow = false;
        fullscreenSwitch(OFF);
        hideControlBarHandler.removeCallbacks(hideControlBarRunnable);
        visibleReload = true;

        visibleSnapshot = View.INVISIBLE;
        snapshotBitmap = null;

        if (sendAudioRecordTimerTextView.getVisibility() != View.VISIBLE) {
            visibleControlbar = View.INVISIBLE;
        }

        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;

        setVisibleStateBaseResource();
    }

    /**
     * While zoomed, the control bar and pause button are hidden; the center play button stays when
     * playback is paused, so the user can still resume.
     */
    private void hidePlaybackControlsForZoom() {
        hideControlBarHandler.removeCallbacks(hideControlBarRunnable);
        visibleCenterPlayBtn = (visibleControlbarPlay == View.VISIBLE) ? View.VISIBLE : View.GONE;
        visibleCenterPauseBtn = View.GONE;
        visibleControlbar = View.GONE;
        setVisibleStateBaseResource();
    }

    /**
     * Cancels any pending auto-hide. Unless loading, it hides the bar; the center play button is
     * shown when paused, and nothing is shown when playing.
     */
    private void hideControlBarAndCenterButton() {
        hideControlBarHandler.removeCallbacks(hideControlBarRunnable);
        if (!visibleProgressBar) {
            if (visibleControlbarPlay == View.VISIBLE) {
                visibleCenterPlayBtn = View.VISIBLE;
                visibleCenterPauseBtn = View.GONE;
            } else {
                visibleCenterPlayBtn = View.GONE;
                visibleCenterPauseBtn = View.GONE;
            }
            visibleControlbar = View.GONE;
            setVisibleStateBaseResource();
        }
    }

    /**
     * Each call restarts the three second countdown. When playing, the center pause button is
     * shown with the bar; otherwise the center buttons keep their state.
     */
    private void showControlBarAndCenterButton() {
        hideControlBarHandler.removeCallbacks(hideControlBarRunnable);
        hideControlBarHandler.postDelayed(hideControlBarRunnable, SHOW_CONTROL_TIMEOUT);
        if (!visibleProgressBar) {
            visibleControlbar = View.VISIBLE;

            if (visibleControlbarPause == View.VISIBLE) {
                visibleCenterPlayBtn = View.GONE;
                visibleCenterPauseBtn = View.VISIBLE;
            }

            setVisibleStateBaseResource();
        }
    }

    /**
     * Zoom and pan state saved when a finger lifts after scaling, and re-applied by
     * updateSurfaceSize after each surface resize.
     */
    private Parcelable surfaceState;
    private final View.OnTouchListener playbackOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch unhandled until live video is shown and no snapshot
            // covers it.
            if (!isVideoShow || (visibleSnapshot == View.VISIBLE)) {
                return false;
            }

            if ((motionEvent.getActionMasked() == MotionEvent.ACTION_UP)
                    || (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                if (layoutZoom.wasScaled()) {
                    surfaceState = layoutZoom.saveState();
                }
            }

            // A single-finger ACTION_DOWN while unzoomed toggles the controls: a tap with the bar
            // visible hides it, and one with it hidden shows it for three seconds. Second fingers,
            // moves and any touch while zoomed go to layoutZoom instead.
            if ((motionEvent.getPointerCount() == 1)
                    && (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)
                    && !layoutZoom.wasScaled()) {
                if (isVideoShow) {
                    if (visibleControlbar == View.VISIBLE) {
                        hideControlBarAndCenterButton();
                    } else {
                        showControlBarAndCenterButton();
                    }
                }
            } else {
                layoutZoom.onTouch(motionEvent);

                // Scaling hides the controls. Otherwise the center play button is shown again
                // while paused, for example after zooming back out.
                if (layoutZoom.wasScaled()) {
                    hidePlaybackControlsForZoom();
                } else {
                    if (visibleControlbarPlay == View.VISIBLE && isVideoShow) {
                        visibleCenterPlayBtn = View.VISIBLE;
                        setVisibleStateBaseResource();
                    }
                }
            }

            return true;
        }
    };

    /**
     * Clears loading, reload, snapshot and control bar together, leaving the stream area bare.
     */
    @Override
    public void hidePlaybackViews() {
        hideLoading();
        hideReload();
        visibleSnapshot = View.INVISIBLE;
        visibleControlbar = View.INVISIBLE;

        setVisibleStateBaseResource();
    }

    @Override
    public void makeRecordAudioPanelVisible() {
        visibleRecordAudioContainer = View.VISIBLE;
        setVisibleStateBaseResource();
    }

    @Override
    public void showSendAudioDialog() {
        // The recording timer is set to GONE on the next line, so the posted runnable hides the
        // controls when it fires.
        hideControlBarHandler.postDelayed(hideControlBarRunnable, SHOW_CONTROL_TIMEOUT);

        visibleRecordAudioTextViewTimer = View.GONE;
        visibleSendAudioInfoBtn = View.VISIBLE;

        setVisibleStateBaseResource();

        new MaterialDialog(getActivity())
                .setText(R.string.send_audio_dialog_message)
                .setOnCancel(R.string.send_audio_dialog_no_button, dialogInterface -> {
                    // Both buttons re-apply showReload if the reload screen was up, since this
                    // method changed the visibility fields.
                    if (visibleReload) {
                        showReload();
                    }
                })
                .setOnOk(R.string.send_audio_dialog_yes_button, dialogInterface -> {
                    if (visibleReload) {
                        showReload();
                    }
                    presenter.onSendAudioDialogButtonClicked();
                })
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    @Override
    public void startRecordTimer() {
        visibleSendAudioInfoBtn = View.GONE;
        visibleRecordAudioTextViewTimer = View.VISIBLE;

        setVisibleStateBaseResource();

        // Recording lasts 16 seconds, and the label updates every 500 ms. The cast applies before
        // the division, so diffSeconds is whole seconds left: at 1499 ms it is 1, at 999 ms it is
        // 0, and then the timer stops and the presenter is told the recording finished.
        final long endTime = System.currentTimeMillis() + 16000L;
        final long period = 500L;
        recordAudioSubscription = ToolsThreads.timerMain(period, subscription -> {
            if (subscription.isSubscribed()) {
                sendAudioRecordTimerTextView.setText(ToolsText.toTimeNoZeroMinutes(endTime - System.currentTimeMillis()));
                int diffSeconds = (int) (endTime - System.currentTimeMillis()) / 1000;
                if (diffSeconds == 0) {
                    subscription.unsubscribe();
                    presenter.onAudioRecordTimerFinished();
                }
            }
        });
    }

    /**
     * Cancels the countdown if one was started and brings back the info button in place of the
     * timer text.
     */
    @Override
    public void stopRecordTimer() {
        if (recordAudioSubscription != null) {
            recordAudioSubscription.unsubscribe();
        }

        sendAudioRecordTimerTextView.setText("");
        visibleSendAudioInfoBtn = View.VISIBLE;
        visibleRecordAudioTextViewTimer = View.GONE;

        setVisibleStateBaseResource();
    }

    @Override
    public void showSendAudioInfoDialog() {
        showMessage(R.string.send_audio_info);
    }

    /**
     * Ignored once video is showing or when the entity has no source. The file is decoded at the
     * image view's current size. On IOException the trace is only printed, and the snapshot
     * container stays visible with the previous image.
     */
    @Override
    public void showSnapshot(SnapshotEntity entity) {
        if (entity != null && entity.getSource() != null && !isVideoShow) {
            try {
                hideReload();
                visibleSnapshot = View.VISIBLE;
                visibleControlbar = View.INVISIBLE;

                setVisibleStateBaseResource();

                snapshotBitmap = ToolsImage.createBitmapFromFile(entity.getSource(), snapshotView.getWidth(), snapshotView.getHeight());
                snapshotView.setImageBitmap(snapshotBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches from snapshot to live video. The size is stored before updateSurfaceSize reads it,
     * and the controls appear with a three second auto-hide.
     */
    @Override
    public void showVideo(int videoWidth, int videoHeight) {
        isVideoShow = true;
        hideLoading();
        hideReload();

        snapshotBitmap = null;
        snapshotView.setImageBitmap(null);
        visibleSnapshot = View.INVISIBLE;
        visibleControlbar = View.VISIBLE;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        updateSurfaceSize();
        setVisibleStateBaseResource();
        hideControlBarHandler.postDelayed(hideControlBarRunnable, SHOW_CONTROL_TIMEOUT);
    }

    private ViewSurfaceContainer surfaceContainer;

    /**
     * Fits the surface to the video aspect for the current fullscreen state, then re-applies any
     * saved zoom so a resize does not lose it.
     */
    private void updateSurfaceSize() {
        SurfaceSizeAdapter.setSizeFromVideo((AppCompatActivity) getActivity(), surfaceContainer, surfaceView,
                isFullscreen(), videoWidth, videoHeight);

        if (surfaceState != null) {
            layoutZoom.restoreState(surfaceState);
        }
    }

    @Override
    public Surface getSurfaceView() {
        // The presenter renders video into this Surface; it is valid only after the holder
        // callback has reported creation.
        return surfaceView.getHolder().getSurface();
    }

    /**
     * PLAY means the play buttons are shown and the pause buttons hidden. Any value other than
     * PLAY or PAUSE changes no field but still re-applies them.
     */
    @Override
    public void centerButtonSwitch(int play_or_pause) {
        if (play_or_pause == PLAY) {
            visibleCenterPlayBtn = View.VISIBLE;
            visibleControlbarPlay = View.VISIBLE;
            visibleCenterPauseBtn = View.GONE;
            visibleControlbarPause = View.GONE;
        } else if (play_or_pause == PAUSE) {
            visibleCenterPlayBtn = View.GONE;
            visibleControlbarPlay = View.INVISIBLE;
            visibleCenterPauseBtn = View.VISIBLE;
            visibleControlbarPause = View.VISIBLE;
        }

        setVisibleStateBaseResource();
    }

    @Override
    public void showDebugStreamType(SourceEntity.Type type, float mediaTime) {
    }

    /**
     * Same as centerButtonSwitch, except that it hides buttons with INVISIBLE instead of GONE, so
     * the hidden button keeps its layout space.
     */
    @Override
    public void controlbarButtonSwitch(int play_or_pause) {
        if (play_or_pause == PLAY) {
            visibleControlbarPlay = View.VISIBLE;
            visibleCenterPlayBtn = View.VISIBLE;
            visibleControlbarPause = View.INVISIBLE;
            visibleCenterPauseBtn = View.INVISIBLE;
        } else if (play_or_pause == PAUSE) {
            visibleControlbarPlay = View.INVISIBLE;
            visibleCenterPlayBtn = View.INVISIBLE;
            visibleControlbarPause = View.VISIBLE;
            visibleCenterPauseBtn = View.VISIBLE;
        }
        setVisibleStateBaseResource();
    }

    @Override
    public void fullscreenSwitch(int off_or_on) {
        // The fullscreen-off button is shown only while in fullscreen, and the fullscreen-on
        // button only outside it.
        if (off_or_on == OFF) {
            setFullscreen(false, false);
            visibleFullscreenOff = View.INVISIBLE;
            visibleFullscreenOn = View.VISIBLE;
        } else if (off_or_on == ON) {
            setFullscreen(true, true);
            visibleFullscreenOff = View.VISIBLE;
            visibleFullscreenOn = View.INVISIBLE;
        }

        // The surface is resized through ToolsThreads.main after the fullscreen change, so it uses
        // the new size.
        ToolsThreads.main(this::updateSurfaceSize);
        setVisibleStateBaseResource();
    }

    @Override
    public boolean hasRecordAudioPermission() {
        return toolsPermissions.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * If granted, the presenter continues the recording flow; if denied, only a message is shown.
     */
    @Override
    public void requestRecordAudioPermission() {
        toolsPermissions.requestPermission(this, Manifest.permission.RECORD_AUDIO, () -> {
            presenter.onRecordAudioPermissionGranted();
        }, () -> {
            showMessage(R.string.error_denied_permission_record_audio);
        });
    }

    /**
     * The only place the visibility fields reach the widgets. It uses the widget references
     * assigned in onViewCreated, so it relies on that method having run.
     */
    private void setVisibleStateBaseResource() {
        snapshot.setVisibility(visibleSnapshot);
        layoutZoom.setVisibility(isVideoShow ? View.VISIBLE : View.INVISIBLE);
        centerPlayBtn.setVisibility(visibleCenterPlayBtn);
        centerPauseBtn.setVisibility(visibleCenterPauseBtn);
        controlbar.setVisibility(visibleControlbar);
        controlbarFullscreenOff.setVisibility(visibleFullscreenOff);
        controlbarFullscreenOn.setVisibility(visibleFullscreenOn);
        recordAudioContainer.setVisibility(visibleRecordAudioContainer);
        sendAudioInfoBtn.setVisibility(visibleSendAudioInfoBtn);
        sendAudioRecordTimerTextView.setVisibility(visibleRecordAudioTextViewTimer);
        controlbarPlay.setVisibility(visibleControlbarPlay);
        controlbarPause.setVisibility(visibleControlbarPause);
    }
}

/*
 * Shows live video from the current camera on a PlaybackView, showing repeatedly fetched snapshots
 * until the first video frame renders. The constructor configures a BewardMediaPlayer and starts
 * snapshot loading. onCreate requests the stream address and binds the surface, and the monitoring
 * callback then hands that address to the player and starts it. The view's lifecycle hooks pause,
 * stop, replay and finally release the player and every use-case subscription, while the callbacks
 * and player listeners share flags such as isBmpUrlSetted, isBmpPaused, snapshotLoaded and
 * connectionTime. The presenter also records 8 kHz mono 16-bit voice clips, wraps them as WAV and
 * sends them to the camera once it reports audio output support.
 */
package presentation.gui.online;

import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.util.Log;
import android.view.OrientationEventListener;

import com.nortetia.data.exception.ForbiddenException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.TimeOutConnectionServerException;
import com.nortetia.devsupport.app.SupAndroid;
import com.nortetia.devsupport.tools.audio.AudioRecorder;
import com.nortetia.devsupport.tools.audio.RawPcmRecorder;
import com.nortetia.devsupport.tools.audio.WavFileBuilder;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.CameraSupportFunctionsEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.BalanceLessThenZeroOutOfRange;
import com.nortetia.domain.exception.OutOfRangeMaxConnectionsLimitTariffException;
import com.nortetia.domain.usecases.cameras.GetCameraSupportFunctionsUseCase;
import com.nortetia.domain.usecases.cameras.GetSnapshotStreamCameraUseCase;
import com.nortetia.domain.usecases.cameras.MonitoringSourceStreamCameraUseCase;
import com.nortetia.domain.usecases.cameras.SendAudioToCameraUseCase;

import presentation.controllers.ControllerCamera;
import presentation.controllers.ControllerProfile;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.presenters.PlaybackPresenter;
import presentation.views.PlaybackView;

import ru.beward.bewardmediaplayer.BewardMediaPlayer;

/**
 * All use cases and the player deliver results through the final callback fields below, so every
 * callback reads and writes the same presenter fields; onDestroy nulls view and the collaborators,
 * so it must be the last lifecycle call.
 */
public class PlaybackPresenterImpl extends BasePresenterImpl<PlaybackView> implements PlaybackPresenter {

    static final String TAG = "PlaybackPresenter";
    /**
     * True once the player has a stream address; onStart and onResume only call play() when it is
     * set, so they do nothing before the first address arrives or after a reload clears it.
     */
    private boolean isBmpUrlSetted;
    /**
     * Records a pause chosen through the center or control bar button, so lifecycle resumes keep
     * the video paused; the first rendered frame clears it again.
     */
    private boolean isBmpPaused;
    private CameraModel camera;
    private CameraModelMapper cameraModelMapper;
    private GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase;
    private MonitoringSourceStreamCameraUseCase monitoringSourceStreamCameraUseCase;
    private GetCameraSupportFunctionsUseCase getCameraSupportFunctionsUseCase;
    private SendAudioToCameraUseCase sendAudioToCameraUseCase;

    /**
     * Set the first time a snapshot reaches a live view and never reset here, so
     * stopLoadingSnapshots only cancels the snapshot subscription once at least one snapshot has
     * been shown.
     */
    private Boolean snapshotLoaded = false;
    /**
     * Counts consecutive snapshot errors; the snapshot error handler stops loading on the second
     * one, and both that handler and the first rendered frame reset it to zero.
     */
    private byte snapshotsErrorCount = 0;

    private BewardMediaPlayer bewardMediaPlayer;
    /**
     * Stream type from the latest monitoring result, shown as debug info with the connection time;
     * set to null when monitoring fails.
     */
    private SourceEntity.Type streamType;
    /**
     * Wall-clock start of the current connection attempt in milliseconds, or 0 when nothing is
     * being timed; the first rendered frame reports the difference in seconds, e.g. a 2500 ms gap
     * is shown as 2.5.
     */
    private long connectionTime = 0;

    /**
     * Created lazily on the first record request, so onDestroy and stopRecording check it for
     * null.
     */
    private AudioRecorder rawPcmRecorder;
    private WavFileBuilder wavFileBuilder;
    /**
     * Latest recorded clip as a complete WAV byte array; kept after a failed send so a retry can
     * resend it, and cleared on success or cancel.
     */
    private byte[] audioRecord;

    private boolean isFullscreen;
    private OrientationEventListener orientationListener;

    /**
     * Guards against asking for the camera's support functions more than once per presenter, since
     * every monitoring result would otherwise repeat the request.
     */
    private boolean isCameraSupportedFuncReceived;


    public PlaybackPresenterImpl(
            MonitoringSourceStreamCameraUseCase monitoringSourceStreamCameraUseCase,
            GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase,
            GetCameraSupportFunctionsUseCase getCameraSupportFunctionsUseCase,
            SendAudioToCameraUseCase sendAudioToCameraUseCase,
            PlaybackView view) {
        // initPlayer reads view.getUserAgent(), so the view must be stored by super(view) before
        // initPlayer runs.
        super(view);

        // The camera is taken from ControllerCamera at construction time, so the presenter keeps
        // using that camera even if the controller's selection changes later.
        this.camera = ControllerCamera.getCamera();

        Log.d(TAG, "PlaybackPresenter construct, camera: " + camera.getName());

        this.getSnapshotStreamCameraUseCase = getSnapshotStreamCameraUseCase;
        this.monitoringSourceStreamCameraUseCase = monitoringSourceStreamCameraUseCase;
        this.getCameraSupportFunctionsUseCase = getCameraSupportFunctionsUseCase;
        this.sendAudioToCameraUseCase = sendAudioToCameraUseCase;
        this.cameraModelMapper = new CameraModelMapper();
        this.wavFileBuilder = new WavFileBuilder();

        initPlayer();
    }

    /**
     * Starts snapshot loading first so the user sees a still image while the stream address is
     * still unknown, then creates and configures the player without giving it a URL or surface;
     * onCreate supplies the surface.
     */
    private void initPlayer() {
        Log.d(TAG, "DE_V_ICE Загружаем скриншот и получаем видеопоток");

        getSnapshotStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), getSnapshotStreamCameraUseCaseCallback);

        // init beward media player
        bewardMediaPlayer = new BewardMediaPlayer();

        bewardMediaPlayer.setPrimaryProtocol(201);
        bewardMediaPlayer.setBufferLength(1000);

        // listeners
        bewardMediaPlayer.setOnInfoListener(bmpOnInfoListener);
        bewardMediaPlayer.setOnErrorListener(bmpOnErrorListener);

        // timeouts
        bewardMediaPlayer.setConnectTimeout(20000);
        bewardMediaPlayer.setReciveTimeout(30000);

        bewardMediaPlayer.setUserAgent(view.getUserAgent());
    }

    @Override
    public void onCreate() {
        // The address request is asynchronous; its onComplete callback calls setUrl and play, and
        // the surface set on the next lines is in place before then as long as the callback does
        // not run synchronously.
        getCameraStreamUrl();
        Log.d(TAG, "onCreate");

        // set surface
        bewardMediaPlayer.setSurface(view.getSurfaceView());

        // OrientationEventListener reports degrees from 0 to 359, so this branch runs only when
        // the reading is exactly 1 and the user has not chosen fullscreen, in which case the
        // windowed layout is forced.
        orientationListener = new OrientationEventListener(SupAndroid.appContext, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (1 == orientation) {
                    if (!isFullscreen) view.fullscreenSwitch(PlaybackView.OFF);
                }
            }
        };

        // On devices without an orientation sensor the listener stays disabled and only the
        // fullscreen button changes the layout.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    private void getCameraStreamUrl() {
        monitoringSourceStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), monitoringSourceStreamCameraUseCaseCallback);
    }

    /**
     * Final teardown: recording and subscriptions end while the collaborators are still non-null,
     * then the player is released and every reference is dropped, so no other presenter method may
     * run after this.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopRecording();
        view.stopRecordTimer();

        // отписываемся от записи голосовых сообщений
        if(rawPcmRecorder != null) {
            rawPcmRecorder.release();
        }

        monitoringSourceStreamCameraUseCase.unsubscribe();
        getSnapshotStreamCameraUseCase.unsubscribe();
        getCameraSupportFunctionsUseCase.unsubscribe();
        sendAudioToCameraUseCase.unsubscribe();

        bewardMediaPlayer.release();

        orientationListener.disable();
        orientationListener = null;

        view = null;

        camera = null;

        audioRecord = null;

        getSnapshotStreamCameraUseCase = null;
        monitoringSourceStreamCameraUseCase = null;
        getCameraSupportFunctionsUseCase = null;
        sendAudioToCameraUseCase = null;
        cameraModelMapper = null;
        bewardMediaPlayer = null;
    }

    /**
     * Unlike onSuspend, this stops the player and cancels the address subscription; the address
     * already given to the player is kept, so onStart can replay it without a new request.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        stopRecording();
        view.stopRecordTimer();
        // Only cancels snapshots if one was already shown; otherwise the snapshot subscription
        // keeps running until a later stop point.
        stopLoadingSnapshots();
        monitoringSourceStreamCameraUseCase.unsubscribe();
        bewardMediaPlayer.stop();
        // Zero marks that no connection is being timed, so a late first-frame event reports no
        // elapsed time.
        connectionTime = 0;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        Log.d(TAG, "DE_V_ICE Загружаем скриншот и возобновляем видеопоток");

        // Snapshots are restarted on every start so a still image covers the gap until the
        // replayed stream renders its first frame.
        getSnapshotStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), getSnapshotStreamCameraUseCaseCallback);

        // start playing
        if (isBmpUrlSetted && !isBmpPaused) {
            // The loading indicator stays until the first rendered frame calls view.showVideo.
            view.showLoading();
            bewardMediaPlayer.play();
            connectionTime = System.currentTimeMillis();
        }
    }

    /**
     * Pauses rather than stops, keeping the stream address and the flags, so onResume can continue
     * with a plain play().
     */
    @Override
    public void onSuspend() {
        Log.d(TAG, "onSuspend");
        bewardMediaPlayer.pause();
        connectionTime = 0;
        stopRecording();
        view.stopRecordTimer();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Same guard as onStart: no URL yet, or a user-chosen pause, means the player is left as
        // it is.
        if (isBmpUrlSetted && !isBmpPaused) {
            bewardMediaPlayer.play();
            connectionTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onConfigurationChange() {
        Log.d(TAG, "onConfigurationChange");
    }

    @Override
    public void onReloadClicked() {
        Log.d(TAG, "onReloadClicked");
        // The old stream is stopped here, since the new URL is then set without a stop. Clearing
        // the flag holds back play() in onStart and onResume until the new URL arrives.
        bewardMediaPlayer.stop();
        isBmpUrlSetted = false;
        getCameraStreamUrl();
    }


    /**
     * Only stores the new state after switching the view; isFullscreen is what the orientation
     * listener checks before forcing the windowed layout.
     */
    @Override
    public void onFullscreenButtonClicked(int button) {
        Log.d(TAG, "onFullscreenButtonClicked, button=" + button);

        // 0 - windowed, 1 - fullscreen
        if (button == PlaybackView.OFF) {
            view.fullscreenSwitch(PlaybackView.OFF);
            isFullscreen = false;
        } else if (button == PlaybackView.ON) {
            view.fullscreenSwitch(PlaybackView.ON);
            isFullscreen = true;
        }
    }

    /**
     * Mirrors onControlbarButtonClicked with the center button; both update isBmpPaused so
     * lifecycle resumes respect the user's choice.
     */
    @Override
    public void onCenterButtonClicked(int button) {
        Log.d(TAG, "onCenterButtonClicked, button=" + button);
        // 1 - paused, 2 - playing
        if (button == PlaybackView.PLAY) {
            view.centerButtonSwitch(PlaybackView.PAUSE);
            bewardMediaPlayer.play();
            isBmpPaused = false;
        } else if (button == PlaybackView.PAUSE) {
            view.centerButtonSwitch(PlaybackView.PLAY);
            bewardMediaPlayer.pause();
            isBmpPaused = true;
        }
    }

    @Override
    public void onControlbarButtonClicked(int button) {
        Log.d(TAG, "onControlbarButtonClicked, button=" + button);
        // 1 - paused, 2 - playing
        if (button == PlaybackView.PLAY) {
            view.controlbarButtonSwitch(PlaybackView.PAUSE);
            bewardMediaPlayer.play();
            isBmpPaused = false;
        } else if (button == PlaybackView.PAUSE) {
            view.controlbarButtonSwitch(PlaybackView.PLAY);
            bewardMediaPlayer.pause();
            isBmpPaused = true;
        }
    }

    /**
     * The surface is rebound each time the view recreates it, since the player keeps drawing to
     * the surface it was last given.
     */
    @Override
    public void onSurfaceReCreated() {
        Log.d(TAG, "onSurfaceReCreated");
        bewardMediaPlayer.setSurface(view.getSurfaceView());
    }

    /**
     * Recording starts only with permission; otherwise the view asks for it and
     * onRecordAudioPermissionGranted continues the same path.
     */
    @Override
    public void onRecordAudioButtonClicked() {
        if(view.hasRecordAudioPermission()) {
            startRecordingAudio();
        } else {
            view.requestRecordAudioPermission();
        }
    }

    @Override
    public void onRecordAudioPermissionGranted() {
        startRecordingAudio();
    }

    /**
     * Acts as a toggle: a second press while recording stops it, stops the timer and offers the
     * send dialog; a press while idle starts the timer and a new recording.
     */
    private void startRecordingAudio() {
        if(rawPcmRecorder == null) initRecorder();
        if(rawPcmRecorder.isRecord()) {
            stopRecording();
            view.stopRecordTimer();
            view.showSendAudioDialog();
        }
        else {
            view.startRecordTimer();
            // The callback gets the raw samples; the header below matches initRecorder's settings,
            // 8000 Hz, one channel, 16 bits, with WAV format 1 (PCM) and a 16-byte fmt chunk as
            // PCM requires.
            rawPcmRecorder.record(byte.class, bytes -> {
                wavFileBuilder
                        .setSampleRate(RawPcmRecorder.SAMPLE_RATE_8000)
                        .setAudioFormat(1)
                        .setBitsPerSample(16)
                        .setNumChannels(1)
                        .setSubChunk1Size(16);
                // Each delivered buffer replaces the previous clip, so audioRecord always holds
                // the most recent recording only.
                audioRecord = wavFileBuilder.build((byte[])bytes);
            });
        }
    }

    /**
     * Mono 16-bit PCM at 8000 Hz, matching the WAV header fields set in startRecordingAudio.
     */
    private void initRecorder() {
        rawPcmRecorder = new RawPcmRecorder(RawPcmRecorder.SAMPLE_RATE_8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    public void onSendAudioInfoButtonClicked() {
        view.showSendAudioInfoDialog();
    }

    @Override
    public void onSendAudioDialogButtonClicked() {
        sendRecordedAudioToCamera();
    }

    /**
     * The record timer ending stops capture the same way stopRecording does and then offers to
     * send whatever clip audioRecord holds.
     */
    @Override
    public void onAudioRecordTimerFinished() {
        rawPcmRecorder.cancelRecording();
        view.showSendAudioDialog();
    }

    /**
     * On cancel the clip is dropped, so a later send dialog with no new recording sends nothing.
     */
    @Override
    public void onResendAudioButtonClicked(int button) {
        // 3 - resend, 4 - cancel
        if(button == PlaybackView.RETRY)
            sendRecordedAudioToCamera();
        else if(button == PlaybackView.CANCEL)
            audioRecord = null;
    }

    @Override
    public void stopRecording() {
        if(rawPcmRecorder != null) rawPcmRecorder.cancelRecording();
    }

    /**
     * Callers use this at every point where the stream takes over or loading must end; the early
     * return leaves snapshot loading running until one snapshot has been shown.
     */
    private void stopLoadingSnapshots() {
        if(!snapshotLoaded) return;

        if (getSnapshotStreamCameraUseCase != null)
            getSnapshotStreamCameraUseCase.unsubscribe();
    }

    private void stopMonitoringSourceStream() {
        if (monitoringSourceStreamCameraUseCase != null)
            monitoringSourceStreamCameraUseCase.unsubscribe();
    }

    /**
     * Sends only a non-empty clip; with no recording, or after it was cleared by a successful send
     * or cancel, the request is skipped and no callback fires.
     */
    private void sendRecordedAudioToCamera() {
        if (audioRecord != null && audioRecord.length > 0) {
            sendAudioToCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), audioRecord, sendAudioToCameraUseCaseCallback);
        }
    }

    /* BeginListeners */
    private final MonitoringSourceStreamCameraUseCase.Callback monitoringSourceStreamCameraUseCaseCallback = new MonitoringSourceStreamCameraUseCase.Callback() {

        // Timing starts when the address request starts, so the debug time on first frame covers
        // both address lookup and stream connection.
        @Override
        public void onStart() {
            connectionTime = System.currentTimeMillis();
            if (view != null) {
                view.showLoading();
            }
        }

        // Handles a single stream address: reports lookup time, fetches support functions once if
        // the profile may send audio, ends snapshot loading and switches the player to the new
        // URL.
        @Override
        public void onComplete(SourceEntity source) {

            streamType = source.getType();

            // Shows seconds since the request began, e.g. a request started 800 ms earlier is
            // shown as 0.8.
            view.showDebugStreamType(source.getType(), (float)(System.currentTimeMillis() - connectionTime) / 1000);

            // get camera support functions data
            if(!isCameraSupportedFuncReceived && ControllerProfile.getProfile().getSendAudioToDevicePermission()) {
                getCameraSupportFunctionsUseCase.execute(cameraModelMapper.transformCameraModel(camera), getCameraSupportFunctionsUseCaseCallback);
            }

            // begin real stream playback
            stopLoadingSnapshots();

            // A URL already given to the player must be stopped before the new one is set.
            // onReloadClicked stops the player itself and clears the flag, so this stop is skipped.
            if (isBmpUrlSetted)
                bewardMediaPlayer.stop();

            // setUrl and play run even when snapshots are still loading; the first rendered frame
            // stops them again.
            bewardMediaPlayer.setUrl(source.getUrl());

            isBmpUrlSetted = true;

            bewardMediaPlayer.play();
        }

        // Handles a result with both a source and a separate stream: the player always switches to
        // the stream's URL, and snapshot loading is restarted so a still image shows during the
        // switch.
        @Override
        public void onComplete(SourceEntity source, SourceEntity stream) {

            // begin real stream playback
            view.showLoading();
            // Reset so the debug line below reports zero, then set again after play() so the
            // first-frame time measures only the new connection.
            connectionTime = 0;

            streamType = stream.getType();

            view.showDebugStreamType(streamType, connectionTime);

            stopLoadingSnapshots();

            // Restarting snapshots here matters because stopLoadingSnapshots just cancelled them
            // when one had been shown.
            getSnapshotStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), getSnapshotStreamCameraUseCaseCallback);

            // Stopped unconditionally, unlike the single-source case, before the new URL is set.
            bewardMediaPlayer.stop();

            bewardMediaPlayer.setUrl(stream.getUrl());

            isBmpUrlSetted = true;

            bewardMediaPlayer.play();

            connectionTime = System.currentTimeMillis();
        }

        // Every failure clears timing and stream type, ends snapshots and stops the player; the
        // exception type then decides how far the view is torn down.
        @Override
        public void onError(Exception ex) {

            Log.d(TAG, "MonitoringSourceStreamCameraUseCase onError() exception: " + ex.getClass().getSimpleName());
            connectionTime = 0;
            streamType = null;
            view.showDebugStreamType(streamType, connectionTime);
            stopLoadingSnapshots();

            bewardMediaPlayer.stop();

            // Authorization failure hides the playback views without offering reload, as retrying
            // would fail the same way.
            if (ex instanceof NotAuthorizedAccessException) {
                stopRecording();
                view.stopRecordTimer();
                view.hidePlaybackViews();
                view.showError(ex);

            } else if(ex instanceof BalanceLessThenZeroFailException
                    || ex instanceof BalanceLessThenZeroOutOfRange
                    || ex instanceof OutOfRangeMaxConnectionsLimitTariffException) {
                // Balance or connection-limit failures hide playback but offer reload, so the user
                // can retry once the limit allows.
                stopRecording();
                view.stopRecordTimer();
                view.hidePlaybackViews();
                view.showError(ex);
                view.showReload();
            } else {
                // Other failures leave the playback views in place and only swap the loading
                // indicator for the reload option.
                view.hideLoading();
                view.showReload();
                view.showError(ex);
            }
        }
    };

    private final GetSnapshotStreamCameraUseCase.Callback getSnapshotStreamCameraUseCaseCallback = new GetSnapshotStreamCameraUseCase.Callback() {

        @Override
        public void onStart(CameraEntity camera) {

        }

        // Snapshots arriving after onDestroy are not shown and do not set snapshotLoaded.
        @Override
        public int onComplete(CameraEntity camera, SnapshotEntity snapshot) {
            Log.d(TAG, "GetSnapshotStreamCameraUseCase onComplete " + camera.toString() + "_" + snapshot.toString());

            if (view != null) {
                view.showSnapshot(snapshot);
                snapshotLoaded = true;
                Log.d(TAG, "DE_V_ICE Скриншот загружен!");
            }

            // 1 - continue loading snapshots, 0 - stop
            return 1;
        }

        @Override
        public void onLastSnapshot(CameraEntity camera, SnapshotEntity snapshot) {

        }

        // Follows the same return convention as onComplete: 1 keeps snapshots coming, 0 ends them.
        @Override
        public int onError(CameraEntity camera, Exception ex) {

            Log.d(TAG, "GetSnapshotStreamCameraUseCase onError() exception: " + ex.getClass().getSimpleName());
            snapshotsErrorCount++;

            // Checked first, so a second error of any type, or a timeout at any point, only ends
            // snapshot loading: e.g. a generic error gives count 1 and returns 1, and the next
            // error gives count 2 and returns 0 here.
            if (snapshotsErrorCount > 1 || ex instanceof TimeOutConnectionServerException) {
                // если было более одной ошибки или таймаут - прекращаем загрузку скриншотов

                stopLoadingSnapshots();
                snapshotsErrorCount = 0;
                return 0;

            } else if(ex instanceof BalanceLessThenZeroFailException
                    || ex instanceof BalanceLessThenZeroOutOfRange
                    || ex instanceof OutOfRangeMaxConnectionsLimitTariffException) {
                // При достижении лимита по тарифу
                // останавливаем стрим и показываем кнопку Перезагрузка
                stopMonitoringSourceStream();
                // Tariff and balance failures tear down everything the stream uses, since the
                // stream would be refused too, but leave reload available.
                snapshotsErrorCount = 0;
                stopLoadingSnapshots();

                bewardMediaPlayer.stop();

                stopRecording();
                view.stopRecordTimer();
                view.hidePlaybackViews();
                view.showError(ex);
                view.showReload();
                return 0;

            } else if (ex instanceof NotAuthorizedAccessException) {
                // рвем соединения при ошибке авторизации
                stopMonitoringSourceStream();
                // Same teardown as the tariff case, but without reload, matching the monitoring
                // error handler for authorization failures.
                snapshotsErrorCount = 0;
                stopLoadingSnapshots();

                bewardMediaPlayer.stop();

                stopRecording();
                view.stopRecordTimer();
                view.hidePlaybackViews();
                view.showError(ex);
                return 0;
            }

            return 1;
        }

    };

    /**
     * Its only effect on success is revealing the record panel; errors other than authorization
     * never stop playback.
     */
    private final GetCameraSupportFunctionsUseCase.Callback getCameraSupportFunctionsUseCaseCallback = new GetCameraSupportFunctionsUseCase.Callback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(CameraEntity camera, CameraSupportFunctionsEntity cameraSupportFunctions) {

            // Also checked here so a second, late result cannot re-run the visibility check.
            if(!isCameraSupportedFuncReceived) {
                isCameraSupportedFuncReceived = true;

                // The record panel appears only when the camera reports audio output support, so
                // recording is unreachable from the view for other cameras.
                if (cameraSupportFunctions.getIsOutAudio()) view.makeRecordAudioPanelVisible();
            }
        }

        @Override
        public void onError(Exception ex) {

            Log.d(TAG, "GetCameraSupportFunctionsUseCase onError() exception: "
                    + ex.getClass().getSimpleName());

            // An authorization failure ends playback and recording like the other error handlers
            // do, while a 403 is ignored so video keeps playing without the audio panel.
            if (ex instanceof NotAuthorizedAccessException) {
                // при ошибке авторизации закрываем Камеру
                bewardMediaPlayer.stop();
                stopRecording();
                view.stopRecordTimer();
                view.hidePlaybackViews();
                view.showError(ex);
            } else if(ex instanceof ForbiddenException) {
                // не блокируем отображение видеопотока при полученной ошибке 403
            } else if(view != null) {
                view.showError(ex);
            }
        }
    };

    /**
     * Every view call checks for null since the send may finish after onDestroy.
     */
    private final SendAudioToCameraUseCase.Callback sendAudioToCameraUseCaseCallback = new SendAudioToCameraUseCase.Callback() {

        @Override
        public void onStart() {
            if(view != null) view.showAudioSendInProcess();
        }

        // Clearing the clip on success means a later send without a new recording does nothing.
        @Override
        public void onComplete() {
            audioRecord = null;
            if(view != null) view.hideAudioSendInProcess();
        }

        // The clip is kept on error so the resend dialog's RETRY can send it again; authorization
        // errors get a plain error instead, as retrying would fail the same way.
        @Override
        public void onError(Exception ex) {
            if(view != null) view.hideAudioSendInProcess();

            if(ex instanceof NotAuthorizedAccessException) {
                if(view != null) view.showError(ex);
            } else {
                if(view != null) view.showResendAudioDialog(ex);
            }
        }
    };

    private final BewardMediaPlayer.OnInfoListener bmpOnInfoListener = new BewardMediaPlayer.OnInfoListener() {

        @Override
        public void onInfo(BewardMediaPlayer bmp, int what) {

            // Only the code logged as video rendering start changes state; the others are just
            // logged.
            switch (what) {
                case 7:
                    Log.d(TAG, "MEDIA_INFO_POSITION_CHANGED");
                    break;

                case 1:
                    Log.i(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");

                    // connectionTime is 0 after a stop, suspend or monitoring error, and in that
                    // case no elapsed time is reported.
                    if(connectionTime != 0){
                        view.showDebugStreamType(streamType, (float)(System.currentTimeMillis() - connectionTime) / 1000);
                    }

                    // A working stream resets the snapshot error count, so later snapshot errors
                    // start counting from zero.
                    snapshotsErrorCount = 0;

                    stopLoadingSnapshots();

                    if (view != null) {
                        view.showVideo(bmp.getVideoWidth(), bmp.getVideoHeight());
                        view.controlbarButtonSwitch(PlaybackView.PAUSE);
                    }

                    // Rendering resumed, so the paused flag is cleared to match the control bar
                    // button just switched to PAUSE.
                    isBmpPaused = false;

                    break;

                case 4:
                    Log.i(TAG, "MEDIA_INFO_RENDERING_STOP");
                    break;

                case 3:
                    Log.i(TAG, "MEDIA_INFO_PREPARED");
                    break;

                case 5:
                    Log.i(TAG, "MEDIA_INFO_VIDEO_PARAMS_CHANGED");
                    break;
            }
        }
    };

    /**
     * Every player error ends snapshot loading first, then the error code decides between
     * requesting a new address and offering reload.
     */
    private final BewardMediaPlayer.OnErrorListener bmpOnErrorListener = (bmp, what) -> {

        stopLoadingSnapshots();

        switch (what) {
            // The codes logged as connect and disconnect errors start a new address request; its
            // onComplete stops the player and sets the new URL, so playback restarts without user
            // action.
            case 101:
                Log.e(TAG, "MEDIA_ERROR_CONNECT");
                getCameraStreamUrl();
                break;

            case 102:
                Log.e(TAG, "MEDIA_ERROR_DISCONNECT");
                getCameraStreamUrl();
                break;

            // The code logged as a system error is not retried: loading is hidden, reload is
            // offered and the code itself is shown as the message.
            case 103:
                view.hideLoading();
                view.showReload();
                view.showMessage("103");

                Log.e(TAG, "MEDIA_ERROR_SYSTEM");
                break;
        }
    };

    /* EndListeners */
}

/*
 * Plays archived or motion-detection video for the current camera through a BewardMediaPlayer and
 * keeps the view's controls, timers and error UI in step with it. onCreate and onReloadClicked
 * fetch a stream URL through one of two use cases, chosen by whether the screen was opened from a
 * notification. The URL is then handed to the player, whose info and error listeners drive the
 * rest. Shared flags such as isBmpPaused, streamEnd, seekValue and duration link the user's button
 * and seek handlers to those listeners. Lifecycle callbacks pause the player, stop it after a
 * delay, resume it, and finally release it in onDestroy.
 */
package presentation.gui.archive.playback;

import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.app.SupAndroid;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.usecases.archive.GetMotionDetectionVideoUrlUseCase;
import com.nortetia.domain.usecases.cameras.GetSourceArchiveCameraUseCase;

import java.util.concurrent.TimeUnit;

import presentation.controllers.ControllerCamera;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.helpers.CalendarCreator;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.presenters.ArchivePlaybackPresenter;
import presentation.views.ArchivePlaybackView;

import ru.beward.bewardmediaplayer.BewardMediaPlayer;

public class ArchivePlaybackPresenterImpl extends BasePresenterImpl<ArchivePlaybackView>
        implements ArchivePlaybackPresenter {

    /**
     * Value 300000, passed to ToolsThreads.main in onStop as the delay before a paused player is
     * stopped outright.
     */
    private final long STOP_PLAYER_TIMER = 1000 * 60 * 5;
    private final String TAG = "ArchivePlaybackPresentr";
    private BewardMediaPlayer bewardMediaPlayer;
    private GetSourceArchiveCameraUseCase getSourceArchiveCameraUseCase;
    private GetMotionDetectionVideoUrlUseCase getMotionDetectionVideoUrlUseCase;
    private CameraModel camera;
    private CameraModelMapper cameraModelMapper;
    /**
     * Set by the stream-end info event and cleared on rendering start; while true, the next play
     * or pause click restarts the stream.
     */
    private boolean streamEnd = false;
    private boolean isFullscreen;
    private OrientationEventListener orientationListener;
    private boolean isDestroyed;
    private boolean isSeeking;
    private boolean isBmpStoppedByTimer;
    private boolean resumedPlayer = false;
    /**
     * True once any URL has reached the player; lifecycle and fetch callbacks check it so they
     * never play or stop a player with no source.
     */
    private boolean isBmpUrlSetted;
    /**
     * Start time of the current URL fetch, used to report elapsed seconds to the debug display.
     */
    private long connectionTime;
    private Subscription playSubscription;
    private Subscription pauseSubscription;
    private Subscription stopPlayerSubscription;
    /**
     * Desired paused state. The delayed play and pause tasks and the rendering-start handler read
     * it when they run, not when they were scheduled.
     */
    private boolean isBmpPaused;
    /**
     * Seek target in the player's time units; while non-zero, position events do not overwrite the
     * seek bar.
     */
    private long seekValue;
    /**
     * Filled from the prepared event; zero until then, which blocks seeking and progress updates.
     */
    private long duration;
    /**
     * Counts consecutive connect or disconnect errors; reset by rendering start or after the third
     * failure.
     */
    private int playerConnectErrorCount;

    public ArchivePlaybackPresenterImpl(
            GetSourceArchiveCameraUseCase getSourceArchiveCameraUseCase,
            GetMotionDetectionVideoUrlUseCase getMotionDetectionVideoUrlUseCase,
            ArchivePlaybackView view) {
        super(view);
        this.getSourceArchiveCameraUseCase = getSourceArchiveCameraUseCase;
        this.getMotionDetectionVideoUrlUseCase = getMotionDetectionVideoUrlUseCase;
        // Both timeouts and the listeners are set before any URL, so the first connection already
        // reports through bmpInfoListener and bmpErrorListener.
        bewardMediaPlayer = new BewardMediaPlayer();
        bewardMediaPlayer.setConnectTimeout(10000);
        bewardMediaPlayer.setReciveTimeout(10000);
        bewardMediaPlayer.setPrimaryProtocol(201);
        bewardMediaPlayer.setOnInfoListener(bmpInfoListener);
        bewardMediaPlayer.setOnErrorListener(bmpErrorListener);
        bewardMediaPlayer.setUserAgent(view.getUserAgent());
        camera = ControllerCamera.getCamera();
        cameraModelMapper = new CameraModelMapper();
    }

    @Override
    public void onCreate() {
        bewardMediaPlayer.setSurface(view.getSurface());
        // Notification launches use the motion-detection time interval; all others use the archive
        // interval.
        if (view.getFromNotification()) getMotionDetectionUrl();
        else getArchiveUrl();
        orientationListener = new OrientationEventListener(SupAndroid.appContext, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Reacts only to a raw reading of exactly 1 while not in fullscreen.
                if (1 == orientation && !isFullscreen) {
                    view.switchFullscreen(false);
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    private void getMotionDetectionUrl() {
        getMotionDetectionVideoUrlUseCase.execute(
                cameraModelMapper.transformCameraModel(camera),
                view.getMotionDetectionTimeInterval(),
                new GetMotionDetectionVideoUrlUseCase.Callback() {
                    @Override
                    public void onStart() {
                        if (null == view) return;
                        view.showDebugConnectionTime(0);
                        connectionTime = System.currentTimeMillis();
                        view.showLoading();
                    }

                    @Override
                    public void onComplete(String url) {
                        if (null == view) return;
                        seekValue = 0;
                        isBmpPaused = false;
                        view.showDebugConnectionTime((System.currentTimeMillis() - connectionTime) / 1000F);
                        // A player that already has a URL is stopped first so the new URL replaces
                        // it rather than overlapping it.
                        if (isBmpUrlSetted) bewardMediaPlayer.stop();
                        bewardMediaPlayer.setUrl(url);
                        isBmpUrlSetted = true;
                        bewardMediaPlayer.play();
                    }


                    @Override
                    public void onError(Exception error) {
                        if (null == view) return;
                        // The player is stopped and a reload button shown; no automatic retry
                        // happens here, unlike player errors.
                        bewardMediaPlayer.stop();
                        view.hideLoading();
                        view.showError(error);
                        view.showReload();
                    }
                });
    }

    @Override
    public void onSuspend() {
        bewardMediaPlayer.pause();
    }

    @Override
    public void onResume() {
        if (isBmpUrlSetted)
            bewardMediaPlayer.play();
    }

    @Override
    public void onStop() {
        // Pauses at once and schedules a full stop. onStart cancels that task if the screen comes
        // back in time; otherwise isBmpStoppedByTimer tells onStart to show loading.
        if (isBmpUrlSetted) {
            if (null != bewardMediaPlayer) {
                bewardMediaPlayer.pause();
            }

            if (null != stopPlayerSubscription) stopPlayerSubscription.unsubscribe();

            stopPlayerSubscription = ToolsThreads.main(STOP_PLAYER_TIMER, () -> {
                bewardMediaPlayer.stop();
                isBmpStoppedByTimer = true;
            });
        }
        // Read by rendering start, which then pauses a paused stream again after 500 so the
        // resumed surface can draw one frame.
        resumedPlayer = true;
    }

    @Override
    public void onStart() {
        // Cancelling first keeps the pending stop from killing the player that is about to play.
        if (null != stopPlayerSubscription) stopPlayerSubscription.unsubscribe();

        if (isBmpUrlSetted)
            bewardMediaPlayer.play();

        if (isBmpStoppedByTimer) {
            isBmpStoppedByTimer = false;
            view.showLoading();
        }
    }

    private void getArchiveUrl() {
        // The interval string must contain an underscore; the parts before and after the first one
        // become the start and end calendars, and with no underscore index 1 throws.
        String[] archiveTimeInterval = view.getArchiveTimeInterval().split("_");
        getSourceArchiveCameraUseCase.execute(
                cameraModelMapper.transformCameraModel(camera),
                CalendarCreator.getCalendar(archiveTimeInterval[0]),
                CalendarCreator.getCalendar(archiveTimeInterval[1]),
                new GetSourceArchiveCameraUseCase.Callback() {
                    @Override
                    public void onStart() {
                        if (null == view) return;
                        view.showDebugConnectionTime(0);
                        connectionTime = System.currentTimeMillis();
                        view.showLoading();
                    }

                    @Override
                    public void onComplete(SourceEntity data) {
                        if (null == view) return;
                        seekValue = 0;
                        isBmpPaused = false;
                        view.showDebugConnectionTime((System.currentTimeMillis() - connectionTime) / 1000F);
                        if (isBmpUrlSetted) bewardMediaPlayer.stop();
                        bewardMediaPlayer.setUrl(data.getUrl());
                        isBmpUrlSetted = true;
                        bewardMediaPlayer.play();
                    }

                    @Override
                    public void onError(Exception error) {
                        if (null == view) return;
                        bewardMediaPlayer.stop();
                        view.hideLoading();
                        view.showError(error);
                        view.showReload();
                    }
                });
    }

    @Override
    public void onCenterButtonClicked(int state) {
        // A stream that ended is restarted from its URL before the new state is applied.
        reloadPlayerIfNeeded();

        // 1 - paused, 2 - playing
        if (state == ArchivePlaybackView.PLAY) {
            view.setVideoControlButtonsState(ArchivePlaybackView.PAUSE);
            isBmpPaused = false;
            // Play and pause are debounced: each click cancels the previous task of its kind, and
            // the task checks isBmpPaused when it fires. A pause click within 500 of a play click
            // therefore means the play task does nothing.
            if (playSubscription != null) playSubscription.unsubscribe();
            playSubscription = ToolsThreads.main(500, () -> {
                if (!isBmpPaused) {
                    if (null != bewardMediaPlayer) bewardMediaPlayer.play();
                }
            });
        } else if (state == ArchivePlaybackView.PAUSE) {
            view.setVideoControlButtonsState(ArchivePlaybackView.PLAY);
            isBmpPaused = true;
            if (null != pauseSubscription) pauseSubscription.unsubscribe();
            pauseSubscription = ToolsThreads.main(300, () -> {
                if (isBmpPaused) {
                    if (null != bewardMediaPlayer) bewardMediaPlayer.pause();
                }
            });
        }
    }

    @Override
    public void onControlbarButtonClicked(int state) {
        onCenterButtonClicked(state);
    }

    @Override
    public void onFullscreenButtonClicked(int state) {
        if (state == ArchivePlaybackView.ON) {
            view.switchFullscreen(true);
            isFullscreen = true;
        } else if (state == ArchivePlaybackView.OFF) {
            view.switchFullscreen(false);
            isFullscreen = false;
        }
    }

    @Override
    public void onSeek(int progressType, int progress) {
        // 1 - seek started, 2 - seeking in progress, 0 - seek finished
        isSeeking = progressType == ArchivePlaybackView.SEEK_START
                || progressType == ArchivePlaybackView.SEEK_IN_PROGRESS;

        if (progressType == ArchivePlaybackView.SEEK_IN_PROGRESS) {
            // Previews the target time as progress percent of duration. For example, progress 50
            // with duration 120000000 µs gives 60000000 µs, shown as "01:00".
            view.showCurrentVideoTime(
                    String.format(
                            "%02d:%02d",
                            TimeUnit.MICROSECONDS.toMinutes(progress * duration / 100) % 60,
                            TimeUnit.MICROSECONDS.toSeconds(progress * duration / 100) % 60
                    )
            );
        } else if (progressType == ArchivePlaybackView.SEEK_STOP) {
            isSeeking = false;

            // Without a known duration the seek is dropped, because the target would be zero.
            if (duration > 0) {
                view.showLoading();
                seekValue = progress * duration / 100;
                // Muted play before seek lets the player load frames at the target. If paused,
                // rendering start then pauses again, leaving one frame on screen.
                bewardMediaPlayer.setMute(true);
                bewardMediaPlayer.play();
                bewardMediaPlayer.seek(seekValue);
                showOneFrameIfCan();
            }
        }
    }

    private void reloadPlayerIfNeeded() {
        if (streamEnd) {
            bewardMediaPlayer.stop();
            bewardMediaPlayer.play();
        }
    }

    @Override
    public void onSurfaceReCreated() {
        bewardMediaPlayer.setSurface(view.getSurface());
    }

    @Override
    public void onReloadClicked() {
        if (view.getFromNotification()) getMotionDetectionUrl();
        else getArchiveUrl();
    }

    @Override
    public void onConfigurationChange() {
        showOneFrameIfCan();
    }

    @Override
    public void onBeforeCameraChange() {
        isDestroyed = true;
        if (bewardMediaPlayer != null) bewardMediaPlayer.stop();
        super.onBeforeCameraChange();
    }

    /**
     * Shows a still frame while paused: a muted play triggers rendering start, whose isBmpPaused
     * branch pauses the player again.
     */
    private void showOneFrameIfCan() {
        if (isBmpPaused) {
            bewardMediaPlayer.setMute(true);
            bewardMediaPlayer.play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop timer is cancelled before the player is nulled so that its task cannot run
        // against a released player.
        if (null != stopPlayerSubscription) stopPlayerSubscription.unsubscribe();
        stopPlayerSubscription = null;
        getMotionDetectionVideoUrlUseCase.unsubscribe();
        getMotionDetectionVideoUrlUseCase = null;
        getSourceArchiveCameraUseCase.unsubscribe();
        getSourceArchiveCameraUseCase = null;
        bewardMediaPlayer.stop();
        bewardMediaPlayer.release();

        if (null != orientationListener) orientationListener.disable();
        orientationListener = null;

        bewardMediaPlayer = null;
        camera = null;
        cameraModelMapper = null;
    }

    private void reloadUrlOrShowError(String errorCode) {
        // isDestroyed is set only by onBeforeCameraChange; errors after that are ignored.
        if (isDestroyed) return;
        playerConnectErrorCount++;
        // The first two failures fetch a fresh URL; the third resets the count and shows the
        // reload button with the error code. Counting: 1 → refetch, 2 → refetch, 3 → 3 > 2 →
        // reload shown.
        if (playerConnectErrorCount > 2) {
            playerConnectErrorCount = 0;
            view.hideLoading();
            view.showReload();
            view.showMessage(errorCode);
        } else if (!view.getFromNotification()) getArchiveUrl();
        else getMotionDetectionUrl();
    }

    private final BewardMediaPlayer.OnInfoListener bmpInfoListener = (mp, what) -> {
        switch (what) {
            case 1:
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                if (null == view) return;
                seekValue = 0;
                streamEnd = false;
                // Non-short-circuit and; both operands are plain booleans. The first branch covers
                // a return from onStop, the second a seek or frame request while paused.
                if (resumedPlayer & isBmpPaused) {
                    ToolsThreads.main(500, mp::pause);
                    resumedPlayer = false;
                } else if (isBmpPaused) {
                    mp.setMute(true);
                    mp.pause();
                } else {
                    mp.setMute(false);
                }
                // A successful render clears the error counter, so retries count only consecutive
                // failures.
                view.showDebugConnectionTime((System.currentTimeMillis() - connectionTime) / 1000F);
                view.showVideo(mp.getVideoWidth(), mp.getVideoHeight());
                view.setVideoControlButtonsState(
                        isBmpPaused ? ArchivePlaybackView.PLAY : ArchivePlaybackView.PAUSE);
                playerConnectErrorCount = 0;
                break;
            case 7:
                Log.d(TAG, "MEDIA_INFO_POSITION_CHANGED");
                if (null == view) return;
                if (isBmpPaused) mp.setMute(true);
                // Progress updates only when duration is known, the user is not dragging, and no
                // seek target is pending.
                if (duration > 0 && !isSeeking && seekValue == 0) {
                    long pos = mp.getCurrentPosition();
                    view.showCurrentVideoTime(
                            String.format(
                                    "%02d:%02d",
                                    TimeUnit.MICROSECONDS.toMinutes(pos) % 60,
                                    TimeUnit.MICROSECONDS.toSeconds(pos) % 60
                            )
                    );
                    long endTime = duration - pos;
                    // Equals pos / duration. For example, duration 120 s and pos 30 s give endTime
                    // 90 s, 1 - 0.75 = 0.25, so the bar is set to 25.
                    float progressValue = 1 - (float) endTime / duration;
                    view.setSeekProgress((int) (progressValue * 100));
                }
                break;
            case 12:
                Log.d(TAG, "MEDIA_INFO_STREAM_END");
                if (null == view) return;
                seekValue = 0;
                streamEnd = true;
                // Marked paused so the control shows PLAY; the next click goes through
                // reloadPlayerIfNeeded.
                isBmpPaused = true;
                view.hideLoading();
                view.setVideoControlButtonsState(ArchivePlaybackView.PLAY);
                break;
            case 3:
                Log.d(TAG, "MEDIA_INFO_PREPARED");
                if (null == view) return;
                // Starts muted; rendering start unmutes only if the user has not paused.
                mp.setMute(true);
                duration = mp.getDuration();
                // Minutes are taken modulo 60, so hours are not shown. For example, 3725000000 µs
                // (62 min 5 s) is shown as "02:05".
                view.showTotalVideoTime(
                        String.format(
                                "%02d:%02d",
                                TimeUnit.MICROSECONDS.toMinutes(duration) % 60,
                                TimeUnit.MICROSECONDS.toSeconds(duration) % 60
                        )
                );
                break;
        }
    };

    private final BewardMediaPlayer.OnErrorListener bmpErrorListener = (mp, what) -> {
        // Every error stops the player and clears the seek target before the code is checked. This
        // happens even when view is already null.
        mp.stop();
        seekValue = 0;
        switch (what) {
            // Connect and disconnect errors go through the retry counter; the system error shows
            // reload immediately.
            case 101:
                Log.e(TAG, "MEDIA_ERROR_CONNECT");
                if (null == view) return;
                reloadUrlOrShowError("101");
                break;
            case 102:
                Log.e(TAG, "MEDIA_ERROR_DISCONNECT");
                if (null == view) return;
                reloadUrlOrShowError("102");
                break;
            case 103:
                Log.e(TAG, "MEDIA_ERROR_SYSTEM");
                if (null == view) return;
                view.hideLoading();
                view.showReload();
                view.showMessage("103");
                break;
        }
    };

}

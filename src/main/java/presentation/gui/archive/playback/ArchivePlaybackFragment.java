/*
 * Plays archive video for the camera held in ControllerCamera onto a SurfaceView, with a zoomable
 * surface, a control bar (play, pause, seek, fullscreen) and centre play/pause buttons. The
 * presenter is started only once the surface first exists. It then drives the screen through
 * showVideo, setSeekProgress, setVideoControlButtonsState and the time setters, while taps, seeks
 * and button presses are forwarded back to it. Widget visibility lives in fields and is pushed to
 * the views together by updateVisibility, so it is reapplied when the view is recreated. A handler
 * hides the bar after a timeout, and pinch-zoom state is saved so it can be restored after each
 * surface resize.
 */
package presentation.gui.archive.playback;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetia.R;
import com.nortetia.devsupport.tools.SimpleSurfaceCallback;
import com.nortetia.devsupport.tools.ToolsDpPx;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.devsupport.tools.ToolsView;

import presentation.UCFactory;
import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerCamera;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.archive.ArchiveActivity;
import presentation.helpers.SurfaceSizeAdapter;
import presentation.helpers.zoomAndPan.LayoutZoom;
import presentation.helpers.zoomAndPan.ViewSurfaceContainer;
import presentation.presenters.ArchivePlaybackPresenter;
import presentation.views.ArchivePlaybackView;

public class ArchivePlaybackFragment extends BaseFragmentImpl<ArchivePlaybackPresenter> implements ArchivePlaybackView {
    /**
     * Milliseconds the control bar stays up before hideControlBarRunnable hides it.
     */
    private static final int SHOW_CONTROL_TIMEOUT = 3000;

    private SurfaceView surfaceView;
    private ViewSurfaceContainer surfaceContainer;

    private View playbackRoot;
    private View controlbar;
    private TextView videoTimeTextView;
    private SeekBar videoSeekbar;
    private TextView videoLengthTextView;
    private ImageButton fullscreenOnBtn;
    private ImageButton fullscreenOffBtn;
    private ImageButton centerPlayBtn;
    private ImageButton centerPauseBtn;
    private ImageButton controlbarPlayBtn;
    private ImageButton controlbarPauseBtn;
    private LayoutZoom layoutZoom;
    private TextView debugTextView;

    private String videoTime;
    private String videoLength;

    private int videoWidth;
    private int videoHeight;

    private boolean isVideoShow;
    private boolean visibleReload;
    private boolean visibleProgressBar;
    private boolean isSeeking;
    private boolean isSurfaceCreated;

    /**
     * These fields hold View.VISIBLE, INVISIBLE or GONE and are the source of truth for the
     * widgets. Changing one shows nothing until updateVisibility runs.
     */
    private int visibleCenterPlayBtn = View.INVISIBLE;
    private int visibleCenterPauseBtn = View.INVISIBLE;

    private int visibleControlbar = View.INVISIBLE;
    private int visibleControlbarPlay = View.VISIBLE;
    private int visibleControlbarPause = View.INVISIBLE;

    private int visibleFullscreenOff = View.INVISIBLE;
    private int visibleFullscreenOn = View.VISIBLE;
    /**
     * Remembers fullscreen across stop and start, because onStopPresenter always leaves
     * fullscreen.
     */
    private boolean needFullscreen;
    /**
     * Zoom and pan state captured after a scale gesture; updateSurfaceSize reapplies it after
     * every resize.
     */
    private Parcelable surfaceState;

    /**
     * A single runnable instance is kept so that removeCallbacks can cancel exactly the pending
     * hide before a new one is posted.
     */
    private Handler hideControlBarHandler = new Handler();
    private Runnable hideControlBarRunnable = this::hideControlBarAndCenterButton;

    @Override
    protected ArchivePlaybackPresenter instancePresenter() {
        return new ArchivePlaybackPresenterImpl(
                UCFactory.getSourceArchiveCameraUseCase(),
                UCFactory.getMotionDetectionVideoUrlUseCase(),
                this);
    }

    @Override
    protected void initPresenter() {
        // instancePresenter wires the archive-source and motion-detection-URL use cases, with this
        // fragment as the view.
        presenter = instancePresenter();
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_player;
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is shown only outside fullscreen.
        setToolbarVisibility(!isFullscreen());
        setSubtitle(ControllerCamera.getCamera().getName());
        // The back/side-menu setting is applied only when the screen was not opened from a
        // notification.
        if (!getActivity().getIntent().getBooleanExtra(ArchiveActivity.FROM_NOTIFICATION, false))
            setVisibilityBackForSideMenu(true, false);
        setClickableBackOnLoading(true);

        playbackRoot = view.findViewById(R.id.archive_playback_root);
        playbackRoot.setOnTouchListener(playbackOnTouchListener);

        layoutZoom = view.findViewById(R.id.archive_playback_layout_zoom);
        surfaceContainer = view.findViewById(R.id.archive_playback_surface_container);
        surfaceView = surfaceContainer.getSurfaceView();
        // The presenter starts on the first surface creation, so playback never begins without a
        // render target. Later creations go to onSurfaceReCreated instead. The flag lives in the
        // fragment, so it outlives view recreation for as long as the fragment instance exists.
        surfaceView.getHolder().addCallback(new SimpleSurfaceCallback(holder -> {
            if (!isSurfaceCreated) {
                isSurfaceCreated = true;
                presenter.onCreate();
            } else {
                presenter.onSurfaceReCreated();
            }
        }));
        surfaceView.setKeepScreenOn(true);

        controlbar = view.findViewById(R.id.archive_playback_controlbar);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(ToolsDpPx.dpToPx(2.0f));
        ToolsView.setBackground(controlbar, gradientDrawable);

        controlbarPlayBtn = view.findViewById(R.id.archive_playback_controlbar_play);
        // Every button ignores taps while the progress bar is shown, so the presenter gets no
        // play, pause or fullscreen requests during loading.
        controlbarPlayBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onControlbarButtonClicked(PLAY);
        });
        ToolsView.setClickableBackground(controlbarPlayBtn);
        controlbarPauseBtn = view.findViewById(R.id.archive_playback_controlbar_pause);
        controlbarPauseBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onControlbarButtonClicked(PAUSE);
        });
        ToolsView.setClickableBackground(controlbarPauseBtn);
        videoTimeTextView = view.findViewById(R.id.archive_playback_video_time);

        videoSeekbar = view.findViewById(R.id.archive_playback_video_seekbar);
        videoSeekbar.setOnSeekBarChangeListener(seekListener);
        videoSeekbar.setOnTouchListener((v, event) -> {
            // isSeeking is true while the finger is down or moving on the seek bar and false on
            // any other action. hideControlBarAndCenterButton checks it so the bar is not hidden
            // mid-drag. Returning false leaves the touch to the seek bar.
            isSeeking = (event.getAction() == MotionEvent.ACTION_DOWN)
                    || (event.getAction() == MotionEvent.ACTION_MOVE);
            return false;
        });
        videoLengthTextView = view.findViewById(R.id.archive_playback_video_length);
        fullscreenOnBtn = view.findViewById(R.id.archive_playback_fullscreen_on);
        fullscreenOnBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onFullscreenButtonClicked(ON);
        });
        ToolsView.setClickableBackground(fullscreenOnBtn);
        fullscreenOffBtn = view.findViewById(R.id.archive_playback_fullscreen_off);
        fullscreenOffBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onFullscreenButtonClicked(OFF);

        });
        ToolsView.setClickableBackground(fullscreenOffBtn);

        centerPlayBtn = view.findViewById(R.id.archive_playback_center_play);
        centerPlayBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onCenterButtonClicked(PLAY);
        });
        ToolsView.setClickableBackground(centerPlayBtn);
        centerPauseBtn = view.findViewById(R.id.archive_playback_center_pause);
        centerPauseBtn.setOnClickListener(v -> {
            if (!visibleProgressBar) presenter.onCenterButtonClicked(PAUSE);
        });
        ToolsView.setClickableBackground(centerPauseBtn);

        // Pushes the stored visibility onto the new views. The hide timer restarts if the bar was
        // visible and no reload is shown, and cached time strings are written back.
        updateVisibility();

        if (!visibleReload && visibleControlbar == View.VISIBLE)
            showControlBarAndCenterButton();

        if (videoTime != null)
            showCurrentVideoTime(videoTime);
        if (videoLength != null)
            showTotalVideoTime(videoLength);
    }

    @Override
    protected void onConfigurationChangePresenter() {
        presenter.onConfigurationChange();

        // Fullscreen for phone
        if (!ControllerApp.isTablet()) {
            if (ControllerApp.isLandscape() && !isFullscreen() && !visibleReload) {
                switchFullscreen(true);
            }
        }

        // The surface resize is posted to the main thread, and it is skipped until showVideo has
        // supplied non-zero dimensions.
        if ((videoWidth != 0) && (videoHeight != 0)) {
            ToolsThreads.main(this::updateSurfaceSize);
        }
    }

    @Override
    protected void onStopPresenter() {
        super.onStopPresenter();
        // Marks the video hidden so touches are ignored, records fullscreen, then leaves it;
        // onStartPresenter re-enters fullscreen from needFullscreen.
        isVideoShow = false;
        needFullscreen = isFullscreen();
        switchFullscreen(false);
    }

    @Override
    protected void onStartPresenter() {
        super.onStartPresenter();
        if (needFullscreen)
            switchFullscreen(true);
    }

    @Override
    protected void onSuspendPresenter() {
        super.onSuspendPresenter();
        isVideoShow = false;
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each seek event passes the current progress with a phase. Start and stop come from
            // the touch callbacks. In-progress is sent only for user changes, so setSeekProgress
            // calls from the presenter are not echoed back as seeks.
            presenter.onSeek(SEEK_START, seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onSeek(SEEK_STOP, seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                presenter.onSeek(SEEK_IN_PROGRESS, seekBar.getProgress());
            }
        }
    };


    @Override
    public void showCurrentVideoTime(String time) {
        videoTime = time;
        videoTimeTextView.setText(time);
    }

    @Override
    public void showTotalVideoTime(String time) {
        videoLength = time;
        videoLengthTextView.setText(time);
    }

    private final View.OnTouchListener playbackOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches before the video is shown are not consumed.
            if (!isVideoShow) return false;

            // запоминаем состояние если сделали scale
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                if (layoutZoom.wasScaled()) {
                    surfaceState = layoutZoom.saveState();
                }
            }

            // A single-finger down with no active zoom toggles the control bar. Every other event
            // (multi-touch, move, up, or any touch while zoomed) goes to layoutZoom, except while
            // loading.
            if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && !layoutZoom.wasScaled()) {
                if (isVideoShow) {
                    if (visibleControlbar == View.VISIBLE)
                        hideControlBarAndCenterButton();
                    else
                        showControlBarAndCenterButton();
                }
            } else {
                if (!visibleProgressBar)
                    layoutZoom.onTouch(event);

                // While zoomed, all controls are hidden and the hide timer is cancelled. When not
                // zoomed and the bar shows the play button, the centre play button is brought
                // back.
                if (layoutZoom.wasScaled()) {
                    hidePlaybackControlsForZoom();

                } else {
                    if (visibleControlbarPlay == View.VISIBLE && isVideoShow && !visibleProgressBar) {
                        visibleCenterPlayBtn = View.VISIBLE;
                        updateVisibility();

                    }
                }
            }

            // Once video is shown, every event is consumed so the root receives the rest of the
            // gesture.
            return true;
        }
    };

    private void hideControlbarDelayed() {
        hideControlBarHandler.postDelayed(hideControlBarRunnable, SHOW_CONTROL_TIMEOUT);
    }

    private void removeCallbacksHideControlbar() {
        hideControlBarHandler.removeCallbacks(hideControlBarRunnable);
    }

    /**
     * Each show cancels the pending hide and posts a fresh one, so repeated taps extend the
     * three-second window instead of stacking runnables. While the bar shows pause, the centre
     * pause button replaces the centre play button.
     */
    private void showControlBarAndCenterButton() {
        removeCallbacksHideControlbar();
        hideControlbarDelayed();

        if (!visibleProgressBar && visibleControlbarPause == View.VISIBLE) {
            visibleCenterPlayBtn = View.GONE;
            visibleCenterPauseBtn = View.VISIBLE;

        }
        visibleControlbar = View.VISIBLE;
        updateVisibility();
    }

    private void hidePlaybackControlsForZoom() {
        removeCallbacksHideControlbar();

        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;
        visibleControlbar = View.GONE;
        updateVisibility();
    }

    /**
     * Also runs from the handler timer. While isSeeking is set it returns after cancelling,
     * without hiding anything. Otherwise, when not loading, the play state shows the centre play
     * button and the pause state shows no centre button.
     */
    private void hideControlBarAndCenterButton() {
        removeCallbacksHideControlbar();

        if (isSeeking) return;

        if (!visibleProgressBar) {
            if (visibleControlbarPlay == View.VISIBLE) {
                visibleCenterPlayBtn = View.VISIBLE;
                visibleCenterPauseBtn = View.GONE;
            } else {
                visibleCenterPlayBtn = View.GONE;
                visibleCenterPauseBtn = View.GONE;
            }

        }
        visibleControlbar = View.GONE;
        updateVisibility();
    }

    @Override
    public void showVideo(int width, int height) {
        // Marks the video visible and stores its size for surface scaling, then shows the bar and
        // schedules its hide.
        isVideoShow = true;

        videoWidth = width;
        videoHeight = height;

        visibleControlbar = View.VISIBLE;

        hideLoading();
        hideReload();
        updateSurfaceSize();
        updateVisibility();
        hideControlbarDelayed();
    }

    @Override
    public void showDebugConnectionTime(float connectionTime) {
    }

    @Override
    // switch UI for fullscreen
    public void switchFullscreen(boolean enabled) {
        // Exactly one of the fullscreen on/off buttons is visible. The resize goes through
        // ToolsThreads.main, and visibility is applied at once.
        if (enabled) {
            setFullscreen(true, true);
            visibleFullscreenOn = View.INVISIBLE;
            visibleFullscreenOff = View.VISIBLE;
        } else {
            setFullscreen(false, false);
            visibleFullscreenOn = View.VISIBLE;
            visibleFullscreenOff = View.INVISIBLE;
        }

        ToolsThreads.main(this::updateSurfaceSize);
        updateVisibility();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // The flag also disables button clicks and zoom touches until hideLoading clears it.
        visibleProgressBar = true;
        visibleReload = false;

        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;

        updateVisibility();
    }

    @Override
    public void hideLoading() {
        // hideLoading does not call updateVisibility; showVideo does that after it.
        hideLoadingNow();
        visibleProgressBar = false;
    }

    @Override
    public void showReload() {
        super.showReload();
        // Reload leaves fullscreen and hides the surface. The centre buttons are forced to GONE
        // afterwards, because hideControlBarAndCenterButton may have made centre play visible.
        isVideoShow = false;
        switchFullscreen(false);
        visibleReload = true;
        hideControlBarAndCenterButton();
        visibleCenterPlayBtn = View.GONE;
        visibleCenterPauseBtn = View.GONE;
        updateVisibility();
    }

    private void updateVisibility() {
        // The zoom layout, and so the video, is visible only while isVideoShow is set. INVISIBLE
        // keeps its layout space.
        layoutZoom.setVisibility(isVideoShow ? View.VISIBLE : View.INVISIBLE);
        centerPlayBtn.setVisibility(visibleCenterPlayBtn);
        centerPauseBtn.setVisibility(visibleCenterPauseBtn);
        controlbar.setVisibility(visibleControlbar);
        controlbarPlayBtn.setVisibility(visibleControlbarPlay);
        controlbarPauseBtn.setVisibility(visibleControlbarPause);
        fullscreenOnBtn.setVisibility(visibleFullscreenOn);
        fullscreenOffBtn.setVisibility(visibleFullscreenOff);
    }

    private void updateSurfaceSize() {
        // Sizes the container from the video dimensions and the fullscreen state, then restores
        // any saved zoom so a resize keeps the user's scale and pan.
        SurfaceSizeAdapter.setSizeFromVideo((AppCompatActivity) getActivity(), surfaceContainer,
                surfaceView, isFullscreen(), videoWidth, videoHeight);
        if (surfaceState != null) {
            layoutZoom.restoreState(surfaceState);
        }
    }

    @Override
    public void setSeekProgress(int progress) {
        videoSeekbar.setProgress(progress);
    }

    @Override
    public void setVideoControlButtonsState(int mode) {
        // PLAY or PAUSE makes exactly one centre button and one bar button visible. Any other mode
        // makes all four invisible. For example, PAUSE sets both pause buttons VISIBLE and both
        // play buttons INVISIBLE.
        visibleCenterPlayBtn = (mode == PLAY) ? View.VISIBLE : View.INVISIBLE;
        visibleCenterPauseBtn = (mode == PAUSE) ? View.VISIBLE : View.INVISIBLE;
        visibleControlbarPlay = (mode == PLAY) ? View.VISIBLE : View.INVISIBLE;
        visibleControlbarPause = (mode == PAUSE) ? View.VISIBLE : View.INVISIBLE;

        updateVisibility();
    }

    @Override
    public Surface getSurface() {
        return surfaceView.getHolder().getSurface();
    }

    @Override
    public String getMotionDetectionTimeInterval() {
        // These getters read the host activity's intent, where ArchiveActivity stored the values.
        // They return null or false when the extra is absent.
        return getActivity().getIntent().getStringExtra(ArchiveActivity.MOTION_DETECTION_DATE_TIME);
    }

    @Override
    public String getArchiveTimeInterval() {
        return getActivity().getIntent().getStringExtra(ArchiveActivity.DATE_TIME);
    }

    @Override
    public boolean getFromNotification() {
        return getActivity().getIntent().getBooleanExtra(ArchiveActivity.FROM_NOTIFICATION, false);
    }

    @Override
    public boolean doBack() {
        // Reports the back press as not consumed, so BasePresenterImpl.onBackPressed returns
        // false.
        return false;
    }
}

/*
 * Declares what the archive playback screen must offer its caller: the requested archive and
 * motion-detection intervals, a Surface to render into, seek progress, and current and total time
 * labels. It also covers fullscreen switching, the playback button state and a debug
 * connection-time readout.
 */
package presentation.views;

import android.view.Surface;

public interface ArchivePlaybackView extends BaseViewNew {

    /**
     * Seek states: stopped, started and in progress.
     */
    int SEEK_STOP = 0;
    int SEEK_START = 1;
    int SEEK_IN_PROGRESS = 2;

    /**
     * Button-state codes for setVideoControlButtonsState. PLAY shares the value 1 with ON, so a
     * receiver cannot tell those two apart by value.
     */
    int OFF = 0;
    int ON = 1;
    int PAUSE = 2;
    int PLAY = 1;

    String getArchiveTimeInterval();

    String getMotionDetectionTimeInterval();

    void showVideo(int videoWidth, int videoHeight);

    void setSeekProgress(int seek);

    void showCurrentVideoTime(String currentVideoTime);

    void showTotalVideoTime(String totalVideoTime);

    void switchFullscreen(boolean on);

    void setVideoControlButtonsState(int mode);

    Surface getSurface();

    void showDebugConnectionTime(float time);

    boolean getFromNotification();
}

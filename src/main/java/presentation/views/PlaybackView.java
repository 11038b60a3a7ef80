/*
 * Declares the live playback screen. It covers video and snapshot display, a Surface for output,
 * and button state switches, plus the audio recording flow: permission check and request, record
 * timer, and send, resend and in-progress dialogs.
 */
package presentation.views;

import android.view.Surface;

import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;

public interface PlaybackView extends BaseViewNew {

    /**
     * State codes for the switch methods. PLAY and ON are both 1; RETRY and CANCEL extend the set
     * beyond ArchivePlaybackView's.
     */
    int OFF = 0;
    int ON = 1;
    int PAUSE = 2;
    int PLAY = 1;
    int RETRY = 3;
    int CANCEL = 4;

    void showDebugStreamType(SourceEntity.Type streamType, float streamValue);

    Surface getSurfaceView();

    void hideAudioSendInProcess();

    /**
     * Checked before requestRecordAudioPermission, so the caller asks only when the permission is
     * missing.
     */
    boolean hasRecordAudioPermission();

    void requestRecordAudioPermission();

    void makeRecordAudioPanelVisible();

    void showSendAudioInfoDialog();

    void showSendAudioDialog();

    void startRecordTimer();

    void stopRecordTimer();

    void showResendAudioDialog(Exception e);

    void showAudioSendInProcess();

    void hidePlaybackViews();

    void centerButtonSwitch(int state);

    void controlbarButtonSwitch(int state);

    void fullscreenSwitch(int state);

    void showVideo(int width, int height);

    void showSnapshot(SnapshotEntity snapshot);
}

/*
 * Declares live playback callbacks, including a flow for sending audio to the device: record
 * button, permission grant, timer end, stopping, resending and dialog buttons. Several button
 * callbacks take an int button argument.
 */
package presentation.presenters;

public interface PlaybackPresenter extends BasePresenter {
    void onSurfaceReCreated();

    void onCenterButtonClicked(int button);

    void onFullscreenButtonClicked(int button);

    void onControlbarButtonClicked(int button);

    void onRecordAudioButtonClicked();

    void onRecordAudioPermissionGranted();

    void onAudioRecordTimerFinished();

    void stopRecording();

    void onResendAudioButtonClicked(int button);

    void onSendAudioDialogButtonClicked();

    void onSendAudioInfoButtonClicked();
}

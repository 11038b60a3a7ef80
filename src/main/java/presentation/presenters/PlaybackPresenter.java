package presentation.presenters;

/**
 * Same playback callbacks as the archive presenter, plus recording and sending audio.
 */
public interface PlaybackPresenter extends BasePresenter {
    void onSurfaceReCreated();

    void onCenterButtonClicked(int operId);

    void onFullscreenButtonClicked(int currentTime);

    void onControlbarButtonClicked(int eventId);

    void onRecordAudioButtonClicked();

    void onRecordAudioPermissionGranted();

    void onAudioRecordTimerFinished();

    void stopRecording();

    void onResendAudioButtonClicked(int operId);

    void onSendAudioDialogButtonClicked();

    void onSendAudioInfoButtonClicked();
}

package presentation.presenters;

/**
 * Surface, control bar, fullscreen and seek events from the archive playback view.
 */
public interface ArchivePlaybackPresenter extends BasePresenter {
    void onSurfaceReCreated();

    void onCenterButtonClicked(int operId);

    void onFullscreenButtonClicked(int currentTime);

    void onControlbarButtonClicked(int eventId);

    void onSeek(int currentPosition, int newPosition);
}

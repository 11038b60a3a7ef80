/*
 * Declares archive playback callbacks: surface recreation, button clicks carrying an int state,
 * and seeking between positions.
 */
package presentation.presenters;

public interface ArchivePlaybackPresenter extends BasePresenter {
    void onSurfaceReCreated();

    void onCenterButtonClicked(int state);

    void onFullscreenButtonClicked(int state);

    void onControlbarButtonClicked(int state);

    void onSeek(int currentPosition, int newPosition);
}

/*
 * Declares the archive selection screen, which opens playback for a chosen archive interval or a
 * list of motion-detection intervals, and can be told to reload its data.
 */
package presentation.views;

public interface ArchiveSelectionView extends BaseViewNew {

    void showPlaybackView(String archiveTimeInterval);

    void showTimeIntervalsView(String motionDetectionTimeInterval);

    void refreshData();
}

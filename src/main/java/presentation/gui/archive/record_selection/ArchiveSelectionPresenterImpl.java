/*
 * Sends each view event straight back to the view: a day click opens the interval pages, a time
 * click opens playback and a reload refreshes the pager. No state is kept beyond the view
 * reference held by the base class.
 */
package presentation.gui.archive.record_selection;

import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.presenters.ArchiveSelectionPresenter;
import presentation.views.ArchiveSelectionView;

public class ArchiveSelectionPresenterImpl extends BasePresenterImpl<ArchiveSelectionView> implements ArchiveSelectionPresenter {


    public ArchiveSelectionPresenterImpl(ArchiveSelectionView view) {
        super(view);
    }

    @Override
    public void onDayClicked(String yearMonthDay) {
        view.showTimeIntervalsView(yearMonthDay);
    }

    @Override
    public void onTimeClicked(String time) {
        view.showPlaybackView(time);
    }

    @Override
    public void onReloadClicked() {
        view.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

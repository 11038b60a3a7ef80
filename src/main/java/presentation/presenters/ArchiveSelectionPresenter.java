/*
 * Declares callbacks for choosing an archive day and a time, both passed as strings.
 */
package presentation.presenters;

public interface ArchiveSelectionPresenter extends BasePresenter {
    void onDayClicked(String day);

    void onTimeClicked(String time);
}

/*
 * Declares callbacks for the schedule editor grid. Clicks and long clicks can target a single cell
 * by day and hour, a whole weekday, a whole hour, or every cell. The remaining callbacks cover
 * refresh, clear, save and the dialogs that confirm saving or report disabled notices.
 */
package presentation.presenters;

public interface SettingsSchedulePresenter extends BasePresenter {
    void onRefreshScheduleClicked();
    void onNotificationsLinkClicked();
    void onAllCellClicked();
    void onAllCellLongClicked();
    void onWeekDayClicked(int day);
    void onWeekDayLongClicked(int day);
    void onCamerasListClicked();
    void onClearScheduleClicked();
    void onSaveScheduleClicked();
    void onDialogSaveScheduleYesBtnClicked();
    void onDialogSaveScheduleNoBtnClicked();
    void onDialogNoticesIsDisabledOkClicked();
    void onCellClicked(int day, int hour);
    void onCellLongClicked(int day, int hour);
    void onDayTimeClicked(int hour);
    void onDayTimeLongClicked(int hour);

    @Override
    void onBeforeMoveToOtherScreen();
}

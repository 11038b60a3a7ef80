/*
 * Declares the weekly schedule editor. It sets record types and notices by day, by hour, by single
 * day-and-hour cell or for all cells, and clears them. It also returns the edited ScheduleModel,
 * shows save and balance dialogs, and can open the notifications screen.
 */
package presentation.views;

import presentation.model.ScheduleModel;

public interface SettingsScheduleView extends BaseViewNew{

    /**
     * Day setters fill a whole row, hour setters a whole column, and cell setters one day and hour
     * pair.
     */
    void setRecordTypeForDay(int dayIndex, ScheduleModel.RecordType recordType);

    void setNoticeForDay(int dayIndex, ScheduleModel.Notice notice);

    void setRecordTypeForHour(int hourIndex, ScheduleModel.RecordType recordType);

    void setNoticeForHour(int hourIndex, ScheduleModel.Notice notice);

    void setRecordTypeForCell(int dayIndex, int hourIndex, ScheduleModel.RecordType recordType);

    void setNoticeForCell(int dayIndex, int hourIndex, ScheduleModel.Notice notice);

    void setRecordTypeForAllCells(ScheduleModel.RecordType recordType);

    void setNoticeForAllCells(ScheduleModel.Notice notice);

    /**
     * Clears record types and notices separately, so one can be reset while the other is kept.
     */
    void clearCellsRecordTypes();

    void clearCellsNotices();

    /**
     * Lets the caller read back the edited schedule, for example before saving.
     */
    ScheduleModel getScheduleModel();

    void showMessageBalanceLessThanZero();

    void showConfirmSaveScheduleDialog();

    void showNoticesIsDisabledDialog();

    void showScheduleSuccessSaved();

    void showScheduleAndSupportRecordTypes(ScheduleModel scheduleModel);

    void showNotificationsScreen();
}

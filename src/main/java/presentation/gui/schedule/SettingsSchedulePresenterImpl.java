/*
 * Drives the settings screen for a camera's weekly recording schedule. It loads the schedule for
 * the current camera's channel and keeps the loaded ScheduleEntity as the working copy. Every
 * cell, day, hour and whole-grid click edits that copy in place and pushes the change to the view
 * one cell or row at a time. scheduleModel holds the last loaded or saved schedule, and leaving,
 * going back or switching camera compares it with the view's model; a difference asks whether to
 * save first. The isOn* flags remember the waiting action, which performRequestedAction runs once
 * the dialog is answered or a save succeeds.
 */
package presentation.gui.schedule;

import android.util.Log;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.settings.NotEmptyScheduleNoticeException;
import com.nortetia.domain.exception.settings.NoticesOfMotionDetectionIsDisabledException;
import com.nortetia.domain.exception.settings.PublicCameraException;
import com.nortetia.domain.usecases.settings.GetScheduleCameraUseCase;
import com.nortetia.domain.usecases.settings.SetScheduleForCameraUseCase;

import java.util.HashMap;
import java.util.Map;

import presentation.controllers.ControllerCamera;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.ScheduleModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.model.mapper.ScheduleEntityMapper;
import presentation.presenters.SettingsSchedulePresenter;
import presentation.views.SettingsScheduleView;

public class SettingsSchedulePresenterImpl
        extends BasePresenterImpl<SettingsScheduleView>
        implements SettingsSchedulePresenter {

    private GetScheduleCameraUseCase getScheduleCameraUseCase;
    private SetScheduleForCameraUseCase setScheduleForCameraUseCase;

    /**
     * Working copy that the click handlers edit in place and saveSchedule sends; it is null until
     * a load succeeds and again after a load error.
     */
    private ScheduleEntity scheduleEntity;
    /**
     * The schedule as last loaded or saved; it is the baseline that the navigation checks compare
     * with the view's model.
     */
    private ScheduleModel scheduleModel;
    private ScheduleEntityMapper scheduleEntityMapper;
    private CameraModelMapper cameraModelMapper;

    /**
     * Records which navigation is waiting on the save dialog; each entry point sets one of these
     * and clears the other two.
     */
    private boolean isOnBackPressed;
    private boolean isOnMovedToOtherScreen;
    private boolean isOnCameraChanged;

    /**
     * Receives the loaded schedule: onStart shows progress, onComplete stores the entity and its
     * baseline before drawing, and onError drops the held entity and offers a reload.
     */
    private final GetScheduleCameraUseCase.Callback getScheduleCameraUseCaseCallback = new GetScheduleCameraUseCase.Callback() {
        @Override
        public void onStart() {
            // Every callback handler returns early once view is null, so a result arriving after
            // the view is gone is dropped.
            if (view == null) return;
            view.showLoading();
        }

        @Override
        public void onComplete(CameraEntity cameraEntity, ScheduleEntity scheduleEntity) {
            if (view == null) return;
            SettingsSchedulePresenterImpl.this.scheduleEntity = scheduleEntity;
            // The baseline is taken from the fresh entity before renderSchedule, since the
            // navigation checks compare the view's model against it.
            scheduleModel = scheduleEntityMapper.transformScheduleEntity(scheduleEntity);
            view.hideLoading();
            renderSchedule();
        }

        @Override
        public void onError(Exception e) {
            if (view == null) return;
            // With the entity null, renderSchedule, saveSchedule and onClearScheduleClicked skip
            // their work until a reload succeeds.
            scheduleEntity = null;
            view.hideLoading();
            view.showReload();
            view.showError(e);
        }
    };

    /**
     * Reports the save; success also runs whichever navigation was waiting.
     */
    private final SetScheduleForCameraUseCase.Callback setScheduleForCameraUseCaseCallback = new SetScheduleForCameraUseCase.Callback() {
        @Override
        public void onStart() {
            if (view == null) return;
            view.showLoading();
        }

        @Override
        public void onComplete() {
            if (view == null) return;
            // The saved entity becomes the new baseline and is drawn again, so the view's model
            // (whose "all days" row the cell edits leave as it was) matches it; without this,
            // leaving the screen would ask to save again.
            scheduleModel = scheduleEntityMapper.transformScheduleEntity(scheduleEntity);
            renderSchedule();
            view.hideLoading();
            view.showScheduleSuccessSaved();
            performRequestedAction();
        }

        @Override
        public void onError(Exception e) {
            if (view == null) return;
            view.hideLoading();

            // A balance error only shows a message; no flag is cleared and no navigation runs, so
            // the user stays on the screen.
            if (e instanceof BalanceLessThenZeroFailException) {
                view.showMessageBalanceLessThanZero();
            } else if (e instanceof NoticesOfMotionDetectionIsDisabledException){
                // The baseline is reset to the entity as sent before the dialog opens; the
                // dialog's OK button then runs the waiting action through performRequestedAction.
                scheduleModel = scheduleEntityMapper.transformScheduleEntity(scheduleEntity);
                view.showNoticesIsDisabledDialog();
            } else {
                view.showError(e);
            }

        }
    };

    /**
     * Both use cases must be non-null, since onDestroy unsubscribes them without a check.
     */
    public SettingsSchedulePresenterImpl(GetScheduleCameraUseCase getScheduleCameraUseCase,
                                         SetScheduleForCameraUseCase setScheduleForCameraUseCase,
                                         SettingsScheduleView view) {
        super(view);
        this.getScheduleCameraUseCase = getScheduleCameraUseCase;
        this.setScheduleForCameraUseCase = setScheduleForCameraUseCase;
        scheduleEntityMapper = new ScheduleEntityMapper();
        cameraModelMapper = new CameraModelMapper();
    }

    /**
     * Compares the view's current model with the baseline from the last load or save: equal
     * schedules move on at once, differing ones wait for the save dialog.
     */
    @Override
    public void onBeforeMoveToOtherScreen() {
        //TODO учесть, что расписание могло не использоваться, поэтому scheduleModel == null
        if (!scheduleEntityMapper.isSchedulesEquals(view.getScheduleModel(), scheduleModel)) {
            // Keeping only one flag set means performRequestedAction runs the most recent request;
            // for example, back then leave-screen ends with only isOnMovedToOtherScreen true.
            isOnMovedToOtherScreen = true;
            isOnBackPressed = isOnCameraChanged = false;
            view.showConfirmSaveScheduleDialog();
        } else {
            view.moveToOtherScreen();
        }
    }

    /**
     * Same check as onBeforeMoveToOtherScreen, with the camera change as the waiting action.
     */
    @Override
    public void onBeforeCameraChange() {
        //TODO учесть, что расписание могло не использоваться, поэтому scheduleModel == null
        if (!scheduleEntityMapper.isSchedulesEquals(view.getScheduleModel(), scheduleModel)) {
            isOnCameraChanged = true;
            isOnBackPressed = isOnMovedToOtherScreen = false;
            view.showConfirmSaveScheduleDialog();
        } else {
            view.changeCamera();
        }
    }

    /**
     * Returns true when the back press is held for the save dialog; otherwise it passes on the
     * result of view.doBack().
     */
    @Override
    public boolean onBackPressed() {
        //TODO учесть, что расписание могло не использоваться, поэтому scheduleModel == null
        if (!scheduleEntityMapper.isSchedulesEquals(view.getScheduleModel(), scheduleModel)) {
            isOnBackPressed = true;
            isOnMovedToOtherScreen = isOnCameraChanged = false;
            view.showConfirmSaveScheduleDialog();
            return true;
        } else {
            return view.doBack();
        }
    }

    /**
     * Declining leaves scheduleEntity and the baseline as they are and just runs the waiting
     * action; with no flag set nothing happens.
     */
    @Override
    public void onDialogSaveScheduleNoBtnClicked() {
        performRequestedAction();
    }

    /**
     * Navigation then waits for the save callback: success runs it, while a balance or other error
     * leaves it pending.
     */
    @Override
    public void onDialogSaveScheduleYesBtnClicked() {
        saveSchedule();
    }

    @Override
    public void onDialogNoticesIsDisabledOkClicked() {
        performRequestedAction();
    }

    /**
     * scheduleEntity is used without a null check, so this relies on a loaded schedule. A null
     * from getRecord leads to removeRecord and an emptied view cell; otherwise that same type is
     * written back through setRecord and its mapped form shown. The view is updated only after the
     * entity call returns, so an exception leaves the view cell untouched.
     */
    @Override
    public void onCellClicked(int indexDay, int indexHour) {
        ScheduleEntity.RecordType currentRecordType = scheduleEntity.getRecord(indexDay, indexHour);
        if (currentRecordType == null) {
            try {
                scheduleEntity.removeRecord(indexDay, indexHour);
                view.setRecordTypeForCell(indexDay, indexHour, null);
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        } else {
            try {
                scheduleEntity.setRecord(indexDay, indexHour, currentRecordType);
                view.setRecordTypeForCell(indexDay, indexHour, scheduleEntityMapper.transformRecord(currentRecordType));
            } catch (IllegalArgumentException e){
                Log.e("SchedulePresenter", "метод setRecord() попытка установить тип записи: \"" + currentRecordType + "\", " +
                        "который не поддерживается устройством");
                view.showMessage("Попытка установить тип записи не поддерживаемый устройством");

            } catch (PublicCameraException e) {
                view.showError(e);
            }
        }
    }

    /**
     * Same pattern as onCellClicked, applied to a whole day through the ForDay entity calls and
     * view setter.
     */
    @Override
    public void onWeekDayClicked(int indexDay) {
        ScheduleEntity.RecordType currentRecordType = scheduleEntity.getRecordForDay(indexDay);
        if (currentRecordType == null) {
            try {
                scheduleEntity.removeRecordForDay(indexDay);
                view.setRecordTypeForDay(indexDay, null);
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        } else {
            try {
                scheduleEntity.setRecordForDay(indexDay, currentRecordType);
                view.setRecordTypeForDay(indexDay, scheduleEntityMapper.transformRecord(currentRecordType));
            } catch (IllegalArgumentException e){
                Log.e("SchedulePresenter", "метод setRecord() попытка установить тип записи: \"" + currentRecordType + "\", который не поддерживается устройством");
                view.showMessage("Попытка установить тип записи не поддерживаемый устройством");
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        }
    }

    /**
     * Same pattern as onCellClicked, applied to one hour across all days through the ForHour
     * calls.
     */
    @Override
    public void onDayTimeClicked(int indexHour) {
        ScheduleEntity.RecordType currentRecordType = scheduleEntity.getRecordForHour(indexHour);
        if (currentRecordType == null) {
            try {
                scheduleEntity.removeRecordForHour(indexHour);
                view.setRecordTypeForHour(indexHour, null);
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        } else {
            try {
                scheduleEntity.setRecordForHour(indexHour, currentRecordType);
                view.setRecordTypeForHour(indexHour, scheduleEntityMapper.transformRecord(currentRecordType));
            } catch (IllegalArgumentException e) {
                Log.e("SchedulePresenter", "метод setRecord() попытка установить тип записи: \"" + currentRecordType + "\", который не поддерживается устройством");
                view.showMessage("Попытка установить тип записи не поддерживаемый устройством");
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        }
    }

    /**
     * Whole-grid form of the same pattern; an exception from the entity leaves every view cell as
     * it was.
     */
    @Override
    public void onAllCellClicked() {
        ScheduleEntity.RecordType currentRecordType = scheduleEntity.getRecordForAll();
        if (currentRecordType == null) {
            try {
                scheduleEntity.removeRecordAllCell();
                view.setRecordTypeForAllCells(null);
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        } else {
            try {
                scheduleEntity.setRecordAllCell(currentRecordType);
                view.setRecordTypeForAllCells(scheduleEntityMapper.transformRecord(currentRecordType));
            } catch (IllegalArgumentException e) {
                Log.e("SchedulePresenter", "метод setRecord() попытка установить тип записи: \"" + currentRecordType + "\", который не поддерживается устройством");
                view.showMessage("Попытка установить тип записи не поддерживаемый устройством");
            } catch (PublicCameraException e) {
                view.showError(e);
            }
        }
    }

    /**
     * Long clicks edit notices rather than record types. A null notice leads to removeNotice. If
     * that throws NotEmptyScheduleNoticeException, setNotice is called on the cell again before
     * the error is shown, and the view cell is not changed.
     */
    @Override
    public void onCellLongClicked(int indexDay, int indexHour) {
        ScheduleEntity.Notice currentNotice = scheduleEntity.getNotice(indexDay, indexHour);
        if (currentNotice == null) {
            try {
                scheduleEntity.removeNotice(indexDay, indexHour);
                view.setNoticeForCell(indexDay, indexHour, null);
            } catch (NotEmptyScheduleNoticeException e) {
                scheduleEntity.setNotice(indexDay, indexHour);
                view.showError(e);
            }
        } else {
            scheduleEntity.setNotice(indexDay, indexHour);
            view.setNoticeForCell(indexDay, indexHour, scheduleEntityMapper.transformNotice(currentNotice));
        }
    }

    /**
     * Day-wide form of onCellLongClicked, with the same restore through setNoticeForDay when
     * removal is refused.
     */
    @Override
    public void onWeekDayLongClicked(int indexDay) {
        ScheduleEntity.Notice currentNoticeForDay = scheduleEntity.getNoticeForDay(indexDay);
        if (currentNoticeForDay == null) {
            try {
                scheduleEntity.removeNoticeForDay(indexDay);
                view.setNoticeForDay(indexDay, null);
            } catch (NotEmptyScheduleNoticeException e) {
                scheduleEntity.setNoticeForDay(indexDay);
                view.showError(e);
            }
        } else {
            scheduleEntity.setNoticeForDay(indexDay);
            view.setNoticeForDay(indexDay, scheduleEntityMapper.transformNotice(currentNoticeForDay));
        }
    }

    /**
     * Hour-wide form of onCellLongClicked, restoring through setNoticeForHour when removal is
     * refused.
     */
    @Override
    public void onDayTimeLongClicked(int indexHour) {
        ScheduleEntity.Notice currentNoticeForHour = scheduleEntity.getNoticeForHour(indexHour);
        if (currentNoticeForHour == null) {
            try {
                scheduleEntity.removeNoticeForHour(indexHour);
                view.setNoticeForHour(indexHour, null);
            } catch (NotEmptyScheduleNoticeException e) {
                scheduleEntity.setNoticeForHour(indexHour);
                view.showError(e);
            }
        } else {
            scheduleEntity.setNoticeForHour(indexHour);
            view.setNoticeForHour(indexHour, scheduleEntityMapper.transformNotice(currentNoticeForHour));
        }
    }

    /**
     * Whole-grid form of onCellLongClicked, restoring through setNoticeAllCell when removal is
     * refused.
     */
    @Override
    public void onAllCellLongClicked() {
        ScheduleEntity.Notice currentNoticeForAll = scheduleEntity.getNoticeForAll();
        if (currentNoticeForAll == null) {
            try {
                scheduleEntity.removeNoticeAllCell();
                view.setNoticeForAllCells(null);
            } catch (NotEmptyScheduleNoticeException e) {
                scheduleEntity.setNoticeAllCell();
                view.showError(e);
            }
        } else {
            scheduleEntity.setNoticeAllCell();
            view.setNoticeForAllCells(scheduleEntityMapper.transformNotice(currentNoticeForAll));
        }
    }

    /**
     * A reload replaces both scheduleEntity and the baseline, so edits not yet saved are
     * discarded.
     */
    @Override
    public void onRefreshScheduleClicked() {
        loadSchedule();
    }

    /**
     * Clears record types, then notices, as two independent steps: a PublicCameraException on
     * records is shown, but the notice clear is still tried.
     */
    @Override
    public void onClearScheduleClicked() {
        // No schedule is held yet, or the last load failed.
        if (scheduleEntity == null) {
            return;
        }
        try {
            scheduleEntity.removeRecordAllCell();
            view.clearCellsRecordTypes();
        } catch (PublicCameraException e) {
            view.showError(e);
        }
        // Each cell's notice as it stands, so a refused clear can put back exactly these.
        Map<ScheduleEntity.Cell, ScheduleEntity.Notice> notices = new HashMap<>();
        for (Map<Integer, ScheduleEntity.Cell> day : scheduleEntity.getTimetable().values())
            for (ScheduleEntity.Cell cell : day.values()) notices.put(cell, cell.notice);
        try {
            scheduleEntity.removeNoticeAllCell();
            view.clearCellsNotices();
        } catch (NotEmptyScheduleNoticeException e) {
            // Restores the notices so the entity matches the view, whose notices were not cleared.
            for (Map.Entry<ScheduleEntity.Cell, ScheduleEntity.Notice> entry : notices.entrySet()) entry.getKey().notice = entry.getValue();
            view.showError(e);
        }
    }

    @Override
    public void onSaveScheduleClicked() {
        saveSchedule();
    }

    @Override
    public void onNotificationsLinkClicked() {
        view.showNotificationsScreen();
    }

    @Override
    public void onCamerasListClicked() {
        // empty
    }

    @Override
    public void onCreate() {
        loadSchedule();
    }

    /**
     * Reads the channel id of whatever camera ControllerCamera holds now, so after a camera change
     * the next load follows the new camera.
     */
    private void loadSchedule() {
        getScheduleCameraUseCase.execute(ControllerCamera.getCamera().getChannelId(), getScheduleCameraUseCaseCallback);
    }

    /**
     * Sends the current camera in its mapped form together with the edited entity. With no
     * schedule loaded nothing is sent and no callback fires, so a waiting navigation does not run.
     */
    private void saveSchedule() {
        if (scheduleEntity != null) {
            setScheduleForCameraUseCase.execute(cameraModelMapper.transformCameraModel(ControllerCamera.getCamera()), scheduleEntity, setScheduleForCameraUseCaseCallback);
        }
    }

    /**
     * Checks the flags in a fixed order (back, other screen, camera change) and clears only the
     * one it acted on; with none set, as after the plain save button, it does nothing.
     */
    private void performRequestedAction() {
        if (isOnBackPressed) {
            view.doBack();
            isOnBackPressed = false;
        } else if (isOnMovedToOtherScreen) {
            view.moveToOtherScreen();
            isOnMovedToOtherScreen = false;
        } else if(isOnCameraChanged){
            view.changeCamera();
            isOnCameraChanged = false;
        }
    }

    /**
     * Maps the entity again rather than passing scheduleModel, and does nothing while no schedule
     * is held.
     */
    private void renderSchedule() {
        if (scheduleEntity != null) {
            view.showScheduleAndSupportRecordTypes(scheduleEntityMapper.transformScheduleEntity(scheduleEntity));
        }
    }

    /**
     * Unsubscribes both use cases, then nulls them along with the schedule state and the mappers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getScheduleCameraUseCase.unsubscribe();
        getScheduleCameraUseCase = null;

        setScheduleForCameraUseCase.unsubscribe();
        setScheduleForCameraUseCase = null;

        scheduleEntity = null;
        scheduleModel = null;
        scheduleEntityMapper = null;
        cameraModelMapper = null;
    }

    /**
     * Redraws from scheduleEntity, so edits not yet saved are shown again after a configuration
     * change.
     */
    @Override
    public void onConfigurationChange() {
        renderSchedule();
    }

    /**
     * Offered after a failed load, when scheduleEntity is null; it repeats the same request as
     * onCreate.
     */
    @Override
    public void onReloadClicked() {
        loadSchedule();
    }
}

/*
 * Shows the editable weekly schedule as two grids: a header row of week days with an "all" entry
 * in front, and the hour-by-day table driven by SettingsScheduleAdapter. Taps and long taps on
 * either grid become day, hour or whole-table events, which go to the four callbacks given through
 * setCallbacks; long taps also vibrate briefly. The setters here pass straight to the adapter, so
 * showSchedule must have supplied a model before any setter call or tap reaches it. The instance
 * is retained across configuration changes, so it keeps its callbacks and adapter while the view
 * is rebuilt.
 */
package presentation.gui.schedule;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.callbacks.Callback2;
import com.nortetia.devsupport.callbacks.Callback3;

import java.util.ArrayList;
import java.util.Arrays;

import presentation.gui.archive.record_selection.calendar.WeekDaysAdapter;
import presentation.model.ScheduleModel;

public class SettingsScheduleFragment extends Fragment {

    /**
     * Vibration length in milliseconds for long taps.
     */
    private static final int VIBRATION_TIME = 100;

    private Callback2<Integer, Boolean> onDayTimeClicked;
    private Callback3<Integer, Integer, Boolean> onCellClicked;
    private Callback2<Integer, Boolean> onWeekDayClicked;
    private Callback1<Boolean> onAllCellsClicked;

    private GridView mTable;

    private SettingsScheduleAdapter settingsScheduleAdapter;


    /**
     * The click handlers call these fields without checking for null, so they must be set before
     * the grids can be tapped.
     */
    public void setCallbacks(Callback2<Integer, Boolean> onDayTimeClicked,
                            Callback3<Integer, Integer, Boolean> onCellClicked,
                            Callback2<Integer, Boolean> onWeekDayClicked,
                            Callback1<Boolean> onAllCellsClicked) {

        this.onDayTimeClicked = onDayTimeClicked;
        this.onCellClicked = onCellClicked;
        this.onWeekDayClicked = onWeekDayClicked;
        this.onAllCellsClicked = onAllCellsClicked;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is recreated, and onCreateView
        // then reattaches the kept adapter to the new table.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> weekDays = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.week_days)));
        // Prepending the "all" label puts it at header position 0, which the header click handlers
        // treat as the whole table.
        weekDays.add(0, getResources().getString(R.string.day_week_all));

        View view = inflater.inflate(R.layout.fragment_settings_schedule, container, false);

        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        mTable = view.findViewById(R.id.settings_schedule_table);
        if(settingsScheduleAdapter != null) mTable.setAdapter(settingsScheduleAdapter);
        mTable.setOnItemClickListener((parent, itemView, position, id) -> {
            // Column 0 holds the hour labels. Position 19 (column 3) is therefore the cell for day
            // 2, hour 2, while position 16 reports hour 2 to onDayTimeClicked.
            int innerPosition = position % 8;

            if(innerPosition == 0) {//if hour clicked
                onDayTimeClicked.callback(settingsScheduleAdapter.getHour(position), false);
            } else {//if cell clicked
                onCellClicked.callback(settingsScheduleAdapter.getDay(position), settingsScheduleAdapter.getHour(position), false);
            }
        });

        mTable.setOnItemLongClickListener((parent, itemView, position, id) -> {
            int innerPosition = position % 8;

            if(innerPosition == 0) {//if hour clicked
                onDayTimeClicked.callback(settingsScheduleAdapter.getHour(position), true);
            } else {//if cell clicked
                onCellClicked.callback(settingsScheduleAdapter.getDay(position), settingsScheduleAdapter.getHour(position), true);
            }

            vibrator.vibrate(VIBRATION_TIME);

            // Returning true consumes the long tap, so the item click listener does not fire as
            // well.
            return true;
        });

        GridView gridView = view.findViewById(R.id.settings_schedule_week_days);
        gridView.setAdapter(new WeekDaysAdapter(weekDays).setClickable(true));
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
                // Header position p is passed through the table adapter's getDay, which treats it
                // as column p of row 0 and returns day p - 1. Position 3 therefore reports day 2.
                if(position != 0) {
                    onWeekDayClicked.callback(settingsScheduleAdapter.getDay(position),false);
                } else {
                    onAllCellsClicked.callback(false);
                }
        });

        gridView.setOnItemLongClickListener((parent, itemView, position, id) -> {
                if(position != 0) {
                    onWeekDayClicked.callback(settingsScheduleAdapter.getDay(position),true);
                } else {
                    onAllCellsClicked.callback(true);
                }

            vibrator.vibrate(VIBRATION_TIME);

            return true;
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // For a retained fragment, onDestroy runs only when the fragment is really removed, not on
        // rotation. Clearing the fields then releases the callbacks and the adapter along with its
        // model.
        onDayTimeClicked = null;
        onCellClicked = null;
        onWeekDayClicked = null;
        onAllCellsClicked = null;

        settingsScheduleAdapter = null;
    }

    public void showSchedule(ScheduleModel scheduleModel) {
        // Each call builds a new adapter over the given model. Before the view exists it is only
        // kept, and onCreateView sets it on the table.
        settingsScheduleAdapter = new SettingsScheduleAdapter(scheduleModel);
        if(mTable == null) return;

        mTable.setAdapter(settingsScheduleAdapter);
    }

    public void setNoticeForCell(int positionDay, int positionHour, ScheduleModel.Notice noticeType) {
        settingsScheduleAdapter.setNoticeForCell(positionDay, positionHour, noticeType);
    }

    public void setNoticeForDay(int positionDay, ScheduleModel.Notice noticeType) {
        settingsScheduleAdapter.setNoticeForDay(positionDay, noticeType);
    }

    public void setNoticeForAllCells(ScheduleModel.Notice noticeType) {
        settingsScheduleAdapter.setNoticeForAllCells(noticeType);
    }

    public void setNoticeForHour(int positionHour, ScheduleModel.Notice noticeType) {
        settingsScheduleAdapter.setNoticeForHour(positionHour, noticeType);
    }

    public void clearCellsRecordTypes() {
        settingsScheduleAdapter.clearCellsRecordTypes();
    }

    public void clearCellsNotices() {
        settingsScheduleAdapter.clearCellsNotices();
    }

    public void setRecordTypeForCell(int positionDay, int positionHour, ScheduleModel.RecordType recordType) {
        settingsScheduleAdapter.setRecordTypeForCell(positionDay, positionHour, recordType);
    }

    public void setRecordTypeForDay(int positionDay, ScheduleModel.RecordType recordType) {
        settingsScheduleAdapter.setRecordTypeForDay(positionDay, recordType);
    }

    public void setRecordTypeForAllCells(ScheduleModel.RecordType recordType) {
        settingsScheduleAdapter.setRecordTypeForAllCells(recordType);
    }

    public void setRecordTypeForHour(int positionHour, ScheduleModel.RecordType recordType) {
        settingsScheduleAdapter.setRecordTypeForHour(positionHour, recordType);
    }

    public ScheduleModel getScheduleModel() {
        // Returns null until showSchedule has been called, and again after onDestroy.
        return settingsScheduleAdapter == null ? null : settingsScheduleAdapter.getScheduleModel();
    }
}

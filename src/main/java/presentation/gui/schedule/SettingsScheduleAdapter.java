/*
 * Feeds a 24-row by 8-column schedule grid from a ScheduleModel timetable, which maps a day index
 * to an hour index to a cell. Column 0 of each row shows an hour label from the day_hours array.
 * Columns 1 to 7 are day cells: the cell's record type picks the background and its notice picks
 * the icon. findTimetableIndex turns a grid position into a day and an hour, both for drawing and
 * for callers through getDay and getHour. The setters change cells in the timetable directly and
 * then call notifyDataSetChanged so the grid redraws.
 */
package presentation.gui.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsView;

import java.util.HashMap;

import presentation.gui._root.NortetiaApp;
import presentation.model.ScheduleModel;

public class SettingsScheduleAdapter extends BaseAdapter {

    /**
     * 24 hour rows times 8 columns: the label column plus seven day columns.
     */
    private final int ITEMS_COUNT = 192;

    private String[] dayHours;
    /**
     * Read and written by every setter, and indexed first by day, then by hour.
     */
    private HashMap<Integer,HashMap<Integer,ScheduleModel.Cell>> timetable;
    private ScheduleModel scheduleModel;


    public SettingsScheduleAdapter(ScheduleModel scheduleModel) {
        this.scheduleModel = scheduleModel;
        this.timetable = scheduleModel.getTimetable();
        Context context = NortetiaApp.getAppContext();
        dayHours = context.getResources().getStringArray(R.array.day_hours);
    }

    @Override
    public int getCount() {
        return ITEMS_COUNT;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_settings_schedule_table, parent, false);
        }

        TextView cellText = convertView.findViewById(R.id.item_settings_schedule_table_name);
        cellText.setBackgroundResource(getCellColor(i));
        convertView.findViewById(R.id.item_settings_schedule_notif_view).setBackgroundResource(getNotifIcon(i));

        // Only the first column carries text; for example, position 16 is row 2, so it shows
        // dayHours[2]. Other cells are cleared because a recycled view may still hold an old
        // label.
        if(i % 8 == 0) {
            cellText.setText(dayHours[i / 8]);
        } else {
            cellText.setText("");
        }

        ToolsView.setClickableBackground(cellText);

        return convertView;
    }

    private @DrawableRes int getNotifIcon(int positionInTable) {
        // Returning 0 removes the background of the notice view, both for label cells and for
        // cells with no notice set.
        if(positionInTable % 8 == 0) {
            return 0;
        }

        int[] timetableIndex = findTimetableIndex(positionInTable);

        if(timetable.get(timetableIndex[0]).get(timetableIndex[1]).getNotice() == ScheduleModel.Notice.ON) {
            return R.drawable.ic_notifications_on;
        } else if(timetable.get(timetableIndex[0]).get(timetableIndex[1]).getNotice() == ScheduleModel.Notice.OFF) {
            return R.drawable.ic_notifications_off;
        }

        return 0;
    }

    private @DrawableRes int getCellColor(int positionInTable) {

        if(positionInTable % 8 == 0) {
            return R.drawable.cell_record_none;
        }

        // A cell with no record type leaves this null, which falls through to the empty-cell
        // drawable.
        ScheduleModel.RecordType recordType = null;
        int[] timetableIndex = findTimetableIndex(positionInTable);
        if(timetableIndex != null) {
            recordType = timetable.get(timetableIndex[0]).get(timetableIndex[1]).getRecordType();
        }

        @DrawableRes int color = R.drawable.cell_record_none;

        if(recordType == ScheduleModel.RecordType.CONSTANT) {
            color = R.drawable.cell_record_permanent;
        } else if (recordType == ScheduleModel.RecordType.CALLING) {
            color = R.drawable.bg_cell_record_by_pressing;
        } else if (recordType == ScheduleModel.RecordType.MOTIONDETECTION) {
            color = R.drawable.cell_record_detection;
        }

        return color;
    }

    /**
     * Walks the grid row by row, so the result equals day = column - 1 and hour = row. For
     * example, position 19 is row 2, column 3, giving day 2 and hour 2. A label position yields
     * day 7 with its row's hour, and a position outside 0 to 191 leaves {-1, -1}.
     */
    private int[] findTimetableIndex(int positionInTable) {
        int[] timetableIndex = {-1, -1};
        int itemNumber = 0;

        for(int i = 0; i < 24; i++) {
            for(int j = 0; j < 8; j++) {
                if(itemNumber == positionInTable) {
                    if(positionInTable % 8 == 0) {
                        timetableIndex[0] = 7;
                    } else {
                        timetableIndex[0] = j - 1;
                    }
                    timetableIndex[1] = i;
                    return timetableIndex;
                }
                itemNumber++;
            }
        }

        return timetableIndex;
    }

    public int getDay(int positionInTable) {
        return findTimetableIndex(positionInTable)[0];
    }

    public int getHour(int positionInTable) {
        return findTimetableIndex(positionInTable)[1];
    }

    public void setNoticeForCell(int positionDay, int positionHour, ScheduleModel.Notice noticeType) {
        timetable.get(positionDay).get(positionHour).setNotice(noticeType);
        notifyDataSetChanged();
    }

    public void setNoticeForDay(int positionDay, ScheduleModel.Notice noticeType) {
        // Iterates over the day's existing hour keys, so only the hours present in the model are
        // changed.
        for(int i : timetable.get(positionDay).keySet()) {
            timetable.get(positionDay).get(i).setNotice(noticeType);
        }

        notifyDataSetChanged();
    }

    public void setNoticeForAllCells(ScheduleModel.Notice noticeType) {
        for(int i : timetable.keySet()) {
            for(int j : timetable.get(i).keySet()) {
                timetable.get(i).get(j).setNotice(noticeType);
            }
        }

        notifyDataSetChanged();
    }

    public void setNoticeForHour(int positionHour, ScheduleModel.Notice noticeType) {
        // Every day in the timetable must contain positionHour, since the lookup result is used
        // without a check.
        for(int i : timetable.keySet()) {
            timetable.get(i).get(positionHour).setNotice(noticeType);
        }

        notifyDataSetChanged();
    }

    public void clearCellsRecordTypes() {
        // Passing null clears every cell's record type, and getCellColor then draws the empty-cell
        // drawable.
        setRecordTypeForAllCells(null);
        notifyDataSetChanged();
    }

    public void clearCellsNotices() {
        // A null notice makes getNotifIcon return 0, so no icon is drawn.
        setNoticeForAllCells(null);
        notifyDataSetChanged();
    }

    public void setRecordTypeForCell(int positionDay, int positionHour, ScheduleModel.RecordType recordType) {
        timetable.get(positionDay).get(positionHour).setRecordType(recordType);
        notifyDataSetChanged();
    }

    public void setRecordTypeForDay(int positionDay, ScheduleModel.RecordType recordType) {
        for(int i : timetable.get(positionDay).keySet()) {
            timetable.get(positionDay).get(i).setRecordType(recordType);
        }

        notifyDataSetChanged();
    }

    public void setRecordTypeForAllCells(ScheduleModel.RecordType recordType) {
        for(int i : timetable.keySet()) {
            for(int j : timetable.get(i).keySet()) {
                timetable.get(i).get(j).setRecordType(recordType);
            }
        }

        notifyDataSetChanged();
    }

    public void setRecordTypeForHour(int positionHour, ScheduleModel.RecordType recordType) {
        for(int i : timetable.keySet()) {
            timetable.get(i).get(positionHour).setRecordType(recordType);
        }

        notifyDataSetChanged();
    }

    public ScheduleModel getScheduleModel() {
        return scheduleModel;
    }
}

/*
 * Converts a domain schedule into the presentation ScheduleModel and compares two such models cell
 * by cell. transformScheduleEntity fills a map from day to hour to Cell, passing each cell's
 * record type and notice through transformRecord and transformNotice. It then copies the supported
 * record types. isSchedulesEquals reads those same Cell fields back, so it compares exactly what
 * the conversion produced.
 */
package presentation.model.mapper;

import com.nortetia.domain.entities.settings.ScheduleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import presentation.model.ScheduleModel;

public class ScheduleEntityMapper {

    /**
     * Returns null for a null entity rather than an empty schedule.
     */
    public ScheduleModel transformScheduleEntity(ScheduleEntity scheduleEntity) {

        ScheduleModel result = null;

        if (scheduleEntity != null) {

            HashMap<Integer, HashMap<Integer, ScheduleModel.Cell>> timetable = new HashMap<>();

            // Reads days 0 to 7 and hours 0 to 23, so the entity's getCell must accept every such
            // pair. The timetable ends up with 8 × 24 = 192 cells.
            for (int i = 0; i < 8; i++) {
                HashMap<Integer, ScheduleModel.Cell> day = new HashMap<>();
                for (int j = 0; j < 24; j++) {

                    ScheduleModel.Cell cell = new ScheduleModel.Cell(
                            transformRecord(scheduleEntity.getCell(i, j).recordType),
                            transformNotice(scheduleEntity.getCell(i, j).notice)
                    );

                    day.put(j, cell);
                }
                timetable.put(i, day);
            }

            List<ScheduleModel.RecordType> recordTypes = new ArrayList<>();

            // Any value outside the three listed cases is skipped, so the result can be shorter
            // than the source list.
            for (ScheduleEntity.RecordType recordType : scheduleEntity.getSupportRecordType()) {
                switch (recordType) {
                    case CONSTANT:
                        recordTypes.add(ScheduleModel.RecordType.CONSTANT);
                        break;

                    case CALLING:
                        recordTypes.add(ScheduleModel.RecordType.CALLING);
                        break;

                    case MOTIONDETECTION:
                        recordTypes.add(ScheduleModel.RecordType.MOTIONDETECTION);
                        break;
                }
            }


            result = new ScheduleModel(timetable, recordTypes);
        }

        return result;
    }


    /**
     * Anything other than ON or OFF, including null, yields null, so a Cell may carry a null
     * notice.
     */
    public ScheduleModel.Notice transformNotice(ScheduleEntity.Notice notice) {
        if (notice == ScheduleEntity.Notice.ON) {
            return ScheduleModel.Notice.ON;
        } else if (notice == ScheduleEntity.Notice.OFF) {
            return ScheduleModel.Notice.OFF;
        }
        return null;
    }

    /**
     * A null or unlisted record type yields null, so a Cell's record type may be null.
     */
    public ScheduleModel.RecordType transformRecord(ScheduleEntity.RecordType record) {
        if (record == ScheduleEntity.RecordType.MOTIONDETECTION) {
            return ScheduleModel.RecordType.MOTIONDETECTION;
        } else if (record == ScheduleEntity.RecordType.CONSTANT) {
            return ScheduleModel.RecordType.CONSTANT;
        } else if (record == ScheduleEntity.RecordType.CALLING) {
            return ScheduleModel.RecordType.CALLING;
        }
        return null;
    }

    /**
     * Two null schedules count as equal, and exactly one null makes them differ.
     */
    public boolean isSchedulesEquals(ScheduleModel schedule1, ScheduleModel schedule2) {
        if (schedule1 == null && schedule2 == null) {
            return true;
        }

        if (schedule1 == null && schedule2 != null) {
            return false;
        }

        if (schedule1 != null && schedule2 == null) {
            return false;
        }

        HashMap<Integer, HashMap<Integer, ScheduleModel.Cell>> timetable1 = schedule1.getTimetable();
        HashMap<Integer, HashMap<Integer, ScheduleModel.Cell>> timetable2 = schedule2.getTimetable();

        // Two null timetables are equal without any further checks.
        if (timetable1 == null && timetable2 == null) {
            return true;
        }

        if (timetable1 == null && timetable2 != null) {
            return false;
        }

        if (timetable1 != null && timetable2 == null) {
            return false;
        }

        if (timetable1.size() != timetable2.size()) {
            return false;
        }

        // Walks schedule1's days and hours and looks up the same keys in schedule2. The method
        // returns true when the day counts match and every cell of schedule1 has an identical
        // notice and record type, compared by identity.
        for (Integer dayKey1 : timetable1.keySet()) {
            HashMap<Integer, ScheduleModel.Cell> cells1 = timetable1.get(dayKey1);
            HashMap<Integer, ScheduleModel.Cell> cells2 = timetable2.get(dayKey1);

            for (Integer cellKey : cells1.keySet()) {
                ScheduleModel.Cell cell1 = cells1.get(cellKey);
                ScheduleModel.Cell cell2 = cells2.get(cellKey);
                if (cell1.getNotice() != cell2.getNotice() || cell1.getRecordType() != cell2.getRecordType()) {
                    return false;
                }
            }
        }

        return true;
    }

}

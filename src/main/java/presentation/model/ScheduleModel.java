/*
 * Holds a schedule as a two-level map of integer keys to cells, each pairing a RecordType with an
 * ON or OFF Notice, plus a list of record types. The constructor and getters pass the given map
 * and list by reference, so callers share them and can change them.
 */
package presentation.model;

import java.util.HashMap;
import java.util.List;

public class ScheduleModel {
    // region variables
    private HashMap<Integer, HashMap<Integer, Cell>> timetable;
    private List<RecordType> recordTypes;
    // endregion

    // region constructor
    public ScheduleModel(HashMap<Integer, HashMap<Integer, Cell>> timetable, List<RecordType> recordTypes) {
        this.timetable = timetable;
        this.recordTypes = recordTypes;
    }
    // endregion

    // region getters & setters
    public HashMap<Integer, HashMap<Integer, Cell>> getTimetable() {
        return timetable;
    }

    public List<RecordType> getRecordTypes() {
        return recordTypes;
    }
    // endregion

    // region Classes
    public static class Cell {
        private RecordType recordType;
        private Notice notice;

        public Cell(RecordType recordType, Notice notice) {
            this.recordType = recordType;
            this.notice = notice;
        }

        public RecordType getRecordType() {
            return recordType;
        }

        public void setRecordType(RecordType recordType) {
            this.recordType = recordType;
        }

        public Notice getNotice() {
            return notice;
        }

        public void setNotice(Notice notice) {
            this.notice = notice;
        }
    }

    public enum RecordType {
        MOTIONDETECTION, CONSTANT, CALLING
    }

    public enum Notice {
        ON, OFF
    }

    // endregion
}

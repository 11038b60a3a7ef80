/*
 * Models a weekly recording and notification schedule as a grid of hourly cells: days 0 to 6
 * (Monday to Sunday) plus a summary row 7 that calcAllDay rebuilds from them. Every range setter
 * and remover funnels into one rectangular loop over days and hours. Recording changes are refused
 * for a camera with public access and accept only the types allowed for the schedule's kind. The
 * getRecord and getNotice families read one cell, a day, an hour across the week or the whole
 * week. When the cells they read agree, those getters return the value that follows in a fixed
 * cycle. Reads through getCell and getTimetable refresh row 7 first.
 */
package com.nortetia.domain.entities.settings;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.exception.settings.NotEmptyScheduleNoticeException;
import com.nortetia.domain.exception.settings.PublicCameraException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleEntity {

    public enum RecordType{
        MOTIONDETECTION, CONSTANT, CALLING
    }

    public enum Notice{
        ON, OFF
    }

    public enum Type{
        CAMERA, DOORSTATION
    }

    private CameraEntity cameraEntity;
    /**
     * Starts with MOTIONDETECTION and CONSTANT, and CALLING is added only for a DOORSTATION
     * schedule; getSupportRecordType returns this list itself.
     */
    private final List<RecordType> supportRecordType = new ArrayList<RecordType>();
    /**
     * setNotice writes this value into cells and removeNotice writes null.
     */
    private final Notice noticeEnable;
    /**
     * Outer key is the day, with 7 for the derived row, and inner key is the hour 0 to 23; all 8 ×
     * 24 = 192 cells exist from construction.
     */
    private HashMap<Integer, HashMap<Integer, Cell>> timetable;

    public ScheduleEntity(Type type, Notice noticeEnable){
        this.noticeEnable = noticeEnable;
        supportRecordType.add(RecordType.MOTIONDETECTION);
        supportRecordType.add(RecordType.CONSTANT);
        if (type == Type.DOORSTATION) supportRecordType.add(RecordType.CALLING);

        this.timetable = new HashMap<>();
        // Row 7 is filled here too, so calcAllDay can write into its cells without creating them.
        for (int i = 0; i < 8; i++){
            HashMap<Integer, Cell> map = new HashMap<>();
            for (int j = 0; j < 24; j++) {
                map.put(j,new Cell());
            }
            timetable.put(i,map);
        }
    }

    /**
     * A fresh cell has null in both fields, meaning no recording and no notice for that hour.
     */
    public class Cell{

        public RecordType recordType;

        public Notice notice;

        @Override
        public String toString() {
            return "["+recordType+"] ["+notice+"]";
        }

    }

    public void setCameraEntity(CameraEntity cameraEntity) {
        this.cameraEntity = cameraEntity;
    }

    /**
     * Touches the rectangle of days beginDay..endDay crossed with hours beginDayHour..endDayHour,
     * not a span running across midnight. For example, setRecord(0,8,4,17,CONSTANT) marks 10 hours
     * on each of 5 days, 50 cells, while a begin hour above the end hour marks nothing. Day or
     * hour values outside the grid simply match no key.
     */
    public void setRecord(int beginDay,int beginDayHour,int endDay, int endDayHour,RecordType recordType) throws PublicCameraException {
        // An unsupported type, such as CALLING on a CAMERA schedule, or a null type fails here
        // before any cell changes.
        if (!supportRecordType.contains(recordType)) throw new IllegalArgumentException();
        // With no camera attached, the public-access check is skipped.
        if (cameraEntity!=null && cameraEntity.getPublicAccess()) throw new PublicCameraException();
        for (Map.Entry<Integer, HashMap<Integer, Cell>> entryDay : timetable.entrySet()) {
            if (entryDay.getKey() >= beginDay && entryDay.getKey() <= endDay) {
                for (Map.Entry<Integer, Cell> entryHour : entryDay.getValue().entrySet()) {
                    if (entryHour.getKey() >= beginDayHour && entryHour.getKey() <= endDayHour)
                        entryHour.getValue().recordType = recordType;
                }
            }
        }
    }

    public void setRecordAllCell(RecordType recordType) throws PublicCameraException {
        // End day 6 leaves row 7 for calcAllDay to derive.
        setRecord(0,0,6,23,recordType);
    }

    public void setRecord(int day,int hour, RecordType recordType) throws PublicCameraException {
        setRecord(day,hour,day,hour,recordType);
    }

    public void setRecordForDay(int day, RecordType recordType) throws PublicCameraException {
        setRecord(day,0,day,23,recordType);
    }
    //monday->sunday
    public void setRecordForHour(int hour, RecordType recordType) throws PublicCameraException {
        setRecord(0,hour,6,hour,recordType);
    }

    /**
     * Same rectangle and the same public-access refusal as setRecord, but with no type check,
     * since it only writes null.
     */
    public void removeRecord(int beginDay,int beginDayHour,int endDay, int endDayHour) throws PublicCameraException {
        if (cameraEntity!=null && cameraEntity.getPublicAccess()) throw new PublicCameraException();
        for (Map.Entry<Integer, HashMap<Integer, Cell>> entryDay : timetable.entrySet()) {
            if (entryDay.getKey() >= beginDay && entryDay.getKey() <= endDay) {
                for (Map.Entry<Integer, Cell> entryHour : entryDay.getValue().entrySet()) {
                    if (entryHour.getKey() >= beginDayHour && entryHour.getKey() <= endDayHour)
                        entryHour.getValue().recordType = null;
                }
            }
        }
    }

    public void removeRecordAllCell() throws PublicCameraException {
        removeRecord(0,0,6,23);
    }

    public void removeRecord(int day,int hour) throws PublicCameraException {
        removeRecord(day,hour,day,hour);
    }

    public void removeRecordForDay(int day) throws PublicCameraException {
        removeRecord(day,0,day,23);
    }

    public void removeRecordForHour(int hour) throws PublicCameraException {
        removeRecord(0,hour,6,hour);
    }

    /**
     * Writes noticeEnable into each cell of the rectangle, so on a schedule built with Notice.OFF
     * the cells hold OFF rather than null; unlike the recording setters it does not check public
     * access.
     */
    public void setNotice(int beginDay,int beginDayHour,int endDay, int endDayHour) {
        for (Map.Entry<Integer, HashMap<Integer, Cell>> entryDay : timetable.entrySet()) {
            if (entryDay.getKey() >= beginDay && entryDay.getKey() <= endDay) {
                for (Map.Entry<Integer, Cell> entryHour : entryDay.getValue().entrySet()) {
                    if (entryHour.getKey() >= beginDayHour && entryHour.getKey() <= endDayHour)
                        entryHour.getValue().notice = noticeEnable;
                }
            }
        }
    }

    public void setNoticeAllCell(){
        setNotice(0,0,6,23);
    }

    public void setNotice(int day,int hour){
        setNotice(day,hour,day,hour);
    }

    public void setNoticeForDay(int day){
        setNotice(day,0,day,23);
    }

    public void setNoticeForHour(int hour){
        setNotice(0,hour,6,hour);
    }

    /**
     * Cells are cleared and row 7 is recomputed before the check, so when the exception is thrown
     * the cells are already cleared. The check runs only when noticeEnable is ON, and it throws
     * when not one of the 192 cells still has a notice. Recomputing first keeps a stale row 7 from
     * hiding that state.
     */
    public void removeNotice(int beginDay,int beginDayHour,int endDay, int endDayHour) throws NotEmptyScheduleNoticeException {
        for (Map.Entry<Integer, HashMap<Integer, Cell>> entryDay : timetable.entrySet()) {
            if (entryDay.getKey() >= beginDay && entryDay.getKey() <= endDay) {
                for (Map.Entry<Integer, Cell> entryHour : entryDay.getValue().entrySet()) {
                    if (entryHour.getKey() >= beginDayHour && entryHour.getKey() <= endDayHour)
                        entryHour.getValue().notice = null;
                }
            }
        }
        calcAllDay();
        if (noticeEnable == Notice.ON){
            boolean allEmpty = true;
            for (Map.Entry<Integer, HashMap<Integer, Cell>> entryDay : timetable.entrySet()) {
                for (Map.Entry<Integer, Cell> entryHour : entryDay.getValue().entrySet()) {
                    if (entryHour.getValue().notice != null) allEmpty = false;
                }
                if (!allEmpty) break;
            }
            if (allEmpty) throw new NotEmptyScheduleNoticeException();
        }
    }

    public void removeNoticeAllCell() throws NotEmptyScheduleNoticeException {
        removeNotice(0,0,6,23);
    }

    public void removeNotice(int day,int hour) throws NotEmptyScheduleNoticeException {
        removeNotice(day,hour,day,hour);
    }

    public void removeNoticeForDay(int day) throws NotEmptyScheduleNoticeException {
        removeNotice(day,0,day,23);
    }

    public void removeNoticeForHour(int hour) throws NotEmptyScheduleNoticeException {
        removeNotice(0,hour,6,hour);
    }

    /**
     * Day must be 0 to 7 and hour 0 to 23; an unknown day makes the first get return null, so the
     * second get throws NullPointerException.
     */
    public Cell getCell(int day,int hour){
        calcAllDay();
        return timetable.get(day).get(hour);
    }

    /**
     * Returns the live map, so changes made through it reach this schedule.
     */
    public HashMap<Integer, HashMap<Integer, Cell>> getTimetable() {
        calcAllDay();
        return timetable;
    }

    public List<RecordType> getSupportRecordType(){
        return supportRecordType;
    }

    public Notice getNoticeState(){
        return noticeEnable;
    }

    /**
     * Each argument is a real index or -1 for all days or all hours. When every examined cell
     * shares a type, the result is the next type from changeRecordType. When they differ, the
     * first examined cell's stored type comes back unchanged. Example on a CAMERA schedule: a
     * Monday set entirely to CONSTANT gives getRecord(0,-1) = MOTIONDETECTION.
     */
    public RecordType getRecord(int day, int hour){
        if (day != -1 && hour != -1){
            RecordType recordType = getCell(day,hour).recordType;
            return changeRecordType(recordType);
        }
        if (day != -1 && hour == -1) {
            for (int i = 0; i < 24; i++) {
                if (timetable.get(day).get(i).recordType != timetable.get(day).get(0).recordType)
                    return timetable.get(day).get(0).recordType;
            }
            return changeRecordType(timetable.get(day).get(0).recordType);
        }
        if (day == -1 && hour != -1) {
            for (int i = 0; i < 7; i++) {
                if (timetable.get(i).get(hour).recordType != timetable.get(0).get(hour).recordType)
                    return timetable.get(0).get(hour).recordType;
            }
            return changeRecordType(timetable.get(0).get(hour).recordType);
        }
        if (day == -1 && hour == -1) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 24; j++)
                    if (timetable.get(i).get(j).recordType != timetable.get(0).get(0).recordType)
                        return timetable.get(0).get(0).recordType;
            }
            return changeRecordType(timetable.get(0).get(0).recordType);
        }
        throw new IllegalArgumentException("\u0420\u045c\u0420\u00b5\u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u00b5 \u0420\u00b7\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0420\u0455\u0420\u0406 day: "+day+" hour: "+hour);
    }

    public RecordType getRecordForDay(int day){
        return getRecord(day,-1);
    }

    public RecordType getRecordForHour(int hour){
        return getRecord(-1,hour);
    }

    public RecordType getRecordForAll(){
        return getRecord(-1,-1);
    }

    /**
     * Follows the cycle CONSTANT, MOTIONDETECTION, CALLING, null, CONSTANT, skipping types this
     * schedule lacks, and null ends the loop although it is not in the list. On a CAMERA schedule,
     * MOTIONDETECTION goes to CALLING, which is unsupported, and then on to null, which gives the
     * cycle CONSTANT, MOTIONDETECTION, null.
     */
    private RecordType changeRecordType(RecordType recordType){
        RecordType newRecordType;
        do {
            if (recordType == RecordType.MOTIONDETECTION )
                newRecordType = RecordType.CALLING;
            else if (recordType == RecordType.CALLING )
                newRecordType = null;
            else if (recordType == null )
                newRecordType = RecordType.CONSTANT;
            else if (recordType == RecordType.CONSTANT )
                newRecordType = RecordType.MOTIONDETECTION;
            else break;

            recordType = newRecordType;
        } while (recordType != null && !supportRecordType.contains(recordType));
        return recordType;
    }

    /**
     * Uses the same -1 convention as getRecord. A group returns null only when all of its cells
     * have a notice (24 for a day, 7 for an hour across the week, 168 for the week), and
     * noticeEnable otherwise. A single cell flips the same way through changeNoticeType.
     */
    public Notice getNotice(int day, int hour){
        if (day != -1 && hour != -1)
            return changeNoticeType(getCell(day,hour).notice);

        if (day != -1 && hour == -1) {
            int noticeCount = 0;
            for (int i = 0; i < 24; i++) {
                if (timetable.get(day).get(i).notice != null) noticeCount++;
            }
            if (noticeCount == 24) return null; return noticeEnable;
        }

        if (day == -1 && hour != -1) {
            int noticeCount = 0;
            for (int i = 0; i < 7; i++) {
                if (timetable.get(i).get(hour).notice != null) noticeCount++;
            }
            if (noticeCount == 7) return null; return noticeEnable;
        }

        if (day == -1 && hour == -1) {
            int noticeCount = 0;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 24; j++)
                    if (timetable.get(i).get(j).notice != null) noticeCount++;
            }
            if (noticeCount == 168) return null; return noticeEnable;
        }

        throw new IllegalArgumentException("\u0420\u045c\u0420\u00b5\u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u2039\u0420\u00b5 \u0420\u00b7\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0420\u0455\u0420\u0406 day: "+day+" hour: "+hour);
    }

    private Notice changeNoticeType(Notice notice){
        return notice == null ? noticeEnable : null;
    }

    public Notice getNoticeForDay(int day){
        return getNotice(day,-1);
    }

    public Notice getNoticeForHour(int hour){
        return getNotice(-1,hour);
    }

    public Notice getNoticeForAll(){
        return getNotice(-1,-1);
    }

    /**
     * For each hour, row 7 takes the record type shared by all seven days, with an all-null column
     * counting as shared, and null otherwise. Its notice is the last day's notice when all seven
     * days have one, and null otherwise. Example: CONSTANT from Monday to Saturday and null on
     * Sunday at 09:00 gives row 7 a null type at 09:00.
     */
    private void calcAllDay(){
        HashMap<Integer, Cell> allDay = timetable.get(7);

        for (int i = 0; i < 24; i++) {
            RecordType recordType = null;
            boolean typeTaken = false;
            for (int j = 0; j < 7; j++) {
                Cell cell = timetable.get(j).get(i);
                // typeTaken turns true once the first day's type is taken, and later days must match
                // that type.
                if (cell!=null && (!typeTaken || recordType == cell.recordType)){
                    if (!typeTaken){
                        typeTaken = true;
                        recordType = cell.recordType;
                    }
               } else {
                    recordType = null;
                    break;
                }
            }
            allDay.get(i).recordType = recordType;


            Notice notice = null;
            for (int j = 0; j < 7; j++) {
                Cell cell = timetable.get(j).get(i);
                if (cell!=null && cell.notice!=null){
                    notice = cell.notice;
                } else {
                    notice = null;
                    break;
                }
            }
            allDay.get(i).notice = notice;
        }
    }

    @Override
    public String toString() {
        String string = "ScheduleEntity:\n  cameraEntity "+cameraEntity+" \n  noticeEnable "+noticeEnable+" \n  supportRecordType "+supportRecordType+" \n\n";
        // Index 7 labels the derived row, which appears in the output because the grid is read
        // through getTimetable.
        String days[] = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday","All day"};
        String hours[] = {"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00","09:00","10:00","11:00",
                "12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00"};
        HashMap<Integer, HashMap<Integer, Cell>> timetable = this.getTimetable();
        for (Map.Entry<Integer, HashMap<Integer, Cell>> entry: timetable.entrySet()) {
            int day = entry.getKey();
            string += days[day]+"\n";
            for (Map.Entry<Integer, Cell> entry2: entry.getValue().entrySet()) {
                int hour = entry2.getKey();
                string += hours[hour]+" "+entry2.getValue()+"\n";
            }
        }
        return string;
    }

}

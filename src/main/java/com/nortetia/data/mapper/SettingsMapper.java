/*
 * Converts between the settings server's JSON and the domain notification and schedule entities,
 * in both directions. Each parse method first passes the raw response through
 * mapperCheckJsonResponseString, which hands it to the inherited CheckJsonResponseString and turns
 * server error codes into typed domain exceptions. Only after that check does a parse method read
 * the "data" member. The serializers build request bodies straight from the entity, with no such
 * check. Notification channels travel as 1, 0 or null, and the schedule serializer writes 8 rows
 * of 24 cells.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.NoticeEntity;
import com.nortetia.domain.entities.settings.NoticeEntity.Value;
import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity.Notice;
import com.nortetia.domain.entities.settings.ScheduleEntity.RecordType;
import com.nortetia.domain.entities.settings.ScheduleEntity.Type;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.IncorrectDataException;
import com.nortetia.domain.exception.InvalidDeviceIDException;
import com.nortetia.domain.exception.cameras.DeviceNotAttachedToSubscriberException;
import com.nortetia.domain.exception.cameras.PublicCameraIsAnotherException;
import com.nortetia.domain.exception.settings.NonSupportedRecordTypeException;
import com.nortetia.domain.exception.settings.NotEmptyScheduleNoticeException;
import com.nortetia.domain.exception.settings.NotSaveEnabledNotificationSettingException;
import com.nortetia.domain.exception.settings.NotSaveSettingsAllCamerasException;
import com.nortetia.domain.exception.settings.PublicCameraException;
import com.nortetia.domain.exception.settings.SaveOnlyNotifSettingForPublicCameraException;
import com.nortetia.domain.exception.settings.ScheduleExcessLimitIntervalsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMapper extends JsonMapper {

    /**
     * Reads the three camera notification groups from the "data" object by key and ignores any
     * other key. Each channel flag and cost sits in its own try block, so a missing or mistyped
     * field keeps the entity's default while the other fields still load. A flag is on only when
     * it is the integer 1: "email":1 gives true, while 0 or 2 gives false. A string "1" fails the
     * Integer cast and is skipped.
     */
    public static NoticeCameraEntity jsonStringToNoticeCameraEntity(String json) throws Exception {
        // Called outside the try below, so server error exceptions reach the caller as their own
        // types rather than as IncorrectResponseServerException.
        JSONObject all = SettingsMapper.mapperCheckJsonResponseString(json);
        // Created before parsing, so any field not found in the response keeps whatever default
        // the entity sets.
        NoticeCameraEntity noticeCameraEntity = new NoticeCameraEntity();
        try {
            JSONObject data = all.getJSONObject("data");
            for (Iterator iter = data.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                // Every value under "data" must be an object; anything else throws here and the
                // whole call fails through the outer catch.
                JSONObject value = (JSONObject) data.get(key);
                if (key.equals("device_connection")) {
                    try {
                        noticeCameraEntity.setCameraConnect(NoticeEntity.Type.EMAIL, ((Integer) value.get("email")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setCameraConnect(NoticeEntity.Type.SMS, ((Integer) value.get("sms")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        // The cost must arrive as a string, e.g. "1.50" gives 1.5; a numeric JSON
                        // value fails the String cast and the cost is left unset.
                        noticeCameraEntity.setCameraConnectCost(NoticeEntity.Type.SMS, Double.parseDouble((String) value.get("sms_cost")));
                    } catch (Exception e) {
                    }
                } else if (key.equals("motion_detector_triggering")) {
                    try {
                        noticeCameraEntity.setMotionDetectorImage(NoticeEntity.Type.EMAIL, ((Integer) value.get("email")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setMotionDetectorImage(NoticeEntity.Type.SMS, ((Integer) value.get("sms")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        // Only the detector groups read a push flag; device_connection reads none.
                        noticeCameraEntity.setMotionDetectorImage(NoticeEntity.Type.PUSH, ((Integer) value.get("push")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setMotionDetectorImageCost(NoticeEntity.Type.SMS, Double.parseDouble((String) value.get("sms_cost")));
                    } catch (Exception e) {
                    }
                } else if (key.equals("pir_detector_triggering")) {
                    try {
                        noticeCameraEntity.setMotionDetectorPir(NoticeEntity.Type.EMAIL, ((Integer) value.get("email")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setMotionDetectorPir(NoticeEntity.Type.SMS, ((Integer) value.get("sms")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setMotionDetectorPir(NoticeEntity.Type.PUSH, ((Integer) value.get("push")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeCameraEntity.setMotionDetectorPirCost(NoticeEntity.Type.SMS, Double.parseDouble((String) value.get("sms_cost")));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Reached when "data" is missing or not an object, or when a group value is not an
            // object; per-field failures never get here.
            throw new IncorrectResponseServerException();
        }
        return noticeCameraEntity;
    }

    /**
     * Writes each of the three groups as an object with email, sms and push, mapping NOTSUPPORTED
     * to JSON null, ON to 1 and any other value to 0. Costs are not written.
     */
    public static String noticeCameraEntityTojsonString(NoticeCameraEntity noticeCameraEntity) throws Exception {

        JSONObject json = new JSONObject();
        NoticeEntity.NoticeValue nv = noticeCameraEntity.getCameraConnect();
        JSONObject nvJson = new JSONObject();
        nvJson.put("email", nv.email == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.email == Value.ON ? 1 : 0));
        nvJson.put("sms", nv.sms == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.sms == Value.ON ? 1 : 0));
        nvJson.put("push", nv.push == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.push == Value.ON ? 1 : 0));
        json.put("device_connection", nvJson);
        nv = noticeCameraEntity.getMotionDetectorImage();
        nvJson = new JSONObject();
        nvJson.put("email", nv.email == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.email == Value.ON ? 1 : 0));
        nvJson.put("sms", nv.sms == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.sms == Value.ON ? 1 : 0));
        nvJson.put("push", nv.push == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.push == Value.ON ? 1 : 0));
        json.put("motion_detector_triggering", nvJson);
        nv = noticeCameraEntity.getMotionDetectorPir();
        nvJson = new JSONObject();
        nvJson.put("email", nv.email == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.email == Value.ON ? 1 : 0));
        nvJson.put("sms", nv.sms == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.sms == Value.ON ? 1 : 0));
        nvJson.put("push", nv.push == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.push == Value.ON ? 1 : 0));
        json.put("pir_detector_triggering", nvJson);


        return json.toString();
    }


    /**
     * Same per-field scheme as the camera parser, but only the "user_balance" group is read, and
     * it has no push channel.
     */
    public static NoticeUserEntity jsonStringToNoticeUserEntity(String json) throws Exception {
        JSONObject all = SettingsMapper.mapperCheckJsonResponseString(json);
        NoticeUserEntity noticeUserEntity = new NoticeUserEntity();
        try {
            JSONObject data = all.getJSONObject("data");
            for (Iterator iter = data.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                JSONObject value = (JSONObject) data.get(key);
                if (key.equals("user_balance")) {
                    try {
                        noticeUserEntity.setBalance(NoticeEntity.Type.EMAIL, ((Integer) value.get("email")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeUserEntity.setBalance(NoticeEntity.Type.SMS, ((Integer) value.get("sms")) == 1 ? true : false);
                    } catch (Exception e) {
                    }
                    try {
                        noticeUserEntity.setBalanceCost(NoticeEntity.Type.SMS, Double.parseDouble((String) value.get("sms_cost")));
                    } catch (Exception e) {
                    }

                }
            }
        } catch (Exception e) {
            throw new IncorrectResponseServerException();
        }
        return noticeUserEntity;
    }

    /**
     * Mirrors the user parser: only the email and sms channels of the balance setting are written,
     * each as null, 1 or 0.
     */
    public static String noticeUserEntityTojsonString(NoticeUserEntity noticeUserEntity) throws Exception {

        JSONObject json = new JSONObject();
        NoticeEntity.NoticeValue nv = noticeUserEntity.getBalance();
        JSONObject nvJson = new JSONObject();
        nvJson.put("email", nv.email == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.email == Value.ON ? 1 : 0));
        nvJson.put("sms", nv.sms == Value.NOTSUPPORTED ? JSONObject.NULL : (nv.sms == Value.ON ? 1 : 0));
        json.put("user_balance", nvJson);


        return json.toString();
    }


    /**
     * Makes two passes over the "data" rows. The first pass settles the entity's type and overall
     * notice flag, which the constructor needs. The second pass fills single cells by row and
     * column index. Any failure becomes IncorrectResponseServerException, including a schedule
     * with no "valid" array at all.
     */
    public static ScheduleEntity jsonStringToScheduleEntity(String json) throws Exception {

        JSONObject all = SettingsMapper.mapperCheckJsonResponseString(json);
        try {
            JSONArray data = all.getJSONArray("data");
            Notice notice = Notice.OFF;
            // Stays null unless some cell carries "valid"; the last such cell decides the type, so
            // every "valid" array is expected to agree.
            Type type = null;
            for (int i = 0; i < data.length(); i++) {
                JSONArray dataWeek = data.getJSONArray(i);
                for (int j = 0; j < dataWeek.length(); j++) {
                    JSONObject day = dataWeek.getJSONObject(j);
                    if (!day.isNull("valid")) {
                        // The allowed codes are compared as serialized text, so only [0,1,3] in
                        // exactly that order marks a door station; any other list, such as [0,1],
                        // gives a camera.
                        JSONArray validValues = day.getJSONArray("valid");
                        // a door station also allows the "calling" record type (3)
                        if (validValues.toString().equals("[0,1,3]")) {
                            type = Type.DOORSTATION;
                        } else {
                            type = Type.CAMERA;
                        }
                    }
                    // Notice turns ON once any cell has a notification above 0 and never goes
                    // back; e.g. one cell with 1 among all-null cells gives ON.
                    if (notice == Notice.OFF && !day.isNull("notification") && day.getInt("notification") > 0) {
                        notice = Notice.ON;
                    }
                }
            }
            if (type == null) {
                throw new IncorrectResponseServerException();
            }
            ScheduleEntity scheduleEntity = new ScheduleEntity(type, notice);
            for (int i = 0; i < data.length() - 1; i++) {
                JSONArray dataWeek = data.getJSONArray(i);
                for (int j = 0; j < dataWeek.length(); j++) {
                    JSONObject day = dataWeek.getJSONObject(j);
                    System.out.println(day);
                    if (!day.isNull("value")) {
                        // Value codes 0, 1 and 3 map to constant, motion detection and calling;
                        // any other code, e.g. 2, leaves that cell's record unset.
                        RecordType recordType = null;
                        if (day.getInt("value") == 0) {
                            recordType = RecordType.CONSTANT;
                        } else if (day.getInt("value") == 1) {
                            recordType = RecordType.MOTIONDETECTION;
                        } else if (day.getInt("value") == 3) {
                            recordType = RecordType.CALLING;
                        }
                        if (recordType != null) {
                            // Row index i and column index j are passed as they are, so the
                            // entity's timetable uses the same row-of-cells layout as the JSON.
                            scheduleEntity.setRecord(i, j, recordType);
                        }
                    }

                    // As in the first pass, only a notification above 0 marks the cell.
                    if (!day.isNull("notification") && day.getInt("notification") > 0) {
                        scheduleEntity.setNotice(i, j);
                    }
                }
            }

            return scheduleEntity;

        } catch (Exception e) {
            throw new IncorrectResponseServerException();
        }

    }

    /**
     * Always emits 8 rows of 24 entries taken from the entity's timetable, so the timetable must
     * hold at least that many rows and columns. A null cell becomes JSON null. Otherwise the
     * record type is written as 0, 1 or 3, or null when unset, and any non-null notice as
     * notification 1. These are the same codes the parser reads.
     */
    public static String scheduleEntityToJsonString(ScheduleEntity scheduleEntity) throws Exception {
        JSONArray all = new JSONArray();


        for (int i = 0; i < 8; i++) {
            JSONArray dataWeek = new JSONArray();
            for (int j = 0; j < 24; j++) {
                ScheduleEntity.Cell cell = scheduleEntity.getTimetable().get(i).get(j);
                JSONObject jsonCell = null;
                if (cell != null) {
                    jsonCell = new JSONObject();

                    if (cell.recordType == null) {
                        jsonCell.put("value", JSONObject.NULL);
                    } else if (cell.recordType == ScheduleEntity.RecordType.MOTIONDETECTION) {
                        jsonCell.put("value", 1);
                    } else if (cell.recordType == ScheduleEntity.RecordType.CONSTANT) {
                        jsonCell.put("value", 0);
                    } else if  (cell.recordType == ScheduleEntity.RecordType.CALLING) {
                        jsonCell.put("value", 3);
                    }

                    if (cell.notice != null) {
                        jsonCell.put("notification", 1);
                    } else {
                        jsonCell.put("notification", JSONObject.NULL);
                    }
                    dataWeek.put(jsonCell);
                } else {
                    dataWeek.put(JSONObject.NULL);
                }
            }
            all.put(dataWeek);
        }

        return all.toString();
    }

    /**
     * Passes the response through the inherited check and converts an UndefinedErrorCodeException
     * into the domain exception for its error code. Codes not listed here, and all other
     * exceptions from the check, are rethrown unchanged.
     */
    public static JSONObject mapperCheckJsonResponseString(String jsonString) throws Exception {
        try {
            return CheckJsonResponseString(jsonString);
        } catch (UndefinedErrorCodeException e) {
            // Error codes are matched by exact, case-sensitive string equality.
            if (e.getErrorcode().equals("InvalidDeviceID")) {
                throw new InvalidDeviceIDException();
            } else if (e.getErrorcode().equals("NotSaveEmptyNotificationSchedule")) {
                throw new NotEmptyScheduleNoticeException();
            } else if (e.getErrorcode().equals("Public_camera_exception")) {
                throw new PublicCameraException();
            } else if (e.getErrorcode().equals("SaveOnlyNotificationSettingForPublicCamera")) {
                throw new SaveOnlyNotifSettingForPublicCameraException();
            } else if (e.getErrorcode().equals("IncorrectData")) {
                throw new IncorrectDataException();
            } else if (e.getErrorcode().equals("DeviceNotAttachedToSubscriber")) {
                throw new DeviceNotAttachedToSubscriberException();
            } else if (e.getErrorcode().equals("BalanceLessThenZeroFail")) {
                throw new BalanceLessThenZeroFailException();
            } else if (e.getErrorcode().equals("NonSupportedRecordType")) {
                throw new NonSupportedRecordTypeException();
            } else if (e.getErrorcode().equals("ScheduleExcessLimitIntervals")) {
                // The "days" array from errordata is copied as integers. If it is missing or holds
                // a value that cannot be read as an integer, the exception still goes out with the
                // days read so far, possibly none.
                ArrayList<Integer> days = new ArrayList<>();
                try {
                    JSONObject errorData = e.getErrordata();
                    JSONArray arrayDays = errorData.getJSONArray("days");
                    for (int i = 0; i < arrayDays.length(); i++) {
                        days.add(arrayDays.getInt(i));
                    }
                } catch (JSONException j) {
                    Exception e1 = new Exception("Нет необходимых errordata для ошибки ScheduleExcessLimitIntervals");
                }
                throw new ScheduleExcessLimitIntervalsException(days);
            } else if (e.getErrorcode().equals("NotSaveSettingsAllCameras")) {
                // Errordata is an object whose values each carry a camera "name" and an "exc" list
                // of codes. Each recognised code becomes an exception, and each camera with at
                // least one becomes a one-entry map from its name to that list. Example:
                // {"7":{"name":"Hall","exc":["Public_camera_exception","Other"]}} yields
                // [{Hall=[PublicCameraException]}]. A parse error stops the loop but keeps the
                // cameras already collected.
                List<Map<String, List<Exception>>> notSavedCameras = new ArrayList<>();

                try {
                    JSONObject errorData = e.getErrordata();
                    for (Iterator iter = errorData.keys(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        // Each errordata value must be an object with "name" and "exc"; the first
                        // one that is not ends collection.
                        JSONObject value = errorData.getJSONObject(key);
                        String name = value.getString("name");
                        JSONArray exc = value.getJSONArray("exc");
                        List<Exception> exList = new ArrayList<>();
                        for (int i = 0; i < exc.length(); i++) {
                            if (exc.getString(i).equals("NotSaveEmptyNotificationSchedule")) {
                                exList.add(new NotEmptyScheduleNoticeException());
                            } else if (exc.getString(i).equals("Public_camera_exception")) {
                                exList.add(new PublicCameraException());
                            } else if (exc.getString(i).equals("BalanceLessThenZeroFail")) {
                                exList.add(new BalanceLessThenZeroFailException());
                            } else if (exc.getString(i).equals("NotSaveEnabledNotificationSetting")) {
                                exList.add(new NotSaveEnabledNotificationSettingException());
                            } else if (exc.getString(i).equals("NonSupportedRecordType")) {
                                exList.add(new NonSupportedRecordTypeException());
                            }
                        }
                        if (!exList.isEmpty()) {
                            Map<String, List<Exception>> notSavedCamera = new HashMap<>();
                            notSavedCamera.put(name, exList);
                            notSavedCameras.add(notSavedCamera);
                        }

                    }

                } catch (JSONException j) {
                    Exception e1 = new Exception("Нет необходимых errordata для ошибки ScheduleExcessLimitIntervals");
                }
                throw new NotSaveSettingsAllCamerasException(notSavedCameras);
            } else if (e.getErrorcode().equals("PublicCameraIsAnother")) {
                throw new PublicCameraIsAnotherException();
            } else if (e.getErrorcode().equals("NotSaveEnabledNotificationSetting")) {
                throw new NotSaveEnabledNotificationSettingException();
            } else {
                // Unmapped codes keep their original exception, so the caller can still read the
                // code.
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }
}

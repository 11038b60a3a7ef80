/*
 * Reads archive replies into strings and archive entities: calendar titles and days, time interval
 * lists, and motion detection video links. Every method first runs the reply through the inherited
 * CheckJsonResponseString, and missing or mistyped fields are then reported as
 * IncorrectResponseServerException. Only the video link method converts server error codes into
 * archive and camera exceptions. The other methods let UndefinedErrorCodeException through
 * unchanged.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.entities.archive.CalendarEntity;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;
import com.nortetia.domain.exception.archive.ArchiveFragmentIsNotExistsException;
import com.nortetia.domain.exception.archive.IncorrectDateFormatException;
import com.nortetia.domain.exception.cameras.CameraNotFoundException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Class for Deserializer Json string to domain object
 */
public class ArchiveMapper extends JsonMapper {

    /**
     * Has the same logic as jsonStringToTimeIntervalsTitle: both read the top-level "title" string
     * of a checked reply.
     */
    public static String jsonStringToCalendarTitle(String json_string) throws Exception {
        JSONObject jObject = CheckJsonResponseString(json_string);
        try {
            return  jObject.getString("title");
        } catch (JSONException e) {
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * All four fields of every day are required. A single malformed entry fails the whole call
     * instead of being skipped, so no partial list is returned; an empty days array yields an
     * empty list.
     */
    public static ArrayList<CalendarEntity> jsonStringToCalendarDays(String json_string) throws Exception {
        JSONObject jObject = CheckJsonResponseString(json_string);
        try {
            JSONArray daysArray = jObject.getJSONArray("days");
            ArrayList<CalendarEntity> days = new ArrayList<>();
            for (int i = 0; i < daysArray.length(); i++) {
                JSONObject dayObj= daysArray.getJSONObject(i);
                CalendarEntity day = new CalendarEntity();
                day.setEnable(dayObj.getBoolean("enable"));
                day.setId(dayObj.getString("id"));
                day.setRecords(dayObj.getBoolean("records"));
                day.setText(dayObj.getString("text"));
                days.add(day);
            }
            return days;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException();
        }
    }

    public static String jsonStringToTimeIntervalsTitle(String json_string) throws Exception {
        JSONObject jObject = CheckJsonResponseString(json_string);
        try {
            return  jObject.getString("title");
        } catch (JSONException e) {
            throw new IncorrectResponseServerException();
        }
    }

    public static ArrayList<TimeIntervalEntity> jsonStringToTimeIntervals(String json_string) throws Exception {
        JSONObject jobj= CheckJsonResponseString(json_string);
        try {
            JSONArray intervalsArray  = jobj.getJSONArray("intervals");
            ArrayList<TimeIntervalEntity> intervals = new ArrayList<>();
            for (int i = 0; i < intervalsArray.length(); i++) {
                JSONObject intervalsJsonObj= intervalsArray.getJSONObject(i);
                TimeIntervalEntity interval = new TimeIntervalEntity();
                // The value field is compared as text. Id and motion detection are read, and then
                // required, only for intervals whose value is exactly "true"; other intervals keep
                // the entity's defaults for those two fields.
                if (intervalsJsonObj.getString("value").equals("true")) {
                    interval.setId(intervalsJsonObj.getString("id"));
                    interval.setMotionDetection(intervalsJsonObj.getInt("motiondetection"));
                }
                // Type and value are required for every interval, whatever its value.
                interval.setType(intervalsJsonObj.getInt("type"));
                interval.setValue(intervalsJsonObj.getString("value"));
                intervals.add(interval);
            }
            return intervals;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * Unlike the other methods here, the call to CheckJsonResponseString sits inside the try, so
     * its error codes can be mapped to specific exceptions.
     */
    public static String jsonStringToMotionDetectionVideoUrl(String json_string) throws Exception {
        try {
            JSONObject jsonObject = CheckJsonResponseString(json_string);
            return jsonObject.getString("url");
        } catch (UndefinedErrorCodeException e) {
            if (e.getErrorcode().equals("IncorrectDateFormat")) {
                throw new IncorrectDateFormatException();
            }
            if (e.getErrorcode().equals("DeviceNotFound")) {
                throw new CameraNotFoundException();
            }
            // Both codes reach callers as the same exception, so they cannot tell which of the two
            // the server sent.
            if (e.getErrorcode().equals("ArchiveFragmentIsNotExists") ||
                    e.getErrorcode().equals("PushNoticesForMotionDetectionAreDisabled")) {
                throw new ArchiveFragmentIsNotExistsException();
            }
            // Any other code keeps the original exception and its code.
            throw e;
        }
    }
}

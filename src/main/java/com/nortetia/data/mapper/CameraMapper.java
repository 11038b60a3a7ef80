/*
 * Parses camera replies into domain objects: the camera list, the set of functions a camera
 * supports, and a Base64 snapshot image decoded to bytes. Every parser first calls this class's
 * own mapperCheckJsonResponseString. That method wraps the inherited CheckJsonResponseString and
 * converts device, billing, subscriber and audio error codes into specific exceptions. After that
 * check, a missing or mistyped field becomes IncorrectResponseServerException, and the snapshot
 * parser also maps an error text found inside the data object onto exceptions.
 */
package com.nortetia.data.mapper;

import android.util.Base64;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.TimeOutConnectionServerException;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.CameraSupportFunctionsEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.BalanceLessThenZeroOutOfRange;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.exception.DevicesIsBusyBySendAudioException;
import com.nortetia.domain.exception.FailedSendAudioRecordingException;
import com.nortetia.domain.exception.IncorrectAudioDataException;
import com.nortetia.domain.exception.InvalidDeviceIDException;
import com.nortetia.domain.exception.OutOfRangeMaxConnectionsLimitTariffException;
import com.nortetia.domain.exception.SendAudioRecordingIsNotAllowedException;
import com.nortetia.domain.exception.SubscriberBlockedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Deserializer Json string to domain object
 */
public class CameraMapper extends JsonMapper
{
    /**
     * Goes through mapperCheckJsonResponseString, so known error codes arrive as device or billing
     * exceptions rather than UndefinedErrorCodeException. Required fields and defaults match the
     * other camera list parsers.
     */
    public static List<CameraEntity> jsonStringToCameraEntityList(String json_string) throws Exception {

        JSONObject jobj= mapperCheckJsonResponseString(json_string);
        String channelId;
        String name;
        String model;
        boolean isConnect;
        boolean isArchive;
        boolean isPublicAccess;
        String ip;
        String stream_url_camera;
        String stream_url_mediaserver;
        String stream_error_type;
        int    timeZoneOffset;
        String timeZoneName;
        CameraEntity camera;
        List<CameraEntity> cameras = new ArrayList<>();

        try {
            // A reply without data or data.cameras fails with IncorrectResponseServerException; an
            // empty cameras array yields an empty list.
            JSONArray jArray  = jobj.getJSONObject("data").getJSONArray("cameras");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jCamera = jArray.getJSONObject(i);
                // Channel id, name and model are required. If any camera lacks one, the
                // JSONException ends the loop and the whole list fails.
                channelId = jCamera.getString("camera_channel_id");
                name = jCamera.getString("camera_name");
                model = jCamera.getString("camera_model");
                // The entity is created before the optional reads, so time zone and public access
                // can be set on it as soon as they parse.
                camera = new CameraEntity(channelId, name, model);
                // Each optional field has its own try with a preset default (false or null), so
                // one missing key does not affect the others.
                isConnect = false;
                try {
                    isConnect = jCamera.getBoolean("camera_connected_server");
                } catch (JSONException e) { }
                isArchive = false;
                try {
                    isArchive = jCamera.getBoolean("archive");
                } catch (JSONException e) { }
                ip = null;
                try {
                    ip = jCamera.getString("camera_ip");
                } catch (JSONException e) { }
                stream_url_camera = null;
                try {
                    stream_url_camera = jCamera.getString("stream_url_camera");
                } catch (JSONException e) { }
                stream_url_mediaserver = null;
                try {
                    stream_url_mediaserver = jCamera.getString("stream_url_mediaserver");
                } catch (JSONException e) { }
                stream_error_type = null;
                try {
                    stream_error_type = jCamera.getString("stream_error_type");
                } catch (JSONException e) { }
                // Time zone and public access are only set when present in the response
                try {
                    // Offset and id must both be present; if either is missing, the time zone is
                    // left unset rather than half set.
                    JSONObject jCameraTimeZone = jCamera.getJSONObject("timezone");
                    timeZoneOffset  = jCameraTimeZone.getInt("raw_offset");
                    timeZoneName = jCameraTimeZone.getString("id");
                    camera.setTimeZone(timeZoneOffset, timeZoneName);
                } catch (JSONException e) { }
                try {
                    isPublicAccess = jCamera.getBoolean("camera_public");
                    camera.setPublicAccess(isPublicAccess);
                } catch (JSONException e) { }

                // Besides the literal "null" and empty text, an IP of "0" is also treated as
                // absent here; for example, "camera_ip": "0" yields null.
                if (ip != null && (ip.equals("null") || ip.isEmpty() || ip.equals("0"))) ip = null;
                if (stream_url_camera != null && (stream_url_camera.equals("null") || stream_url_camera.isEmpty())) stream_url_camera = null;
                if (stream_url_mediaserver != null && (stream_url_mediaserver.equals("null") || stream_url_mediaserver.isEmpty())) stream_url_mediaserver = null;
                if (stream_error_type != null && (stream_error_type.equals("null") || stream_error_type.isEmpty())) stream_error_type = null;

                camera.setIsConnect(isConnect);
                camera.setIsArchive(isArchive);
                camera.setIp(ip);
                cameras.add(camera);
            }
            return cameras;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException(e.toString());
        }
    }

    /**
     * All three flags are required booleans inside data. Any missing one fails the call with
     * IncorrectResponseServerException, and no partly filled entity is returned.
     */
    public static CameraSupportFunctionsEntity jsonStringToCameraSupportFunctionsEntity(String json_string) throws Exception {
        JSONObject jobj= mapperCheckJsonResponseString(json_string);
        try {
            JSONObject data  = jobj.getJSONObject("data");
            boolean is_audio = data.getBoolean("is_audio");
            boolean is_out_audio = data.getBoolean("is_out_audio");
            boolean is_motion_detection_pir = data.getBoolean("is_motion_detection_pir");
            CameraSupportFunctionsEntity cameraSupportFunctionsEntity = new CameraSupportFunctionsEntity();
            cameraSupportFunctionsEntity.setIsAudio(is_audio);
            cameraSupportFunctionsEntity.setIsOutAudio(is_out_audio);
            cameraSupportFunctionsEntity.setIsMotionDetectionPir(is_motion_detection_pir);
            return cameraSupportFunctionsEntity;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * Both image and error must be present in data, even on success. An empty error string is the
     * only case that leads to decoding the image.
     */
    public static byte[] jsonStringToSnapshotByteArray(String json_string) throws Exception {
        JSONObject jobj= mapperCheckJsonResponseString(json_string);
        try {
            JSONObject data   = jobj.getJSONObject("data");
            String    base64  = data.getString("image");
            String    errType = data.getString("error");
            // Known error texts map to specific exceptions through exact, case-sensitive matches.
            if (errType.equals("unauthorizedAccessToContent")){
                throw new NotAuthorizedAccessException();
            }
            if (errType.equals("timeOutConnectionToServer")){
                throw new TimeOutConnectionServerException();
            }
            if (errType.equals("incorrectResponseFromServer")){
                throw new IncorrectResponseServerException();
            }
            if (errType.equals("balanceLessThenZeroFail")){
                throw new BalanceLessThenZeroFailException();
            }
            if (errType.equals("deviceNotConnectedToServer")){
                throw new DeviceNotConnectedToServerException();
            }
            if (errType.equals("outOfRangeMaxConnectionsLimitTariff")){
                throw new OutOfRangeMaxConnectionsLimitTariffException();
            }
            // Any other non-empty error text becomes UndefinedErrorCodeException carrying that
            // text, so callers can still read it.
            if (!errType.isEmpty()){
                throw new UndefinedErrorCodeException(errType);
            }
            // Decoded with Android's Base64.DEFAULT flags. Malformed Base64 raises
            // IllegalArgumentException, which the JSONException catch below does not convert.
            return  Base64.decode(base64, Base64.DEFAULT);
        } catch (JSONException e) {
            // Exceptions thrown by the error checks above are not JSONExceptions, so they pass
            // this catch unchanged.
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * As a static method it is resolved at compile time, so calls written in this class use this
     * version of the mapping. AccountJsonMapper declares its own same-named method for account
     * codes.
     */
    public static JSONObject mapperCheckJsonResponseString(String json_string) throws Exception {
        try {
            return CheckJsonResponseString(json_string);
        }catch (UndefinedErrorCodeException e){
            // Matching is exact and case-sensitive, so InvalidDeviceID is checked with a capital
            // first letter while most billing codes start in lower case. Every code is distinct,
            // so the order of the checks does not matter.
            if (e.getErrorcode().equals("InvalidDeviceID")) {
                throw new InvalidDeviceIDException();
            }
            if (e.getErrorcode().equals("deviceNotConnectedToServer")) {
                throw new DeviceNotConnectedToServerException();
            }
            if (e.getErrorcode().equals("balanceLessThenZeroFail")) {
                throw new BalanceLessThenZeroFailException();
            }
            if (e.getErrorcode().equals("balanceLessThenZeroOutOfRange")) {
                throw new BalanceLessThenZeroOutOfRange();
            }
            if (e.getErrorcode().equals("subscriberBlocked")) {
                throw new SubscriberBlockedException();
            }
            if (e.getErrorcode().equals("outOfRangeMaxConnectionsLimitTariff")) {
                throw new OutOfRangeMaxConnectionsLimitTariffException();
            }
            if (e.getErrorcode().equals("FailedSendAudioRecording")) {
                throw new FailedSendAudioRecordingException();
            }
            if (e.getErrorcode().equals("IncorrectAudioData")) {
                throw new IncorrectAudioDataException();
            }
            if (e.getErrorcode().equals("SendAudioRecordingIsNotAllowed")) {
                throw new SendAudioRecordingIsNotAllowedException();
            }
            if (e.getErrorcode().equals("DevicesIsBusyBySendAudio")) {
                throw new DevicesIsBusyBySendAudioException();
            }
            // An unlisted code rethrows the original UndefinedErrorCodeException with its code
            // intact.
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }
}

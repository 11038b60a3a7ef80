/*
 * Parses a camera list reply of the form data.cameras[] into either data-layer Camera objects or
 * domain CameraEntity objects. Both parsers check the reply with the inherited
 * CheckJsonResponseString and require channel id, name and model on every camera. They read the
 * connection flag, archive flag, IP and stream fields as optional. A failure on a required field,
 * or on the data/cameras structure, becomes IncorrectResponseServerException built from the JSON
 * error text.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Camera;
import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.domain.entities.CameraEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Deserializer Json string to domain object
 */
@Deprecated
public class CameraJsonMapper extends JsonMapper {
    /**
     * This is an instance method, so callers need an object of this class, whereas the other
     * parser here is static.
     */
    public List<Camera> transformCameraList(String json_string) throws Exception {

        // Called outside the try, so exceptions from the check propagate as thrown rather than
        // being turned into IncorrectResponseServerException.
        JSONObject jobj= CheckJsonResponseString(json_string);
        String channelId;
        String name;
        String model;
        boolean isConnect;
        boolean isArchive;
        String ip;
        String stream_url_camera;
        String stream_url_mediaserver;
        String stream_error_type;


        try {
            List<Camera> cameras = new ArrayList<>();
            Camera camera;
            // A missing data object or cameras array throws JSONException and fails the whole
            // call; an empty array yields an empty list.
            JSONArray jArray  = jobj.getJSONObject("data").getJSONArray("cameras");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jCamera = jArray.getJSONObject(i);
                // These three reads are required. If any camera lacks one, the JSONException
                // escapes the loop and no cameras are returned.
                channelId = jCamera.getString("camera_channel_id");
                name = jCamera.getString("camera_name");
                model = jCamera.getString("camera_model");
                camera = new Camera(channelId, name, model);
                // Each optional field has its own try and starts from a default (false or null). A
                // missing or mistyped value leaves only that field at its default, and parsing
                // continues.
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

                // The literal text "null" and the empty string are treated as absent. For example,
                // "camera_ip": "" ends with ip set to null, the same as a missing key.
                if (ip != null && (ip.equals("null") || ip.isEmpty())) ip = null;
                if (stream_url_camera != null && (stream_url_camera.equals("null") || stream_url_camera.isEmpty())) stream_url_camera = null;
                if (stream_url_mediaserver != null && (stream_url_mediaserver.equals("null") || stream_url_mediaserver.isEmpty())) stream_url_mediaserver = null;
                if (stream_error_type != null && (stream_error_type.equals("null") || stream_error_type.isEmpty())) stream_error_type = null;


                // The camera was already built from the required fields, so the optional values
                // are applied here through setters.
                camera.setIsConnect(isConnect);
                camera.setIsArchive(isArchive);
                camera.setIp(ip);
                camera.setStreamUrlCamera(stream_url_camera);
                camera.setStreamUrlMediaserver(stream_url_mediaserver);
                camera.setStreamErrorType(stream_error_type);

                cameras.add(camera);
            }
            return cameras;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException(e.toString());
        }

    }

    /**
     * Follows the same reading steps as transformCameraList. It builds each CameraEntity only
     * after all fields are read and sets just the connection, archive and IP values on it.
     */
    public static List<CameraEntity> jsonStringCameraListToCameraEntityList(String json_string) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(json_string);
        String channelId;
        String name;
        String model;
        boolean isConnect;
        boolean isArchive;
        String ip;
        String stream_url_camera;
        String stream_url_mediaserver;
        String stream_error_type;

        try {
            List<CameraEntity> cameras = new ArrayList<>();
            CameraEntity camera;
            JSONArray jArray  = jsonObject.getJSONObject("data").getJSONArray("cameras");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jCamera = jArray.getJSONObject(i);
                channelId = jCamera.getString("camera_channel_id");
                name = jCamera.getString("camera_name");
                model = jCamera.getString("camera_model");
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

                // Uses the same normalisation as above: "null" or empty text counts as absent.
                if (ip != null && (ip.equals("null") || ip.isEmpty())) ip = null;
                if (stream_url_camera != null && (stream_url_camera.equals("null") || stream_url_camera.isEmpty())) stream_url_camera = null;
                if (stream_url_mediaserver != null && (stream_url_mediaserver.equals("null") || stream_url_mediaserver.isEmpty())) stream_url_mediaserver = null;
                if (stream_error_type != null && (stream_error_type.equals("null") || stream_error_type.isEmpty())) stream_error_type = null;

                camera = new CameraEntity(channelId, name, model);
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
}

/*
 * Turns JSON responses from a media server into stream, camera and snapshot entities. Each static
 * method first passes the raw string through the inherited CheckJsonResponseString, then reads the
 * "data" object of what it returns. Each optional text field is read in its own try block, so a
 * missing key leaves null; the text "null" or an empty string is then also folded to null. A
 * missing required key, or a "data" that is not an object, reaches the outer catch and becomes
 * IncorrectResponseServerException, while other exceptions pass through unchanged.
 */
package com.nortetia.data.mapper;

import android.util.Base64;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.TimeOutConnectionServerException;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamMapper extends JsonMapper {
    /***
     Cправочник ключей в Json:
     stream_url_mediaserver - ссылка на источник видеопотока с медиа сервера
     stream_url_camera - ссылка на источник видеопотока с камеры
     stream_error_type - причина ошибки
     camera_connected_server - подключение камеры к медиа серверу
     archive - ключ определяет есть ли у конкретной камеры архив
     camera_name - имя камеры
     camera_model - модель камеры
     camera_channel_id - ключ камеры
     camera_ip - ip адрес камеры

     В случае с архивом ключи следующие:
     archive_url_mediaserver - ссылка на источник видеопотока архива с медиа сервера
     archive_error_type - причина ошибки
     Строковое значение "null" или пустая строка считаются отсутствующим значением.
     */

    public static SourceEntity jsonStringToSourceEntity(String jsonString) throws Exception {
        // The check runs before the try, so anything it throws reaches the caller as is and is not
        // turned into IncorrectResponseServerException.
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {
            jsonObject = jsonObject.getJSONObject("data");
            String stream_url_mediaserver = null;
            String stream_url_camera = null;
            String stream_error_type = null;
            // Separate try blocks let one absent key leave its variable null without stopping the
            // reads that follow.
            try {
                stream_error_type = jsonObject.getString("stream_error_type");
            } catch (JSONException e) {}
            try {
                stream_url_mediaserver = jsonObject.getString("stream_url_mediaserver");
            } catch (JSONException e) {}
            try {
                stream_url_camera = jsonObject.getString("stream_url_camera");
            } catch (JSONException e) {}

            if(stream_error_type != null && (stream_error_type.equals("null") || stream_error_type.isEmpty())){
                stream_error_type = null;
            }
            if(stream_url_mediaserver != null && (stream_url_mediaserver.equals("null") || stream_url_mediaserver.isEmpty())){
                stream_url_mediaserver = null;
            }
            String url = null;
            // The camera link gets the same folding: "null" or "" gives null, otherwise the value
            // read is used, and that value is itself null when the key was absent.
            if(stream_url_camera != null && (stream_url_camera.equals("null") || stream_url_camera.isEmpty()))
                url = null;
            else
                url = stream_url_camera;

            SourceEntity entity = new SourceEntity(url, stream_url_mediaserver, stream_error_type);
            entity.setUrl(stream_url_mediaserver);
            return entity;
        }catch (JSONException e){
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * Builds one camera-to-source pair for each element of data.cameras, so an empty array yields
     * an empty map.
     */
    public static HashMap<CameraEntity, SourceEntity> jsonStringToSourceEntityList(String jsonString) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {
            HashMap<CameraEntity, SourceEntity> sourceEntities = new HashMap<>();
            jsonObject = jsonObject.getJSONObject("data");
            JSONArray array = jsonObject.getJSONArray("cameras");
            for (int i = 0; i < array.length(); i++){
                // jsonObject is reused for the current element; the cameras array was fetched
                // before the first reassignment, so only the element is read from here on.
                jsonObject = array.getJSONObject(i);
                // Channel id, name and model are required: if any camera lacks one, the whole call
                // fails with IncorrectResponseServerException and no partial map is returned.
                CameraEntity cameraEntity = new CameraEntity(
                        jsonObject.getString("camera_channel_id"),
                        jsonObject.getString("camera_name"),
                        jsonObject.getString("camera_model")
                        );
                // The connection and archive flags default to false when the key is absent or
                // cannot be read as a boolean.
                boolean device_connected_server = false;
                try {
                   device_connected_server = jsonObject.getBoolean("camera_connected_server"); //Доплонительно
                }catch (JSONException e){}
                boolean archive = false;
                try{
                    archive = jsonObject.getBoolean("archive"); //Нужно, опциональное
                }catch (JSONException e){}

                String camera_ip = null;
                String stream_url_camera = null;
                String stream_url_mediaserver = null;
                String stream_error_type = null;

                try {
                    camera_ip = jsonObject.getString("camera_ip");
                } catch (JSONException e) {}
                try {
                    stream_url_camera = jsonObject.getString("stream_url_camera");
                } catch (JSONException e) {}
                try {
                    stream_url_mediaserver = jsonObject.getString("stream_url_mediaserver");
                } catch (JSONException e) {}
                try {
                    stream_error_type = jsonObject.getString("stream_error_type");
                } catch (JSONException e) {}

                // The same folding as above: afterwards the camera ip, both links and the error
                // type are each either null or a non-empty text other than "null".
                if(camera_ip != null && (camera_ip.equals("null") || camera_ip.isEmpty() || camera_ip.equals("null")|| camera_ip.isEmpty()))
                    camera_ip = null;
                if(stream_url_camera != null && (stream_url_camera.equals("null") || stream_url_camera.isEmpty()))
                    stream_url_camera = null;
                if(stream_url_mediaserver != null && (stream_url_mediaserver.equals("null") || stream_url_mediaserver.isEmpty()))
                    stream_url_mediaserver = null;
                if(stream_error_type != null && (stream_error_type.equals("null") || stream_error_type.isEmpty()))
                    stream_error_type = null;

                cameraEntity.setIsConnect(device_connected_server); //Доплонительно
                cameraEntity.setIsArchive(archive); //Нужно, опциональное
                cameraEntity.setIp(camera_ip);

                SourceEntity sourceEntity = new SourceEntity(stream_url_camera, stream_url_mediaserver, stream_error_type);
                // A camera that equals an already stored one under CameraEntity's equals and
                // hashCode replaces that entry's source.
                sourceEntities.put(cameraEntity, sourceEntity);
            }
            return sourceEntities;
        }catch (JSONException e){
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * Reads an image and an error text, and both are required. Three known error codes are raised
     * as typed exceptions, and because these are not JSONException they leave the method
     * unchanged.
     */
    public static SnapshotEntity jsonStringToSnapshotEntity(String jsonString) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {
            jsonObject = jsonObject.getJSONObject("data");
            String image = jsonObject.getString("image");
            String errorText = jsonObject.getString("error");

            if(errorText.equals("unauthorizedAccessToContent"))
                throw new NotAuthorizedAccessException();
            if(errorText.equals("timeOutConnectionToServer"))
                throw new TimeOutConnectionServerException();
            if(errorText.equals("incorrectResponseFromServer"))
                throw new IncorrectResponseServerException();

            // Any other error text, including an empty one, is kept as the snapshot's text next to
            // the decoded image bytes. Image text that is not valid base64 makes Base64.decode
            // throw IllegalArgumentException, which also passes straight out.
            SnapshotEntity entity = new SnapshotEntity();
            entity.setText(errorText);
            entity.setImage(Base64.decode(image, Base64.DEFAULT));
            return entity;
        }catch (JSONException e){
            throw new IncorrectResponseServerException();
        }
    }

    /**
     * Archive responses carry only a media-server link and an error type, so the camera link of
     * the returned source is always null.
     */
    public static SourceEntity jsonStringToArchiveSourceEntity(String jsonString) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {
            jsonObject = jsonObject.getJSONObject("data");
            String archive_url_mediaserver = null;
            String archive_error_type = null;
            try {
                archive_error_type = jsonObject.getString("archive_error_type");
            } catch (JSONException e) {}
            try {
                archive_url_mediaserver = jsonObject.getString("archive_url_mediaserver");
            } catch (JSONException e) {}

            if(archive_error_type != null && (archive_error_type.equals("null") || archive_error_type.isEmpty())){
                archive_error_type = null;
            }
            if(archive_url_mediaserver != null && (archive_url_mediaserver.equals("null") || archive_url_mediaserver.isEmpty())){
                archive_url_mediaserver = null;
            }

            return new SourceEntity(null, archive_url_mediaserver, archive_error_type);
        }catch (JSONException e){
            throw new IncorrectResponseServerException();
        }
    }
}

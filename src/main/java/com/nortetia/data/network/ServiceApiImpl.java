/*
 * Implements the service contract by sending requests through ServiceConnection to paths resolved
 * by HttpService.getApiUrl, then turning the response text into entities with the JSON mappers.
 * Each method first checks isInternetConnection; if there is no connection it reports
 * InternetAccessException and sends no request. Each method waits for requestSyncCall's result
 * before calling the callback, and errors go to the callback instead of being thrown. An exception
 * thrown by a completion callback is caught by the same try and handed to that callback's onError.
 */
package com.nortetia.data.network;

import com.nortetia.data.entities.Camera;
import com.nortetia.data.entities.Snapshot;
import com.nortetia.data.entities.Source;
import com.nortetia.data.entities.User;
import com.nortetia.data.exception.IncorrectRequestException;
import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.exception.ResponseServerException;
import com.nortetia.data.mapper.CameraJsonMapper;
import com.nortetia.data.mapper.JsonMapper;
import com.nortetia.data.mapper.StreamJsonMapper;
import com.nortetia.data.mapper.TimeIntervalsMapper;
import com.nortetia.data.mapper.UserJsonMapper;
import com.nortetia.data.services.HttpService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.List;

@Deprecated
public class ServiceApiImpl extends HttpService implements ServiceApi {

    /**
     * Created once per instance and reused for every response.
     */
    private final UserJsonMapper userJsonMapper;
    private final CameraJsonMapper cameraJsonMapper;
    private final StreamJsonMapper streamJsonMapper;

    public ServiceApiImpl() {
        userJsonMapper = new UserJsonMapper();
        cameraJsonMapper = new CameraJsonMapper();
        streamJsonMapper = new StreamJsonMapper();
    }

    @Override
    public void Login(String username, String password, LoginCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String url = getApiUrl("/login/");
            // Credentials are sent as a form-encoded body; URLEncoder turns "&" into "%26" and a
            // space into "+", so a password such as "a&b" cannot split the pair.
            ServiceConnection conn = ServiceConnection.createPOST(url, "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));

            String response = conn.requestSyncCall();
            // The one response is parsed twice, once for the user and once for the camera list.
            User user = userJsonMapper.transformUser(response);
            List<Camera> cameras = cameraJsonMapper.transformCameraList(response);
            callback.onComplete(user, cameras);

        } catch (Exception ex) {

            // An UnsupportedEncodingException becomes IncorrectRequestException. Every other
            // exception, including one from the mappers or from onComplete, is passed on
            // unchanged.
            if (ex instanceof UnsupportedEncodingException) {
                callback.onError(new IncorrectRequestException(ex.getMessage()));
            } else {
                callback.onError(ex);
            }

        }

    }

    @Override
    public void IsLogin(IsLoginCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String url = getApiUrl("/is_login/");
            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            User user = userJsonMapper.transformUser(response);
            List<Camera> cameras = cameraJsonMapper.transformCameraList(response);
            callback.onSuccess(user, cameras);

        } catch (ResponseServerException ex) {

            // A ResponseServerException is reported as a failed session check through onFail;
            // every other failure goes to onError.
            callback.onFail();

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

    @Override
    public void Logout(LogoutCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String url = getApiUrl("/logout/");
            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            // The body is not mapped to an entity; onComplete runs only if CheckJsonResponseString
            // returns normally.
            JsonMapper.CheckJsonResponseString(response);

            callback.onComplete();

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

    @Override
    public void GetCameraList(GetCameraListCallback callback, boolean checkConnect) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String urlPattern = "/cameras/";
            // The query is added before getApiUrl resolves the path, giving
            // "/cameras/?constraint_check=connect".
            if (checkConnect) urlPattern += "?constraint_check=connect";

            String url = getApiUrl(urlPattern);
            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            List<Camera> cameras = cameraJsonMapper.transformCameraList(response);
            callback.onComplete(cameras);

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

    @Override
    public void GetCameraSource(Camera camera, GetCameraSourceCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String urlPattern = "/player/?camera_channel_id=%s&constraint_check=connect";

            // String.format inserts the channel id's string form, so an id of 12 gives
            // "/player/?camera_channel_id=12&constraint_check=connect".
            String url = getApiUrl(String.format(urlPattern, camera.getChannelId()));
            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            // Live sources use transformSource; the archive call below uses transformArchiveSource
            // on the same endpoint.
            Source source = streamJsonMapper.transformSource(response);
            callback.onComplete(source);

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

    @Override
    public void GetCameraSnapshot(Camera camera, GetCameraSnapshotCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            String urlPattern = "/get_snapshot/?camera_channel_id=%s";

            String url = getApiUrl(String.format(urlPattern, camera.getChannelId()));
            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            Snapshot snapshot = streamJsonMapper.transformSnapshot(response);
            callback.onComplete(snapshot);

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

    @Override
    public void GetArchiveCameraSource(Camera camera, GregorianCalendar from, GregorianCalendar to, GetArchiveCameraSourceCallback callback) {

        try {

            if (!isInternetConnection()) {
                callback.onError(new InternetAccessException());
                return;
            }

            // Both ends of the range go through the same mapper and are joined with "_" into the
            // single interval parameter.
            String strInterval = TimeIntervalsMapper.getStringTimeIntervalFromCalendar(from);
            String strIntervalTo = TimeIntervalsMapper.getStringTimeIntervalFromCalendar(to);

            System.out.println("GetArchiveCameraSourcecamera_channel_id = " + camera.getChannelId());
            System.out.println("GetArchiveCameraSourceinterval = " + strInterval + "_" + strIntervalTo);
            String urlPattern = "/player/?camera_channel_id=%s&interval=%s_%s&constraint_check=connect";
            String url = getApiUrl(String.format(urlPattern, camera.getChannelId(), strInterval, strIntervalTo));

            ServiceConnection conn = ServiceConnection.createGET(url);

            String response = conn.requestSyncCall();
            // The archive response is parsed with the archive-specific mapper, not
            // transformSource.
            Source source = streamJsonMapper.transformArchiveSource(response);
            callback.onComplete(source);

        } catch (Exception ex) {

            callback.onError(ex);

        }

    }

}

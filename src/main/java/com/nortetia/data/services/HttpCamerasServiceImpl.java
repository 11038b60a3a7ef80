/*
 * Calls the server API for camera operations: listing cameras, finding one by channel id, live and
 * archive stream sources, snapshots, sending audio, supported functions, archive calendar and time
 * intervals, motion-detection clips, and per-camera notification and recording-schedule settings.
 * Each method checks connectivity, builds a request path usually keyed by the camera's channel id,
 * makes a blocking HttpClient call and passes the response text to a mapper before reporting
 * through the callback. Any exception raised inside a method's try block goes to the callback's
 * onError. Besides the singleton, the only shared state is the static FileManager handed to
 * getInstance, which the snapshot method uses to write image files into the cache.
 */
package com.nortetia.data.services;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.mapper.ArchiveMapper;
import com.nortetia.data.mapper.CameraMapper;
import com.nortetia.data.mapper.SettingsMapper;
import com.nortetia.data.mapper.StreamMapper;
import com.nortetia.data.mapper.TimeIntervalsMapper;
import com.nortetia.data.network.HttpClient;
import com.nortetia.data.storage.FileManager;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.exception.InvalidDeviceIDException;
import com.nortetia.domain.services.CamerasService;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

public class HttpCamerasServiceImpl extends HttpService implements CamerasService {

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static HttpCamerasServiceImpl INSTANCE;
    /**
     * Static and replaced on every getInstance call, so the shared instance writes snapshots
     * through whichever manager was passed most recently.
     */
    private static FileManager fileManager;

    private HttpCamerasServiceImpl() {
    }

    /**
     * Stores the given FileManager first, then returns the shared instance, creating it on the
     * first call.
     */
    public static HttpCamerasServiceImpl getInstance(FileManager fileManager) {
        HttpCamerasServiceImpl.fileManager = fileManager;
        if (INSTANCE == null){ INSTANCE=new HttpCamerasServiceImpl(); }
        return INSTANCE;
    }

    @Override
    public void GetCameraList(GetCameraListCallback callback, boolean constraintCheckConnect) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String get = "/cameras/";
            // The flag only adds the constraint query. For example, false requests "/cameras/" and
            // true requests "/cameras/?constraint_check=connect".
            if (constraintCheckConnect) {
                get += "?constraint_check=connect";
            }
            String jsonString = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(CameraMapper.jsonStringToCameraEntityList(jsonString));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetCamera(String cameraChannelId, GetCameraCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // No single-camera request is made; the full list is fetched and searched locally.
            String jsonString = HttpClient.createGET(getApiUrl("/cameras/")).requestSyncStringCall();
            List<CameraEntity> list = CameraMapper.jsonStringToCameraEntityList(jsonString);
            CameraEntity camera = null;
            // The linear scan stops at the first camera whose channel id equals the argument; a
            // null cameraChannelId never matches.
            for (CameraEntity c : list){
                if (c.getChannelId().equals(cameraChannelId)){
                    camera = c;
                    break;
                }
            }
            // No match, including an empty list, becomes an InvalidDeviceIDException, which the
            // catch below delivers to onError.
            if (camera == null){
                throw new InvalidDeviceIDException();
            }
            callback.onComplete(camera);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetCameraSource(CameraEntity camera, GetCameraSourceCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // The live source for one camera comes from the player endpoint keyed by channel id,
            // with the connection constraint check enabled.
            String get = "/player/?camera_channel_id="+camera.getChannelId()+"&constraint_check=connect";
            String jsonString = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(StreamMapper.jsonStringToSourceEntity(jsonString));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetCameraListSource(GetCameraListSourceCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // Uses the same list endpoint as GetCameraList with the constraint flag set, but
            // parses the response into stream sources instead of camera entities.
            String get = "/cameras/?constraint_check=connect";
            String jsonString = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(StreamMapper.jsonStringToSourceEntityList(jsonString));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetCameraSnapshot(CameraEntity camera, GetCameraSnapshotCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // The start time is taken before the request, so the elapsed time stored in the
            // snapshot covers the download, decoding and file write.
            long startTime = System.currentTimeMillis();
            String get = "/get_snapshot/?camera_channel_id="+camera.getChannelId();
            String response = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            // The response is JSON, from which the mapper extracts the image bytes.
            byte[] snapshot = CameraMapper.jsonStringToSnapshotByteArray(response);
            //сохранить во временную папку
            String parentFolder = "snapshots";
            // The file name depends only on the channel id. For example, channel 42 gives "42.jpg"
            // in the snapshots folder, so repeated snapshots of one camera target the same path.
            String fileName = String.format("%s.jpg", camera.getChannelId());
            File file = fileManager.cache().writeFile(parentFolder, fileName, snapshot);
            // Elapsed time is now minus start. For example, a start at 1000 ms and a finish at
            // 1450 ms records 450.
            SnapshotEntity snapshotEntity = new SnapshotEntity(file, camera.getTimeZone(), System.currentTimeMillis() - startTime);
            //вернуть путь к файлу
            callback.onComplete(snapshotEntity);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetArchiveCameraSource(CameraEntity camera,
                                       GregorianCalendar start, GregorianCalendar finish,
                                       GetArchiveCameraSourceCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // Both ends are formatted by the mapper and joined with an underscore, start first,
            // into a single interval parameter.
            String strStart = TimeIntervalsMapper.getStringTimeIntervalFromCalendar(start);
            String strFinish = TimeIntervalsMapper.getStringTimeIntervalFromCalendar(finish);
            String get = "/player/?camera_channel_id="+camera.getChannelId()+"&interval="+strStart+"_"+strFinish+"&constraint_check=connect";
            String jsonString = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(StreamMapper.jsonStringToArchiveSourceEntity(jsonString));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void SendAudioToCamera(CameraEntity camera, byte[] data, SendAudioToCameraCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String get = "cameras/?camera_channel_id="+camera.getChannelId()+"&action=send_audio";
            // The audio is uploaded as a file part named audio_data with a WAV file name and
            // content type, and the read timeout is set to 15000 ms for this request.
            String response = HttpClient.createPOST(getApiUrl(get))
                    .readTimeout(15000)
                    .file("audio_data", data, "audio.wav", "audio/wav").requestSyncStringCall();
            // The reply is only validated; a failed check skips onComplete.
            CameraMapper.mapperCheckJsonResponseString(response);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetSupportFunctions(CameraEntity camera, GetSupportFunctionsCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String get = "cameras/?camera_channel_id="+camera.getChannelId()+"&action=support_functions";
            String response = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(CameraMapper.jsonStringToCameraSupportFunctionsEntity(response));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void getArchiveDays(CameraEntity camera, int position,
                               GetArchiveDaysCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // position is forwarded unchanged, and both the title and the day list are parsed from
            // the same response.
            String get = "calendar/?camera_channel_id="+camera.getChannelId()+"&position="+position;
            String response = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            String title = ArchiveMapper.jsonStringToCalendarTitle(response);
            callback.onComplete(title, ArchiveMapper.jsonStringToCalendarDays(response));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void getArchiveTimeIntervals(CameraEntity camera, int position, String dayClick,
                                        GetArchiveTimeIntervalsCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // dayClick is appended unchanged as calendar_click_item, along with the same channel
            // id and position used for the calendar request.
            String get = "time_intervals/?camera_channel_id="+camera.getChannelId()+
                    "&position="+position+
                    "&calendar_click_item="+dayClick;
            String response = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            String title = ArchiveMapper.jsonStringToTimeIntervalsTitle(response);
            callback.onComplete(title, ArchiveMapper.jsonStringToTimeIntervals(response));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void getArchiveMotionDetectionVideoUrl(CameraEntity camera, String timeEvent,
                                                  GetArchiveMotionDetectionVideoUrlCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String get = "player_motion_detection_fragment/?time_event="+timeEvent +"&camera_channel_id="+camera.getChannelId();
            String response = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            String result = ArchiveMapper.jsonStringToMotionDetectionVideoUrl(response);
            // A null, empty or whitespace-only URL is treated as a bad response and raised as
            // IncorrectResponseServerException, so onComplete only ever receives non-blank text.
            if (result==null || result.trim().length()==0){
                throw new IncorrectResponseServerException();
            }
            callback.onComplete(result);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Настройки
     */

    /** Получить настройки уведомлений */
    @Override
    public void GetNotice(CameraEntity cameraEntity, GetNoticeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // This request puts the channel id and the action in the query string, whereas
            // SetNotice sends them as request parameters.
            String url = getApiUrl("cameras/?camera_channel_id="+cameraEntity.getChannelId()+"&action=notification");
            String jsonString = HttpClient.createGET(url).requestSyncStringCall();
            NoticeCameraEntity res = SettingsMapper.jsonStringToNoticeCameraEntity(jsonString);
            callback.onComplete(res);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** Изменить настройки уведомлений */
    @Override
    public void SetNotice(CameraEntity cameraEntity, NoticeCameraEntity noticeEntity,
                          SetNoticeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String inputJson = SettingsMapper.noticeCameraEntityTojsonString(noticeEntity);
            String url = getApiUrl("/cameras/");
            // The camera is identified by a parameter sent next to the action, and the JSON body
            // holds only the serialized settings.
            String jsonString = HttpClient.createPOST(url)
                    .param("camera_channel_id", cameraEntity.getChannelId())
                    .param("action","notification")
                    .json(inputJson).requestSyncStringCall();
            SettingsMapper.mapperCheckJsonResponseString(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Unlike the overload above, no camera_channel_id parameter is sent; the request carries only
     * the action parameter and the serialized entity.
     */
    @Override
    public void SetNotice(NoticeCameraEntity entity, SetNoticeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String json = SettingsMapper.noticeCameraEntityTojsonString(entity);
            String url = getApiUrl("/cameras/");
            String response = HttpClient.createPOST(url).param("action","notification").json(json).requestSyncStringCall();
            SettingsMapper.mapperCheckJsonResponseString(response);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** Получить расписание для камеры записи в архив */
    @Override
    public void GetSchedule(CameraEntity cameraEntity, GetScheduleCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String url = getApiUrl("/cameras/");
            String jsonString = HttpClient.createGET(url)
                    .param("camera_channel_id", cameraEntity.getChannelId())
                    .param("action","schedule")
                    .requestSyncStringCall();
            // The parsed schedule is linked back to the camera it was requested for before it is
            // returned.
            ScheduleEntity scheduleEntity = SettingsMapper.jsonStringToScheduleEntity(jsonString);
            scheduleEntity.setCameraEntity(cameraEntity);
            callback.onComplete(scheduleEntity);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** Задать расписание для камеры записи в архив */
    @Override
    public void SetSchedule(CameraEntity cameraEntity, ScheduleEntity scheduleEntity,
                            SetScheduleCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // Mirrors the notification setter: the camera and the action go as parameters, and the
            // schedule goes as the JSON body.
            String inputJson = SettingsMapper.scheduleEntityToJsonString(scheduleEntity);
            String url = getApiUrl("/cameras/");
            String jsonString = HttpClient.createPOST(url)
                    .param("camera_channel_id", cameraEntity.getChannelId())
                    .param("action", "schedule")
                    .json(inputJson).requestSyncStringCall();
            SettingsMapper.mapperCheckJsonResponseString(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * As with the single-argument SetNotice, no camera parameter is sent, only the action and the
     * serialized schedule.
     */
    @Override
    public void SetSchedule(ScheduleEntity entity, SetScheduleCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String json = SettingsMapper.scheduleEntityToJsonString(entity);
            String url = getApiUrl("/cameras/");
            String response = HttpClient.createPOST(url).param("action","schedule").json(json).requestSyncStringCall();
            SettingsMapper.mapperCheckJsonResponseString(response);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

}

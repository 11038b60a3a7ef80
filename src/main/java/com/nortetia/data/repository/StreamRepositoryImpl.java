/*
 * Gets the live source, snapshot and archive source for a camera from the service API, and maps
 * data-layer objects to domain entities. GetSource always fetches the full camera list, remembers
 * it with its fetch time, and picks the requested camera by channel id. A later fetch may fail for
 * a reason other than missing authorization. Then a list fetched earlier on the same day of the
 * year answers with both the error and the stale camera and source. GetSnapshot and
 * GetArchiveSource only convert the camera, forward the call and map the result.
 */
package com.nortetia.data.repository;

import android.content.Context;

import com.nortetia.data.entities.Camera;
import com.nortetia.data.entities.Snapshot;
import com.nortetia.data.entities.Source;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.mapper.CameraDataMapper;
import com.nortetia.data.mapper.StreamDataMapper;
import com.nortetia.data.network.ServiceApi;
import com.nortetia.data.network.ServiceApiImpl;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.exception.InvalidDeviceIDException;
import com.nortetia.domain.repository.StreamRepository;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class StreamRepositoryImpl extends Repository implements StreamRepository {
    private static StreamRepositoryImpl INSTANCE = null;
    /**
     * Instance mapper used only for snapshots; camera and source mapping use static methods.
     */
    private final StreamDataMapper streamDataMapper = new StreamDataMapper();

    private final ServiceApi serviceApi;
    /**
     * The last successful camera list and its fetch time are shared by all GetSource calls and set
     * together, so both stay null until the first success.
     */
    private List<Camera> lastCameraList;
    private Calendar lastCameraListCreateDate;

    private StreamRepositoryImpl(Context context) {
        super(context);

        serviceApi = new ServiceApiImpl();
    }

    public static StreamRepositoryImpl getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StreamRepositoryImpl(context);
        }

        return INSTANCE;
    }

    @Override
    public void GetSource(final CameraEntity camera, final GetSourceCallback callback) {
        // Results arrive only through this callback; the method does nothing after starting the
        // request.
        ServiceApi.GetCameraListCallback callbackGetCameraList = new ServiceApi.GetCameraListCallback() {
            @Override
            public void onComplete(List<Camera> cameraList) {
                Calendar calendar = Calendar.getInstance();

                // Stored before the search, so even a list that lacks this camera becomes the
                // fallback for later failures.
                lastCameraList = cameraList;
                lastCameraListCreateDate = calendar;

                for (Camera item : cameraList) {
                    if (item.getChannelId().equals(camera.getChannelId())) {
                        CameraEntity newCamera;
                        SourceEntity sourceEntity;
                        try {
                            newCamera = CameraDataMapper.cameraToCameraEntity(item);
                            sourceEntity = StreamDataMapper.cameraToSourceEntity(item);
                        } catch (Exception e) {
                            callback.onError(e);
                            return;
                        }
                        // A mapping error goes to onError, a failure of the caller's onComplete
                        // does not. The return keeps the not-found error from being sent as well.
                        callback.onComplete(newCamera, sourceEntity);
                        return;
                    }
                }

                // No camera in the fresh list had the requested channel id.
                callback.onError(new InvalidDeviceIDException());
            }

            @Override
            public void onError(Exception e) {
                // Cached data never masks an authorization failure.
                if(e instanceof NotAuthorizedAccessException){
                    callback.onError(e);
                    return;
                }

                // The short-circuit keeps the date from being read while no list exists. Example:
                // a list fetched at 23:50 and a failure at 00:10 the next day give different day
                // numbers, so the plain error is sent.
                if(lastCameraList == null || lastCameraListCreateDate.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                    callback.onError(e);
                    return;
                }

                for (Camera item : lastCameraList) {
                    if (item.getChannelId().equals(camera.getChannelId())) {
                        try {
                            CameraEntity newCamera = CameraDataMapper.cameraToCameraEntity(item);
                            SourceEntity sourceEntity = StreamDataMapper.cameraToSourceEntity(item);
                            // The three-argument onError tells the caller the request failed, and
                            // also carries the cached camera and source.
                            callback.onError(e, newCamera, sourceEntity);
                        } catch (Exception e2) {
                            // A failure in mapping, or one thrown by the caller's three-argument
                            // onError, is reported here in place of the original error.
                            callback.onError(e2);
                        }
                        return;
                    }
                }

                // The cached list is recent but lacks the requested camera.
                callback.onError(new InvalidDeviceIDException());
            }
        };

        serviceApi.GetCameraList(callbackGetCameraList, true);
    }

    @Override
    public void GetSnapshot(final CameraEntity cameraEntity, final StreamRepository.GetSnapshotCallback callback) {
        // Conversion runs on the caller's thread before the request starts, so its exceptions
        // reach the caller directly.
        Camera camera = CameraDataMapper.CameraEntityToCamera(cameraEntity);

        ServiceApi.GetCameraSnapshotCallback getCameraSnapshotCallback = new ServiceApi.GetCameraSnapshotCallback() {
            @Override
            public void onComplete(Snapshot snapshot) {
                // A mapping exception here is not routed to onError; it is thrown out of this
                // callback.
                SnapshotEntity snapshotEntity = streamDataMapper.transformSnapshotEntity(snapshot);
                callback.onComplete(snapshotEntity);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        };
        serviceApi.GetCameraSnapshot(camera, getCameraSnapshotCallback);
    }

    @Override
    public void GetArchiveSource(final CameraEntity cameraEntity, GregorianCalendar timeFrom, GregorianCalendar timeTo, final GetArchiveSourceCallback callback) {
        Camera camera = CameraDataMapper.CameraEntityToCamera(cameraEntity);

        ServiceApi.GetArchiveCameraSourceCallback getArchiveCameraSourceCallback = new ServiceApi.GetArchiveCameraSourceCallback() {
            @Override
            public void onComplete(Source source) {
                SourceEntity sourceEntity = StreamDataMapper.sourceToSourceEntity(source);
                callback.onComplete(sourceEntity);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        };

        // The time range goes to ServiceApi as given.
        serviceApi.GetArchiveCameraSource(camera, timeFrom, timeTo, getArchiveCameraSourceCallback);
    }
}

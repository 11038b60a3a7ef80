/*
 * Drives the Wi-Fi camera search. Entering credentials fetches the profile's camera list, maps it
 * to models and shows it. It then starts a timed search window, and each card that gets created
 * requests a repeating snapshot stream. searchCompleted and searchSubscription tie the timer to
 * the lifecycle. onStop cancels the timer, and onStart restarts it and re-requests snapshots while
 * the window has not yet run out. After the first onComplete, the cameras list is the same
 * instance the search card holds.
 */
package presentation.gui.auto_connect_to_wifi;

import android.util.Log;

import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.usecases.cameras.GetCameraListProfileUseCase;
import com.nortetia.domain.usecases.cameras.GetSnapshotStreamCameraUseCase;

import java.util.List;

import presentation.controllers.ControllerCamera;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.presenters.AutoConnectToWifiPresenter;
import presentation.views.AutoConnectToWifiView;

public class AutoConnectToWifiPresenterImpl extends BasePresenterImpl<AutoConnectToWifiView> implements AutoConnectToWifiPresenter {
    /**
     * Returned from the snapshot callbacks to the use case whenever the view is still attached.
     */
    private static final int SNAPSHOT_REFRESH_TIME = 5000;
    /**
     * How long a search runs before it counts as completed.
     */
    private static final int SEARCH_TIME = 30000;

    private GetCameraListProfileUseCase getCameraListProfileUseCase;
    private GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase;

    private CameraModelMapper cameraModelMapper = new CameraModelMapper();

    private String ssid;
    private String password;

    /**
     * Stays null until the camera list arrives. onStart then uses it to re-request snapshots for
     * every known camera.
     */
    private List<CameraModel> cameras;

    public AutoConnectToWifiPresenterImpl(GetCameraListProfileUseCase getCameraListProfileUseCase,GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase, AutoConnectToWifiView view) {
        super(view);
        this.getCameraListProfileUseCase = getCameraListProfileUseCase;
        this.getSnapshotStreamCameraUseCase = getSnapshotStreamCameraUseCase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        view.showInputDataView();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopSearch();
        // The card order is reset only while a search is still open, so a search that has timed
        // out keeps its connected cameras at the top.
        if(!searchCompleted) {
            view.resetCamerasOrder();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Non-null credentials mean a search was requested. Returning from the background re-opens
        // the full window by restarting the timer from zero.
        if (!searchCompleted){
            if(ssid != null && password != null){
                view.showLoadingForSearch();
                startSearchTimer();
                // The list is still null if the camera list request has not completed. In that
                // case only the timer and loading indicator restart.
                if(cameras!=null){
                    for (int i = 0; i < cameras.size(); i++) {
                        onCreateCameraItem(cameras.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onSearchButtonClicked(String ssid, String password) {
        // Stored so that onStart can tell whether a search was ever started.
        this.ssid = ssid;
        this.password = password;
        startSearch();
    }

    private void startSearch() {
        getCameraListProfileUseCase.execute(new GetCameraListProfileUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null)
                    return;
                view.showLoading();
            }

            @Override
            public void onComplete(List<CameraEntity> list) {
                if (view == null || cameraModelMapper == null)
                    return;
                List<CameraModel> models = cameraModelMapper.transformCameraEntityList(list);
                // Kept for onStart and onDestroy. It is the same list object that the search card
                // receives.
                cameras = models;
                view.hideLoading();
                view.showSearchView(models);
                view.showLoadingForSearch();
                startSearchTimer();

                for (int i = 0; i < list.size(); i++) {
                    Log.d("WIFI-SEARCHER", "camera[" + i + "]: " + list.get(i));
                }
            }

            @Override
            public void onError(Exception e) {
                if (view == null)
                    return;
                view.hideLoading();
                view.showError(e);
            }
        });
    }

    /**
     * Set only by the timer callback, and never cleared in this class.
     */
    private boolean searchCompleted;
    private Subscription searchSubscription;

    private void startSearchTimer() {
        stopSearchTimer();
        // Any earlier timer is cancelled first, so at most one timer is pending. When it fires, it
        // marks the search completed and hides the search loading indicator.
        searchSubscription = ToolsThreads.main(SEARCH_TIME, () -> {
            searchCompleted = true;
            stopSearch();
        });
    }

    private void stopSearchTimer() {
        if (searchSubscription != null)
            searchSubscription.unsubscribe();
    }

    private void stopSearch() {
        stopSearchTimer();
        if (view != null)
            view.hideLoadingForSearch();
    }

    @Override
    public void onAbortButtonClicked() {
        Log.d("AutoConnectToWifi", "onAbortButtonClicked()");
        stopSearch();
    }

    @Override
    public void onCreateCameraItem(CameraModel camera) {
        CameraEntity cameraEntity = cameraModelMapper.transformCameraModel(camera);

        getSnapshotStreamCameraUseCase.execute(cameraEntity, new GetSnapshotStreamCameraUseCase.Callback() {
            @Override
            public void onStart(CameraEntity camera) {
            }

            @Override
            public int onComplete(CameraEntity camera, SnapshotEntity snapshot) {
                // When the view is gone, nothing is shown and 0 goes back to the use case instead
                // of the refresh time.
                if (view != null && cameraModelMapper !=null ) {
                    CameraModel cameraItem = cameraModelMapper.transformCameraEntity(camera);
                    view.showCameraScreenshot(cameraItem, snapshot, false);
                    return SNAPSHOT_REFRESH_TIME;
                }
                return 0;
            }

            @Override
            public void onLastSnapshot(CameraEntity camera, SnapshotEntity snapshot) {
                if (view != null && cameraModelMapper !=null ) {
                    CameraModel cameraItem = cameraModelMapper.transformCameraEntity(camera);
                    view.showCameraScreenshot(cameraItem, snapshot, true);
                }
            }

            @Override
            public int onError(CameraEntity failedCamera, Exception error) {
                if (view != null && cameraModelMapper !=null ) {
                    // The error picks both the card state and the return value.
                    // NotAuthorizedAccessException is shown as fatal and returns 0.
                    // DeviceNotConnectedToServerException and InternetAccessException are also
                    // shown as fatal but return SNAPSHOT_REFRESH_TIME. Any other error is shown as
                    // non-fatal and also returns SNAPSHOT_REFRESH_TIME.
                    if (error instanceof NotAuthorizedAccessException) {
                        Log.d("ryyjy3", "showSnapshotError() camera : " + camera.getName() + " isFatal : " + true
                            + " exception: " + error.getClass().getSimpleName());
                        view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(failedCamera), true);
                        return 0;

                    } else if (!(error instanceof DeviceNotConnectedToServerException)
                        && !(error instanceof InternetAccessException)) {
                        Log.d("ryyjy4", "showSnapshotError() camera : " + camera.getName() + " isFatal : " + false
                            + " exception: " + error.getClass().getSimpleName());
                        view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(failedCamera), false);
                        return SNAPSHOT_REFRESH_TIME;

                    } else {
                        Log.d("ryyjy4", "showSnapshotError() camera : " + camera.getName() + " isFatal : " + true
                            + " exception: " + error.getClass().getSimpleName());
                        view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(failedCamera), true);
                        return SNAPSHOT_REFRESH_TIME;
                    }
                }
                return 0;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSearch();
        // Unsubscribing drops any pending camera list callback. Clearing the list also empties the
        // list held by the search card, because both share one instance.
        getCameraListProfileUseCase.unsubscribe();
        if(cameras != null){
            cameras.clear();
        }

    }

    @Override
    public void onCameraClicked(CameraModel camera) {
        // The chosen camera is set and its channel id saved before the playback screen starts.
        ControllerCamera.setCamera(camera);
        ControllerCamera.saveCamera(camera.getChannelId());
        view.startPlaybackActivity();
    }
}

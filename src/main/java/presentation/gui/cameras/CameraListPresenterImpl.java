/*
 * Presenter for the camera list. On create it loads the profile's cameras, maps them to models and
 * gives them to the view; each card, on its first bind, asks for its own snapshot stream through
 * onCreateCameraItem. The snapshot use case calls back per camera, and each callback returns the
 * delay in milliseconds before the next request. The lifecycle hooks stop streaming while the list
 * is hidden and restart it after 2 seconds with a new use case instance. onDestroy drops every
 * reference, which is why callbacks that arrive late check view and mapper for null.
 */
package presentation.gui.cameras;

import android.util.Log;

import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.usecases.cameras.GetCameraListProfileUseCase;
import com.nortetia.domain.usecases.cameras.GetSnapshotStreamCameraUseCase;

import java.util.List;

import presentation.UCFactory;
import presentation.controllers.ControllerApp;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.presenters.CameraListPresenter;
import presentation.views.CamerasListView;

public class CameraListPresenterImpl extends BasePresenterImpl<CamerasListView> implements CameraListPresenter {

    private GetCameraListProfileUseCase getCameraListProfileUseCase;
    private GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase;
    private CameraModelMapper cameraModelMapper;
    /**
     * Set only when a list load completes. While it is null, resumeLoadingSnapshots does nothing.
     */
    private List<CameraModel> cameras;
    private Subscription refreshSnapshotsSubscription;
    /**
     * Set to true by the first delayed restart and never reset. From then on, cached last
     * snapshots are ignored.
     */
    private boolean isResumedLoadingSnapshots;

    /**
     * Delay in ms returned after a snapshot arrives or after a non-fatal error.
     */
    private final static int SNAPSHOT_REFRESH_TIME = 5000;
    /**
     * Longer delay in ms returned when the device is not connected to the server.
     */
    private final static int SNAPSHOT_REFRESH_TIME_IF_DEVICE_NOT_CONNECTED = 15000;


    public CameraListPresenterImpl(GetCameraListProfileUseCase getCameraListProfileUseCase, GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase, CamerasListView view) {
        super(view);
        this.getCameraListProfileUseCase = getCameraListProfileUseCase;
        this.getSnapshotStreamCameraUseCase = getSnapshotStreamCameraUseCase;
        this.cameraModelMapper = new CameraModelMapper();
    }

    @Override
    public void onCreate() {
        loadCamerasList();
    }

    private void loadCamerasList(){
        getCameraListProfileUseCase.execute(getCameraListProfileUseCaseCallback);
    }

    @Override
    public void onResume() {
        resumeLoadingSnapshots();
    }

    /**
     * A pending restart is cancelled first, so back-to-back calls such as onStart then onResume
     * schedule only one. After 2000 ms the old stream is stopped and every loaded camera is
     * requested again; with three cameras that makes three execute calls on the new instance.
     */
    private void resumeLoadingSnapshots(){
        if(cameras == null) return;
        if(refreshSnapshotsSubscription != null){
            refreshSnapshotsSubscription.unsubscribe();
        }
        refreshSnapshotsSubscription = ToolsThreads.main(2000L,()->{
            isResumedLoadingSnapshots = true;
            getSnapshotStreamCameraUseCase.unsubscribe();
            // The new instance replaces the field, and onCreateCameraItem reads that field, so
            // later per-card requests also use it.
            getSnapshotStreamCameraUseCase = UCFactory.getSnapshotStreamCameraUseCase();
            for(int i = 0; i < cameras.size(); i++){
                onCreateCameraItem(cameras.get(i));
            }
        });
    }

    @Override
    public void onStart() {
        // When the list is on its own screen or in a two-panel layout it is visible from the
        // start, so streaming restarts here as well as in onResume.
        if(view.isSeparateScreen() || ControllerApp.isTwoPanels()){
            resumeLoadingSnapshots();
        }
    }

    /**
     * Stops the timer and the streams but keeps cameras, so a later resume restarts without
     * reloading the list.
     */
    @Override
    public void onSuspend() {
        if(refreshSnapshotsSubscription != null){
            refreshSnapshotsSubscription.unsubscribe();
        }
        getSnapshotStreamCameraUseCase.unsubscribe();
    }

    /**
     * Same as onSuspend: the cameras stay loaded for a later restart.
     */
    @Override
    public void onStop() {
        if(refreshSnapshotsSubscription != null){
            refreshSnapshotsSubscription.unsubscribe();
        }
        getSnapshotStreamCameraUseCase.unsubscribe();
    }

    /**
     * Unsubscribes both use cases and then nulls them together with the mapper and list. Callbacks
     * still in flight see a null mapper and bail out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(refreshSnapshotsSubscription != null){
            refreshSnapshotsSubscription.unsubscribe();
        }
        refreshSnapshotsSubscription = null;
        getSnapshotStreamCameraUseCase.unsubscribe();
        getCameraListProfileUseCase.unsubscribe();
        getSnapshotStreamCameraUseCase = null;
        getCameraListProfileUseCase = null;
        cameraModelMapper = null;
        cameras = null;
    }

    @Override
    public void onConfigurationChange(){
        // Only tablets switch between one and two panels. Leaving two-panel mode stops the
        // snapshot refresh, and entering it restarts the refresh after the usual 2-second delay.
        if(ControllerApp.isTablet()){
            if(!ControllerApp.isTwoPanels()){
                if(refreshSnapshotsSubscription != null){
                    refreshSnapshotsSubscription.unsubscribe();
                }
                getSnapshotStreamCameraUseCase.unsubscribe();
            } else {
                resumeLoadingSnapshots();
            }
        }
    }

    @Override
    public void onReloadClicked() {
        loadCamerasList();
    }


    @Override
    public void onCameraClicked(CameraModel camera) {
        view.viewCamera(camera);
    }

    @Override
    public void onRefreshSelectedCamera() {
        view.showSelectedCamera();
    }

    /**
     * Called from each card's first bind. The model is mapped to an entity and a stream is
     * started; the int returned by each callback is the delay in ms before the next request.
     */
    @Override
    public void onCreateCameraItem(CameraModel camera) {
        getSnapshotStreamCameraUseCase.execute(cameraModelMapper.transformCameraModel(camera), new GetSnapshotStreamCameraUseCase.Callback() {

            @Override
            public void onStart(CameraEntity camera) {

            }

            @Override
            public int onComplete(CameraEntity camera, SnapshotEntity snapshot) {
                // After onDestroy there is nowhere to show the snapshot, so nothing is shown and 0
                // is returned.
                if(view == null || cameraModelMapper == null){
                    return 0;
                }
                view.showCameraSnapshot(cameraModelMapper.transformCameraEntity(camera), snapshot, false);
                return SNAPSHOT_REFRESH_TIME;
            }


            // A cached last snapshot is shown with isLastSnapshot true, which keeps the card's
            // progress bar visible until a fresh snapshot or the card's timeout.
            @Override
            public void onLastSnapshot(CameraEntity camera, SnapshotEntity snapshot) {
                if(isResumedLoadingSnapshots){
                    return;
                }
                if(view == null || cameraModelMapper == null){
                    return;
                }
                view.showCameraSnapshot(cameraModelMapper.transformCameraEntity(camera), snapshot, true);
            }

            @Override
            public int onError(CameraEntity cameraEntity, Exception e) {
                if(view == null || cameraModelMapper == null){
                    return 0;
                }
                // Unauthorized access is shown as fatal, so the card drops its image, and 0 is
                // returned. A missing device connection is also fatal but is retried after 15000
                // ms. Any other error is non-fatal: the last image stays and the retry comes after
                // 5000 ms.
                if(e instanceof NotAuthorizedAccessException){
                    Log.d("ryyjy3","showSnapshotError() camera : " + camera.getName() + " isFatal : "+true + " exception: "+ e.getClass().getSimpleName());
                    view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(cameraEntity),true);
                    return 0;
                } else if(e instanceof DeviceNotConnectedToServerException){
                    Log.d("ryyjy4","showSnapshotError() camera : " + camera.getName() + " isFatal : "+true + " exception: "+ e.getClass().getSimpleName());
                    view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(cameraEntity),true);
                    return SNAPSHOT_REFRESH_TIME_IF_DEVICE_NOT_CONNECTED;
                }
                Log.d("ryyjy4","showSnapshotError() camera : " + camera.getName() + " isFatal : "+false + " exception: "+ e.getClass().getSimpleName());
                view.showCameraSnapshotError(cameraModelMapper.transformCameraEntity(cameraEntity),false);
                return SNAPSHOT_REFRESH_TIME;
            }

        });
    }

    /**
     * Shared by the first load and by reload. onStart shows loading; onComplete replaces the list,
     * shows it and highlights the current camera; onError swaps loading for a reload button and
     * the error.
     */
    private GetCameraListProfileUseCase.Callback getCameraListProfileUseCaseCallback = new GetCameraListProfileUseCase.Callback(){
        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onComplete(List<CameraEntity> cameras) {
            if(view == null || cameraModelMapper == null){
                return;
            }
            // Replacing the list does not start snapshots here; the new cards request them as they
            // bind.
            CameraListPresenterImpl.this.cameras = cameraModelMapper.transformCameraEntityList(cameras);
            view.hideLoading();
            view.showCamerasList(CameraListPresenterImpl.this.cameras);
            view.showSelectedCamera();
        }

        @Override
        public void onError(Exception e) {
            if(view == null){
                return;
            }
            view.hideLoading();
            view.showReload();
            view.showError(e);
        }
    };
}

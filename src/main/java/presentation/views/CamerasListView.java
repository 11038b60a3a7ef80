package presentation.views;

import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.model.CameraModel;

public interface CamerasListView extends BaseViewNew {

    boolean isSeparateScreen();

    void viewCamera(CameraModel camera);

    void showCamerasList(List<CameraModel> cameras);

    /**
     * The success and error callbacks both carry the camera and a flag: the last snapshot, a fatal error.
     */
    void showCameraSnapshot(CameraModel cam, SnapshotEntity snapshot, boolean isLastSnapshot);

    void showCameraSnapshotError(CameraModel cam, boolean isFatal);

    void showSelectedCamera();
}

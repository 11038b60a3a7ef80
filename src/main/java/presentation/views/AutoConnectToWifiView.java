/*
 * Declares the screen that searches for cameras during automatic Wi-Fi connection. It shows the
 * found cameras, shows and hides a loading state while searching, opens data input, and receives
 * per-camera snapshot results.
 */
package presentation.views;

import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.model.CameraModel;

public interface AutoConnectToWifiView extends BaseViewNew {

    void showSearchView(List<CameraModel> cameraList);

    void resetCamerasOrder();

    void showLoadingForSearch();

    void hideLoadingForSearch();

    void showInputDataView();

    /**
     * A snapshot result carries a flag marking the last snapshot; its error counterpart carries a
     * fatal flag instead.
     */
    void showCameraScreenshot(CameraModel cam, SnapshotEntity snapshot, boolean isLastSnapshot);

    void showCameraSnapshotError(CameraModel cam, boolean isFatal);
}

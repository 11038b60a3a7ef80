/*
 * Adds camera item creation, camera selection and refresh of the selected camera to the base
 * callbacks.
 */
package presentation.presenters;

import presentation.model.CameraModel;

public interface CameraListPresenter extends BasePresenter {
    void onCreateCameraItem(CameraModel cameraModel);

    void onCameraClicked(CameraModel camera);

    void onRefreshSelectedCamera();
}

/*
 * Declares callbacks for starting a Wi-Fi search with an SSID and password, aborting it, and
 * handling camera items.
 */
package presentation.presenters;

import presentation.model.CameraModel;

public interface AutoConnectToWifiPresenter extends BasePresenter{
    void onAbortButtonClicked();

    void onSearchButtonClicked(String ssid, String pass);

    void onCreateCameraItem(CameraModel cameraModel);

    void onCameraClicked(CameraModel cameraModel);
}

/*
 * Holds the selected camera in memory and saves a camera's channel id through the personal
 * repository.
 */
package presentation.controllers;

import com.nortetia.data.repository.PersonalRepositoryImpl;
import com.nortetia.domain.entities.PersonalEntity;
import com.nortetia.domain.repository.PersonalRepository;

import presentation.gui._root.NortetiaApp;
import presentation.model.CameraModel;

public class ControllerCamera {

    private static CameraModel camera;
    /**
     * Fetched when the class loads, so the app context must already be available the first time
     * any member here is used.
     */
    private static PersonalRepository personalRepository = PersonalRepositoryImpl.getInstance(NortetiaApp.getAppContext());

    public static void setCamera(CameraModel camera) {
        ControllerCamera.camera = camera;
    }

    /**
     * Saves a new PersonalEntity that carries only the channel id; the in-memory camera is left
     * unchanged.
     */
    public static void saveCamera(String channelId){
        PersonalEntity personal = new PersonalEntity();
        personal.setChannelId(channelId);
        personalRepository.SavePersonal(personal);
    }

    public static CameraModel getCamera() {
        return camera;
    }
}

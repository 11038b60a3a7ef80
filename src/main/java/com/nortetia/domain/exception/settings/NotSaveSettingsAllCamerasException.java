/*
 * Checked exception that can carry a per-camera error report: a list of maps, each from a string
 * key to the exceptions gathered under it, read back through getCameras.
 */
package com.nortetia.domain.exception.settings;

import java.util.List;
import java.util.Map;

public class NotSaveSettingsAllCamerasException extends Exception {
    // === поля ====================================================================================================== //
    private List<Map<String, List<Exception>>> cameras;
    // === конструкторы ============================================================================================== //
    public NotSaveSettingsAllCamerasException(List<Map<String, List<Exception>>> cameras) {
        // Only this constructor sets the report, and it leaves the message null; the message and
        // cause constructors leave cameras null, so getCameras can return null.
        this.cameras = cameras;
    }

    public NotSaveSettingsAllCamerasException(String message) {
        super(message);
    }

    public NotSaveSettingsAllCamerasException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSaveSettingsAllCamerasException(Throwable cause) {
        super(cause);
    }
    // === публичные методы ========================================================================================== //
    public List<Map<String, List<Exception>>> getCameras() {
        // Returns the same list given to the constructor, not a copy.
        return cameras;
    }
}

/*
 * Saves the last screen and last camera names through ToolsStorage under two fixed keys, and the
 * getters return null when nothing is stored.
 */
package presentation.controllers;

import presentation.helpers.ToolsStorage;

public class ControllerNotificationsScreen {

    private static final String LAST_SCREEN = "LAST_SCREEN";
    private static final String LAST_CAMERA = "LAST_CAMERA";

    public static void setLastScreen(String screen){
        ToolsStorage.putString(LAST_SCREEN, screen);
    }

    public static String getLastScreen(){
        return ToolsStorage.getString(LAST_SCREEN, null);
    }

    public static void setLastCamera(String camera){
        ToolsStorage.putString(LAST_CAMERA, camera);
    }

    public static String getLastCamera(){
        return ToolsStorage.getString(LAST_CAMERA, null);
    }

    /**
     * Removes both keys; ControllerApp.onExit calls this so a new session starts without them.
     */
    public static void clearLastCameraAndScreen(){
        ToolsStorage.remove(LAST_SCREEN);
        ToolsStorage.remove(LAST_CAMERA);
    }
}

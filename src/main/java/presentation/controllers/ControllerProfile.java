/*
 * Keeps the current user profile in memory only, while the numeric user id is saved through
 * ToolsStorage.
 */
package presentation.controllers;

import presentation.helpers.ToolsStorage;
import presentation.model.UserModel;

public class ControllerProfile {

    private static UserModel profile;
    private static final String USER_ID = "user_id";

    public static UserModel getProfile() {
        return profile;
    }

    public static void setProfile(UserModel profile) {
        ControllerProfile.profile = profile;
    }

    public static void setUserId(int userId){
        ToolsStorage.putInt(USER_ID, userId);
    }

    /**
     * Returns -1 when no id has been stored, or after clearProfileAndUserId has run.
     */
    public static int getUserId(){
        return ToolsStorage.getInt(USER_ID, -1);
    }

    public static void clearProfileAndUserId(){
        ToolsStorage.remove(USER_ID);
        profile = null;
    }

}

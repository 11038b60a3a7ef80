/*
 * Answers screen-layout questions from the app context's resources and resets session-wide state
 * on exit.
 */
package presentation.controllers;

import android.content.res.Configuration;

import com.nortetia.R;
import com.nortetia.data.sharedPreferences.SharedPrefsJsonCookieStore;

import presentation.gui._root.NortetiaApp;

public class ControllerApp {


    public static boolean isLandscape(){
        return NortetiaApp.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(){
        return NortetiaApp.getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Returns true only for a tablet in landscape. A landscape phone or a portrait tablet gets a
     * single panel.
     */
    public static boolean isTwoPanels(){
        return NortetiaApp.getAppContext().getResources().getBoolean(R.bool.isTablet) &&
                    isLandscape();
    }

    public static void onAppStartedByUser(){


    }

    /**
     * Clears the cookies, the remembered notification camera and screen, the stored user id and
     * profile, and the in-memory camera.
     */
    public static void onExit (){
        SharedPrefsJsonCookieStore.getInstance().clearCookies();
        ControllerNotificationsScreen.clearLastCameraAndScreen();
        ControllerProfile.clearProfileAndUserId();
        ControllerCamera.setCamera(null);

    }
}

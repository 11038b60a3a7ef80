/*
 * Application subclass that does its setup in every process except one whose name contains
 * "pushcore". In the others it stores the application context and then initialises the support
 * library, the HTTP service, the push controller and the network controller. Incoming pushes are
 * passed to PushHandler.parsePush, and push errors are ignored. Other classes read the saved
 * context through getAppContext, which stays null in the skipped process.
 */
package presentation.gui._root;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.nortetia.data.services.HttpService;
import com.nortetia.devsupport.app.SupAndroid;
import com.nortetia.devsupport.tools.ToolsAndroid;
import com.nortetia.domain.Constants;
import com.nortetia.domain.entities.PushNotificationEntity;
import com.nortetia.domain.services.PushNotificationService;

import presentation.controllers.PushHandler;
import presentation.controllers.network.ControllerNetwork;
import presentation.services.ControllerPush;

public class NortetiaApp extends Application {
    static final String TAG = "NortetiaApp";
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        Log.d(TAG, "onCreate");
        String processName = ToolsAndroid.getProcessName();
        if (processName.contains("pushcore")) {
            // the push service process skips the app initialization
            return;
        }

        // Stored before the init calls because ControllerNetwork.init reads it through
        // getAppContext, both to register its receiver and to check connectivity.
        appContext = getApplicationContext();

        SupAndroid.init(appContext);
        HttpService.init(appContext);
        ControllerPush.INSTANCE.init();
        ControllerPush.INSTANCE.addNotificationListener(new PushNotificationService.NotificationListener() {
            @Override public void onSuccess(Constants.PushSystem system, PushNotificationEntity push) { PushHandler.parsePush(push); }
            @Override public void onError(Exception error) { }
        });
        // Runs an immediate network check and registers for connectivity broadcasts.
        ControllerNetwork.init();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

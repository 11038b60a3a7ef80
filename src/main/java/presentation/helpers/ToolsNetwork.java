/*
 * Checks whether Google push messaging can work: Play Services must be available and google.com
 * must answer a one-byte read.
 */
package presentation.helpers;

import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import presentation.gui._root.NortetiaApp;

public class ToolsNetwork {

    public static void isGooglePushAvailable(Callback1<Boolean> onResult) {
        // Without Play Services the callback fires at once on the caller's thread; otherwise the
        // result comes from the network probe.
        if(!isGooglePlayServicesAvailable()) {
            onResult.callback(false);
        }
        else {
            isGoogleAvailable(onResult);
        }
    }

    public static void isGoogleAvailable(Callback1<Boolean> onResult) {
        ToolsThreads.thread(() ->{
            try {
                URL url = new URL("https://www.google.com");

                URLConnection connection = url.openConnection();
                // Connect and read are each limited to three seconds. A timeout, a DNS failure or
                // any other IOException reports false.
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);

                connection.getInputStream().read(new byte[1]);

                // Both outcomes are delivered through ToolsThreads.main rather than on the probing
                // thread.
                ToolsThreads.main(()-> onResult.callback(true));
            } catch (IOException e) {
                e.printStackTrace();

                ToolsThreads.main(()-> onResult.callback(false));
            }
        });

    }

    public static  boolean isGooglePlayServicesAvailable() {
        // Only SUCCESS counts; every other ConnectionResult code means unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(NortetiaApp.getAppContext()) == ConnectionResult.SUCCESS;
    }
}

/*
 * Tracks whether the device has a connected active network and posts an
 * EventInternetConnectionChanged on the EventBus whenever that state differs from the one last
 * saved in ToolsStorage. init runs a first check at once and registers a receiver for connectivity
 * broadcasts. Each broadcast restarts a delayed main-thread recheck, so a burst of broadcasts
 * leads to a single check. The saved tri-state value is shared by every check and outlives a
 * single run, since it is read back from storage.
 */
package presentation.controllers.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.event_bus.EventBus;
import com.nortetia.devsupport.tools.ToolsThreads;

import presentation.gui._root.NortetiaApp;
import presentation.helpers.ToolsStorage;

public class ControllerNetwork extends BroadcastReceiver {

    /**
     * Tri-state values saved under LAST_NETWORK_STATE. NONE means no state is known, so the next
     * check always posts.
     */
    private static final int NONE = 0;
    private static final int TRUE = 1;
    private static final int FALSE = -1;

    private static final String LAST_NETWORK_STATE = "com.nortetia.presentation.controllers.network.ControllerNetwork.LastNetworkState";
    private static Subscription internetNotifySubscription;

    public static void init() {
        checkNetworkState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NortetiaApp.getAppContext().registerReceiver(new ControllerNetwork(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (internetNotifySubscription != null) {
            internetNotifySubscription.unsubscribe();
        }

        // The pending task is cancelled first, so two broadcasts in quick succession leave only
        // the task from the second one. That task resets the saved state to NONE, which makes the
        // recheck post even when connectivity did not change.
        internetNotifySubscription = ToolsThreads.main(5000L, () -> {
            ToolsStorage.putInt(LAST_NETWORK_STATE, NONE);
            ControllerNetwork.checkNetworkState();
        });
    }

    private static void checkNetworkState() {
        final boolean connected = isConnected();
        final int lastState = ToolsStorage.getInt(LAST_NETWORK_STATE, NONE);

        // Posts only when the state is unknown or has flipped. Connected with a saved FALSE posts
        // true, while connected with a saved TRUE posts nothing.
        if (lastState == NONE || (connected && lastState == FALSE) || (!connected && lastState == TRUE)) {
            // The saved value is updated in the same task as the post, after the event has been
            // sent.
            ToolsThreads.main(() -> {
                EventBus.post(new EventInternetConnectionChanged(connected));
                ToolsStorage.putInt(LAST_NETWORK_STATE, connected ? TRUE : FALSE);
            });
        }
    }

    public static boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) NortetiaApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isConnectedOrConnecting() {
        ConnectivityManager conMgr = (ConnectivityManager) NortetiaApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}

/*
 * Hosts the automatic Wi-Fi camera search by placing AutoConnectToWifiFragment inside the
 * navigation-drawer screen.
 */
package presentation.gui.auto_connect_to_wifi;

import android.os.Bundle;

import com.nortetia.R;

import presentation.gui.nav_drawer.BaseNavigationDrawerActivity;

public class AutoConnectToWifiActivity extends BaseNavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment goes into the base_fragment container only after the drawer base has built
        // its layout.
        initFragment(AutoConnectToWifiFragment.class, R.id.base_fragment);
    }
}

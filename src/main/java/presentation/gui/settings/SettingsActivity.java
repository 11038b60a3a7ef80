/*
 * Hosts the settings screen by placing a SettingsFragment into the base_fragment container once
 * base activity setup has run.
 */
package presentation.gui.settings;

import android.os.Bundle;

import com.nortetia.R;

import presentation.gui._root.activity.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(SettingsFragment.class, R.id.base_fragment);
    }
}

/*
 * Hosts PlaybackFragment in the base fragment container, adding it on creation and replacing it
 * whenever the camera changes.
 */
package presentation.gui.online;

import android.os.Bundle;

import com.nortetia.R;

import presentation.gui.cameras.BaseCameraListActivity;

public class PlaybackActivity extends BaseCameraListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(PlaybackFragment.class, R.id.base_fragment);
    }

    @Override
    public void onChangeCamera() {
        replaceFragment(PlaybackFragment.class, R.id.base_fragment);
    }
}

/*
 * Full-screen camera list for single-panel layouts: it hosts CamerasListFragment, returns the
 * tapped camera to the caller as a RESULT_OK extra named "camera", and closes.
 */
package presentation.gui.cameras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nortetia.R;

import presentation.controllers.ControllerApp;
import presentation.gui._root.activity.BaseActivity;
import presentation.model.CameraModel;

public class CameraListActivity extends BaseActivity implements CamerasListFragment.OnFragmentInteractionListener {

    final static String TAG = "CameraListActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // In two-panel mode the list already sits in the left pane, so this screen closes at once
        // with no result. The caller then gets null data and ignores it.
        if(ControllerApp.isTwoPanels()){
            finish();
            return;
        }
        initFragment(CamerasListFragment.class, R.id.base_fragment);
    }

    @Override
    public void viewCamera(CameraModel camera) {
        Log.d(TAG, "viewCamera, camera=" + camera.getName());
        Intent intent = new Intent();
        intent.putExtra("camera", camera);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}

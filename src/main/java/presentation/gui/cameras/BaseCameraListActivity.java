/*
 * Base for drawer activities that show a camera list and switch the current camera. On tablets it
 * puts a CamerasListFragment in the left pane. A selection can come from that fragment through
 * viewCamera, or as a result from a separate list screen through onActivityResult. Either way it
 * is stored in a static field and passed through onBeforeCameraChange, which by default applies it
 * at once. A subclass can defer the switch and confirm it later by posting
 * EventChangeCameraConfirm; the subscription made in onCreate turns that event into updateCamera,
 * and onDestroy removes it.
 */
package presentation.gui.cameras;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetia.R;
import com.nortetia.devsupport.event_bus.EventBus;
import com.nortetia.devsupport.event_bus.EventBusSubscriber;
import com.nortetia.devsupport.tools.ToolsThreads;

import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerCamera;
import presentation.gui.nav_drawer.BaseNavigationDrawerActivity;
import presentation.model.CameraModel;

public abstract class BaseCameraListActivity extends BaseNavigationDrawerActivity implements CamerasListFragment.OnFragmentInteractionListener {


    private CamerasListFragment cameraListFragment;
    private EventBusSubscriber eventSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ControllerApp.isTablet()){
            cameraListFragment = (CamerasListFragment) initFragment(CamerasListFragment.class, R.id.left_fragment);
        }

        // The subscription is kept so onDestroy can end it. A confirmation event applies whatever
        // camera newSelectedCamera holds at that moment.
        eventSubscription = EventBus.subscribe(EventChangeCameraConfirm.class, eventChangeCameraConfirm -> updateCamera());
    }

    /**
     * Requires newSelectedCamera to be set. It saves the channel id, makes the camera current,
     * re-highlights it in the left-pane list if there is one, and posts onChangeCamera to the main
     * thread.
     */
    private void updateCamera()
    {
        ControllerCamera.saveCamera(newSelectedCamera.getChannelId());
        ControllerCamera.setCamera(newSelectedCamera);
        if(cameraListFragment != null) {
            cameraListFragment.onRefreshSelectedCamera();
        }
        ToolsThreads.main(this::onChangeCamera);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventSubscription.unsubscribe();
    }

    protected abstract void onChangeCamera();

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if(!ControllerApp.isTwoPanels()){
            getMenuInflater().inflate(R.menu.action_menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_camer_list){
            getMainFragment().getPresenter().onCamerasClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data leaves the current camera as it is, for example when
        // CameraListActivity closes itself in two-panel mode.
        if(data == null){
            return;
        }
        // requestCode and resultCode are not checked. Any result that carries data is read as a
        // camera under "camera", the key CameraListActivity writes.
        newSelectedCamera = (CameraModel)data.getSerializableExtra("camera");
        onBeforeCameraChange();
    }

    /**
     * Static, so one pending choice is shared by every instance of every subclass and is only
     * replaced by the next selection.
     */
    private static CameraModel newSelectedCamera;

    @Override
    public void viewCamera(CameraModel camera) {
        newSelectedCamera = camera;
        onBeforeCameraChange();
    }

    /**
     * Hook for subclasses: override it to ask for confirmation and post EventChangeCameraConfirm,
     * instead of switching at once.
     */
    protected void onBeforeCameraChange(){
        updateCamera();//Default implementation
    }

    @Override
    protected boolean isTwoPanelsLayout() {
        return true;
    }
}

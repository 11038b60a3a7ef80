/*
 * Hosts the schedule settings screen inside the camera-list activity base. It places a
 * SettingsSchedulePagerFragment in the base container and forwards menu actions to that fragment's
 * presenter. It also forwards camera and screen transitions to the same presenter. The fragment
 * reference is swapped whenever the camera changes, so each forward reaches the current fragment's
 * presenter.
 */
package presentation.gui.schedule;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetia.R;

import presentation.controllers.ControllerApp;
import presentation.gui.cameras.BaseCameraListActivity;

public class SettingsScheduleActivity extends BaseCameraListActivity {

    private SettingsSchedulePagerFragment settingsSchedulePagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned fragment is kept so the menu handlers and lifecycle hooks can reach its
        // presenter later.
        settingsSchedulePagerFragment = (SettingsSchedulePagerFragment) initFragment(SettingsSchedulePagerFragment.class, R.id.base_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_menu, menu);

        menu.findItem(R.id.action_refresh_schedule).setVisible(true);
        menu.findItem(R.id.action_clear_schedule).setVisible(true);
        menu.findItem(R.id.action_save_schedule).setVisible(true);

        // Only phones adjust placement: in landscape, refresh and clear sit in the action bar, and
        // in portrait they go to the overflow menu. On tablets the placement from the menu
        // resource is left as it is.
        if (!ControllerApp.isTablet()) {
            if (ControllerApp.isLandscape()) {
                menu.findItem(R.id.action_refresh_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_clear_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.findItem(R.id.action_refresh_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_clear_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // The base class receives the already filled menu, but its return value is ignored: true
        // is returned so the menu is shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_schedule:
                settingsSchedulePagerFragment.getPresenter().onSaveScheduleClicked();
                break;
            case R.id.action_clear_schedule:
                settingsSchedulePagerFragment.getPresenter().onClearScheduleClicked();
                break;
            case R.id.action_refresh_schedule:
                settingsSchedulePagerFragment.getPresenter().onRefreshScheduleClicked();
                break;
            case R.id.action_camer_list:
                settingsSchedulePagerFragment.getPresenter().onCamerasListClicked();
                break;
        }
        // Every item, whether handled above or not, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBeforeCameraChange() {
        // The presenter is checked here because it may not exist yet when the camera is about to
        // change.
        if(settingsSchedulePagerFragment.getPresenter() != null)
            settingsSchedulePagerFragment.getPresenter().onBeforeCameraChange();
    }

    @Override
    protected void onChangeCamera() {
        // replaceFragment puts a new pager fragment in place, and the field must follow it so that
        // later presenter calls do not reach the replaced fragment.
        settingsSchedulePagerFragment = (SettingsSchedulePagerFragment) replaceFragment(SettingsSchedulePagerFragment.class, R.id.base_fragment);
    }

    @Override
    public void onBeforeMoveToOtherScreen() {
        if(settingsSchedulePagerFragment.getPresenter() != null)
            settingsSchedulePagerFragment.getPresenter().onBeforeMoveToOtherScreen();
    }
}

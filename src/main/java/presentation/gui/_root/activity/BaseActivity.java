/*
 * Base for the app's activities: it picks a one- or two-panel layout, installs the toolbar, and
 * requests fine location permission while a stored flag is unset. It also keeps weak references to
 * its fragments so it can notify them of configuration changes, suspension and stops. Opening the
 * camera list or payment screen through onStartActivity marks the activity suspended. A later
 * ordinary pause in any BaseActivity broadcasts STATUS_STOP, and each registered activity that is
 * suspended passes a stop notice to its fragments once until it resumes. Fragments are tagged with
 * their simple class name, and lookups and deduplication rely on it.
 */
package presentation.gui._root.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.tools.ToolsPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import presentation.controllers.ControllerApp;
import presentation.gui._root.fragment.BaseFragment;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.balance.PaymentActivity;
import presentation.gui.cameras.CameraListActivity;
import presentation.helpers.ToolsStorage;

public abstract class BaseActivity extends AppCompatActivity {

    private final String BROADCAST_ACTION = "presentation.gui._root.activity";
    private final String PARAM_VIEW = "view";
    /**
     * Extra value that marks a stop notice. The receiver reads the extra with a default of -1, so
     * intents without it do nothing.
     */
    private final int STATUS_STOP = 100;

    /**
     * isSuspend is set when a camera list or payment screen is opened and cleared on resume.
     * isStopped makes the stop notice fire only once per suspension.
     */
    private boolean isSuspend;
    private boolean isStopped;

    private ActionReceiver actionReceiver = new ActionReceiver();

    enum Events {
        CONFIGURATION_CHANGE,
        SUSPEND,
        BROADCAST_STOPPED
    }

    private Callback onGrant;
    private Callback onDeny;
    private String storedPermission = "TOOLS_STORAGE_PERMISSION_LOCATION";
    private ToolsPermissions toolsPermissions = new ToolsPermissions();
    private final ArrayList<WeakReference<BaseFragment>> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at the start of onCreate and unregistered in onDestroy, so the receiver lasts
        // as long as the activity.
        registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION));

        if (isTwoPanelsLayout()) {
            setContentView(R.layout.base_two_panels);
        } else {
            setContentView(R.layout.base_one_panel);
        }

        setSupportActionBar(findViewById(R.id.toolbar));

        // The flag is written before the request, so the request is made only once while the flag
        // stays stored, whatever the user answers.
        if (!ToolsStorage.getBoolean(storedPermission, false)) {
            ToolsStorage.putBoolean(storedPermission, true);
            toolsPermissions.requestPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    onGrant, onDeny);
        }

        // On tablets with the two-panel layout, the left panel is hidden unless ControllerApp
        // reports that two panels are in use.
        if (ControllerApp.isTablet()) {
            if (isTwoPanelsLayout())
                findViewById(R.id.left_fragment).setVisibility(!ControllerApp.isTwoPanels() ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Reuses a fragment already registered under the class's simple name. Otherwise it creates one
     * with the no-argument constructor and adds it to the target container, or without a container
     * when target is 0. In both cases the fragment is tracked for activity events.
     */
    protected BaseFragment initFragment(Class<? extends BaseFragment> typeFragment, @IdRes int target) {
        String tag = typeFragment.getSimpleName();
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            try {
                f = typeFragment.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (target != 0) {
                getSupportFragmentManager().beginTransaction().add(target, f, tag).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(f, tag).commit();
            }
        }
        addOrReplaceFragment(f);
        return f;
    }

    protected BaseFragment replaceFragment(Class<? extends BaseFragment> typeFragment, int target) {
        return replaceFragment(typeFragment, target, false);
    }

    /**
     * Always creates a fresh instance and replaces whatever is in the container. With
     * isAddingToBackStack the transaction is put on the back stack, so Back can reverse it.
     */
    protected BaseFragment replaceFragment(Class<? extends BaseFragment> typeFragment, int target, boolean isAddingToBackStack) {
        String tag = typeFragment.getSimpleName();
        BaseFragment f = null;
        try {
            f = typeFragment.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(target, f, tag);
        if (isAddingToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
        addOrReplaceFragment(f);
        return f;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming ends any suspension and rearms the one-time stop notice.
        isSuspend = false;
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A configuration change notifies the fragments instead of broadcasting. A suspended or
        // finishing activity broadcasts nothing.
        if (isChangingConfigurations()) {
            onActivityConfigurationChange();
        } else if (!isSuspend && !isFinishing()) {
            sendBroadcast(new Intent(BROADCAST_ACTION).putExtra(PARAM_VIEW, STATUS_STOP));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The main fragment's presenter may consume Back, and the activity handles it only when
        // the presenter returns false.
        if (getMainFragment().getPresenter().onBackPressed()) return;
        super.onBackPressed();
    }

    public void onStartActivity(Class<? extends BaseActivity> classActivity) {
        // Only these two target activities suspend the current one; any other class leaves it
        // untouched.
        if (classActivity == CameraListActivity.class || classActivity == PaymentActivity.class) {
            onActivitySuspend();
            isSuspend = true;
        }
    }

    public boolean isFullscreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by a configuration change also reports it to the tracked fragments,
        // before the receiver is unregistered.
        if (isChangingConfigurations()) {
            onActivityConfigurationChange();
        }
        unregisterReceiver(actionReceiver);
    }

    /**
     * Entering fullscreen hides the left panel while two panels are in use, and leaving it shows
     * the panel again. The window's fullscreen flag is set or cleared to match.
     */
    public void switchFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            if (isTwoPanelsLayout() && ControllerApp.isTwoPanels())
                findViewById(R.id.left_fragment).setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (isTwoPanelsLayout() && ControllerApp.isTwoPanels())
                findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes entries whose fragment was collected, is the same instance, or has the same simple
     * class name, then appends f, so each class name keeps at most one entry. For example,
     * tracking [A, B] and adding a new A leaves [B, new A].
     */
    private void addOrReplaceFragment(BaseFragment f) {
        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                final WeakReference<BaseFragment> weakFragment = fragments.get(i);
                if (weakFragment.get() == null ||
                        (weakFragment.get() != null && (weakFragment.get() == f || weakFragment.get().getClass().getSimpleName().equals(f.getClass().getSimpleName())))) {
                    fragments.remove(weakFragment);
                    i--;
                }
            }
        }
        fragments.add(new WeakReference<>(f));
    }

    private void onActivityConfigurationChange() {
        onEvent(Events.CONFIGURATION_CHANGE);
    }

    private void onActivitySuspend() {
        onEvent(Events.SUSPEND);
    }

    private void onActivityBroadcastStopped() {
        onEvent(Events.BROADCAST_STOPPED);
    }

    /**
     * Walks the list by index and removes entries whose fragment was collected. The i-- makes the
     * next pass check the entry that moved into the freed slot.
     */
    private void onEvent(Events event) {
        for (int i = 0; i < fragments.size(); i++) {
            final BaseFragment f = fragments.get(i).get();
            if (f == null) {
                fragments.remove(i);
                i--;
            } else {
                switch (event) {
                    case CONFIGURATION_CHANGE:
                        f.onActivityConfigurationChange();
                        break;
                    case SUSPEND:
                        f.onActivitySuspend();
                        break;
                    case BROADCAST_STOPPED:
                        f.onActivityBroadcastStoped();
                        break;
                }
            }
        }
    }

    protected BaseFragmentImpl getMainFragment() {
        return (BaseFragmentImpl) getSupportFragmentManager().findFragmentById(R.id.base_fragment);
    }

    protected BaseFragmentImpl getFragment(Class<? extends BaseFragmentImpl> fClass) {
        return (BaseFragmentImpl) getSupportFragmentManager().findFragmentByTag(fClass.getSimpleName());
    }

    /**
     * Subclasses return true to get the two-panel layout and the left-panel handling.
     */
    protected boolean isTwoPanelsLayout() {
        return false;
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATUS_STOP is acted on; any other or missing value is ignored.
            switch (intent.getIntExtra(PARAM_VIEW, -1)) {
                case STATUS_STOP:
                    if (isSuspend && !isStopped) {
                        onActivityBroadcastStopped();
                        isStopped = true;
                    }
                    break;
            }
        }
    }

}

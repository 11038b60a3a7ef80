/*
 * Gives each screen fragment a presenter of type K, a navigator, a loading overlay and a reload
 * overlay, and implements the presenter's view interface on top of the activity. onCreateView
 * creates the presenter once per retained instance and calls the subclass setup hook. It then
 * reapplies the stored title, subtitle and fullscreen state before inflating the layout. The
 * lifecycle events from BaseFragment are forwarded to the navigator first and then to the
 * presenter. The remaining methods adjust the action bar, toolbar, drawer, orientation and
 * fullscreen mode, show messages, or start other activities after notifying the host BaseActivity.
 */
package presentation.gui._root.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nortetia.R;
import com.nortetia.devsupport.event_bus.EventBus;
import com.nortetia.devsupport.tools.ToolsApp;
import com.nortetia.devsupport.tools.ToolsThreads;

import presentation.gui._root.NortetiaApp;
import presentation.gui._root.NavigationManager;
import presentation.gui._root.activity.BaseActivity;
import presentation.gui._root.dialogs.ExceptionTextMapper;
import presentation.gui.archive.ArchiveActivity;
import presentation.gui.authorization.StartActivity;
import presentation.gui.auto_connect_to_wifi.AutoConnectToWifiActivity;
import presentation.gui.balance.PaymentActivity;
import presentation.gui.cameras.CameraListActivity;
import presentation.gui.cameras.EventChangeCameraConfirm;
import presentation.gui.custom_views.load_sup_views.RestorableView;
import presentation.gui.custom_views.load_sup_views.ViewProgressBar;
import presentation.gui.custom_views.load_sup_views.ViewReloader;
import presentation.gui.nav_drawer.BaseNavigationDrawerActivity;
import presentation.gui.nav_drawer.EventMoveToOtherScreenConfirm;
import presentation.gui.notifications.NotificationsActivity;
import presentation.gui.online.PlaybackActivity;
import presentation.gui.schedule.SettingsScheduleActivity;
import presentation.gui.settings.SettingsActivity;
import presentation.presenters.BasePresenter;
import presentation.views.BaseViewNew;

public abstract class BaseFragmentImpl<K extends BasePresenter> extends BaseFragment implements BaseViewNew {

    protected NavigationManager navigator = new NavigationManager();

    protected K presenter;

    /**
     * These initializers run while the object is being constructed. Overrides of
     * getProgressBarBackColor and getReloaderBackColor therefore execute before a subclass's own
     * fields are set, and must not read them.
     */
    private ViewProgressBar progressBar = new ViewProgressBar(
            getColor(getProgressBarBackColor())
    );

    /**
     * The lambda reads presenter when the button is clicked, not at construction, so it uses
     * whichever presenter exists at that moment.
     */
    private ViewReloader viewReloader = new ViewReloader(
            getColor(getReloaderBackColor()),
            () -> presenter.onReloadClicked()
    );

    private String title;

    private String subtitle;

    private boolean fullscreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Without a container the navigator and overlays have no parent to attach to, so wiring
        // them is skipped.
        if (root != null) {
            navigator.setOnTitleChanged(this::setTitle);
            navigator.setRootView(root);

            progressBar.setParent(root);
            viewReloader.setParent(root);
        }

        // The instance is retained, so later view recreations reach this point with the flag
        // already set, and the presenter is created only once. initPresenter runs before
        // onViewCreated so the subclass can connect views to an existing presenter.
        if (!isFirstCreate) {
            isFirstCreate = true;

            initPresenter();
            onFirstCreate();
        }

        onViewCreated(savedInstanceState);

        // Title, subtitle and fullscreen were stored on the previous view; reapplying them
        // restores the state after the view is recreated.
        updateTitle();
        updateSubtitle();

        if (fullscreen) {
            setFullscreen(true);
        }

        // The layout is inflated with no parent, so the container's layout parameters do not apply
        // to its root.
        return instanceView(inflater, root);
    }

    protected void initPresenter() {
        presenter = instancePresenter();

        presenter.onCreate();
    }

    protected abstract K instancePresenter();

    /**
     * Any constant without a case, here only TRANSPARENT, falls through to Color.TRANSPARENT.
     */
    private int getColor(ColorType colorType) {
        switch (colorType) {
            case DARK: {
                return RestorableView.DARK;
            }
            case WHITE: {
                return RestorableView.WHITE;
            }
        }

        return Color.TRANSPARENT;
    }

    /**
     * Здесь коннектится всё к презентеру.
     * Всё что здесь есть - это всё то что полностью завязано на View конкретного Fragment.
     **/
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    protected int getViewRes() {
        return -1;
    }

    protected View instanceView(LayoutInflater inflater, ViewGroup root) {
        final int viewRes = getViewRes();

        // A return of -1 from getViewRes means the fragment has no layout of its own, so it gets
        // no view.
        if (viewRes == -1) {
            return null;
        }

        return inflater.inflate(viewRes, null);
    }

    protected ColorType getProgressBarBackColor() {
        return ColorType.TRANSPARENT;
    }

    protected ColorType getReloaderBackColor() {
        return ColorType.WHITE;
    }

    protected void onFirstCreate() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The navigator and both overlays release their views here; onCreateView sets their
        // parents again for the next view.
        navigator.destroyView();

        progressBar.destroyView();
        viewReloader.destroyView();
    }

    /**
     * Если навигатору некуда вернуться, закрывает Activity.
     *
     * @return - всегда TRUE
     **/
    @Override
    public boolean doBack() {
        // The activity closes only when the navigator has no earlier screen; the event counts as
        // handled either way.
        if (!navigator.back()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        navigator.onPause();
    }

    @Override
    protected void onStopPresenter() {
        // Each forwarding method calls the navigator before the presenter. Suspend and
        // configuration change go to the presenter alone.
        navigator.onStop();

        presenter.onStop();
    }

    @Override
    protected void onStartPresenter() {
        navigator.onStart();

        presenter.onStart();
    }

    @Override
    protected void onSuspendPresenter() {
        presenter.onSuspend();
    }

    @Override
    protected void onResumePresenter() {
        navigator.onResume();

        presenter.onResume();
    }

    @Override
    protected void onConfigurationChangePresenter() {
        presenter.onConfigurationChange();
    }

    @Override
    protected void onDestroyPresenter() {
        navigator.onDestroy();

        presenter.onDestroy();
    }

    protected void setTitle(String title) {
        // The title is stored so updateTitle can apply it again after the view is recreated.
        this.title = title;
        updateTitle();
    }

    private void updateTitle() {
        // Without a title nothing is changed, so an existing action-bar title stays.
        if (title == null) {
            return;
        }

        if (getActivity() != null) {
            // The support action bar is tried first, then the platform action bar. With no
            // activity attached, the toolbar inside the navigator's root view is used instead.
            if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            } else if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle(title);
            }
        } else if (navigator.getRoot() != null) {
            final Toolbar toolbar = navigator.getRoot().findViewById(R.id.toolbar);

            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }
    }

    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        updateSubtitle();
    }

    private void updateSubtitle() {
        // Unlike the title, a null subtitle is still passed to the action bar.
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
            } else if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setSubtitle(subtitle);
            }
        }
    }

    @Override
    public void setVisibilityBackToolbar(boolean visibility) {
        ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(visibility);
    }

    @Override
    public void setVisibilityBackForSideMenu(boolean visibility) {
        setVisibilityBackForSideMenu(visibility, true);
    }

    @Override
    public void setVisibilityBackForSideMenu(boolean visibility, boolean changeOnScroll) {
        // The check is repeated inside the task in case the activity has changed or detached by
        // the time it runs.
        if (getActivity() == null || !(getActivity() instanceof BaseNavigationDrawerActivity)) {
            return;
        }

        ToolsThreads.main(() -> {
            if (getActivity() != null && getActivity() instanceof BaseNavigationDrawerActivity) {
                ((BaseNavigationDrawerActivity) getActivity()).setVisibilityBackForSideMenu(visibility, changeOnScroll);
            }
        });
    }

    protected void setToolbarVisibility(boolean visible) {
        // Throws if no activity is attached or its layout has no toolbar view.
        getActivity().findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToastMessage(String message, boolean isLong) {
        Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Log.d(TAG, "showMessageDialog() message: " + message + " [" + toString() + "]");

        ExceptionTextMapper.showMessage(getActivity(), message);
    }

    @Override
    public void showMessage(int messageRes) {
        showMessage(getString(messageRes));
    }

    @Override
    public void showError(Exception exception) {
        Log.e(TAG, "showError() exception: " + exception + " [" + toString() + "]");

        ExceptionTextMapper.showError(getActivity(), exception);
    }

    @Override
    public void showLoading() {
        // The reload prompt is hidden first so it does not show together with the spinner;
        // showLoadingOnly leaves it as it is.
        hideReload();

        progressBar.show();
    }

    protected void showLoadingOnly() {
        progressBar.show();
    }

    protected void setClickableBackOnLoading(boolean value) {
        progressBar.setClickableBack(value);
    }

    @Override
    public void hideLoading() {
        progressBar.hide();
    }

    protected void hideLoadingNow() {
        progressBar.hideNow();
    }

    @Override
    public void showReload() {
        viewReloader.show();
    }

    protected void hideReload() {
        viewReloader.hide();
    }

    @Override
    public void changeCamera() {
        // Only posts the event; the effect depends on its EventBus subscribers.
        EventBus.post(new EventChangeCameraConfirm());
    }

    @Override
    public void setFullscreen(boolean on) {
        // With no activity attached, the stored fullscreen flag stays unchanged, so onCreateView
        // will not reapply this call.
        if (getActivity() == null) {
            return;
        }

        // Entering fullscreen hides the toolbar before switching the activity. Leaving does the
        // reverse order.
        if (on) {
            setToolbarVisibility(false);
            ((BaseActivity)getActivity()).switchFullscreen(true);
        } else {
            ((BaseActivity)getActivity()).switchFullscreen(false);
            setToolbarVisibility(true);
        }

        fullscreen = on;
    }

    @Override
    public void setFullscreen(boolean on, boolean landscape) {
        // The orientation request is made before fullscreen is switched.
        setLandscapeMode(landscape);
        setFullscreen(on);
    }

    @Override
    public boolean isFullscreen() {
        if (getActivity() == null) {
            return false;
        }

        return ((BaseActivity)getActivity()).isFullscreen();
    }

    @Override
    public void setLandscapeMode(boolean value) {
        if (getActivity() == null) {
            return;
        }

        // SENSOR lets the device sensor rotate the screen; USER follows the user's orientation
        // preference.
        getActivity().setRequestedOrientation(value ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    protected void setEnableNavigationView(boolean value) {
        // Does nothing when the activity has no drawer. LOCKED_CLOSED keeps the drawer closed and
        // blocks the swipe that opens it.
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);

        if (drawerLayout == null) {
            return;
        }

        if (value) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public String getUserAgent() {
        return ToolsApp.getUserAgent(NortetiaApp.getAppContext());
    }

    @Override
    public void moveToOtherScreen() {
        EventBus.post(new EventMoveToOtherScreenConfirm());
    }

    @Override
    public void startStartActivity() {
        startStartActivity(true);
    }

    private void startStartActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(StartActivity.class);

        final Intent intent = new Intent(getActivity(), StartActivity.class);
        // These flags clear the whole task, so StartActivity becomes the root of a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        // With isSkipStack the current activity finishes, so Back will not return to it. Every
        // public start method passes true except startPaymentActivity.
        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startPlaybackActivity() {
        startPlaybackActivity(true);
    }

    private void startPlaybackActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(PlaybackActivity.class);

        startActivity(new Intent(getActivity(), PlaybackActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startArchiveActivity() {
        startArchiveActivity(true);
    }

    private void startArchiveActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(ArchiveActivity.class);

        startActivity(new Intent(getActivity(), ArchiveActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startSettingsActivity() {
        startSettingsActivity(true);
    }

    private void startSettingsActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(SettingsActivity.class);

        startActivity(new Intent(getActivity(), SettingsActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startScheduleActivity() {
        startScheduleActivity(true);
    }

    private void startScheduleActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(SettingsScheduleActivity.class);

        startActivity(new Intent(getActivity(), SettingsScheduleActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startPaymentActivity() {
        // Passes false, so the current screen stays on the back stack beneath PaymentActivity.
        startPaymentActivity(false);
    }

    private void startPaymentActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(PaymentActivity.class);

        startActivity(new Intent(getActivity(), PaymentActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startNotificationsActivity() {
        startNotificationsActivity(true);
    }

    private void startNotificationsActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(NotificationsActivity.class);

        startActivity(new Intent(getActivity(), NotificationsActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startAutoConnectToWifiActivity() {
        startAutoConnectToWifiActivity(true);
    }

    private void startAutoConnectToWifiActivity(boolean isSkipStack) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(AutoConnectToWifiActivity.class);

        startActivity(new Intent(getActivity(), AutoConnectToWifiActivity.class));

        if (isSkipStack) {
            getActivity().finish();
        }
    }

    @Override
    public void startCameraListActivity() {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).onStartActivity(CameraListActivity.class);

        // Opens the camera list for a result with request code 1, and the current activity is not
        // finished.
        startActivityForResult(new Intent(getActivity(), CameraListActivity.class), 1);
    }

    public K getPresenter() {
        return presenter;
    }

    /**
     * Background for the overlays: DARK and WHITE map to RestorableView colours, and TRANSPARENT
     * maps to Color.TRANSPARENT.
     */
    public enum ColorType {
        DARK,
        WHITE,
        TRANSPARENT
    }
}

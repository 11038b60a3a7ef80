/*
 * Shows notification settings on two tabs: one for the user and one for cameras, where the camera
 * tab swaps between a camera list and one camera's settings. The presenter drives the screen
 * through the view methods here, and the child fragments report clicks back to it through
 * callbacks set on creation. The field notificationsCameraFragment is the shared state behind this
 * swap: it is non-null only while a camera's settings are open. Visibility and menu flags are
 * stored in fields so they can be reapplied whenever the view or options menu is rebuilt.
 */
package presentation.gui.notifications;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortetia.R;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import presentation.UCFactory;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.notifications.cameras.NotificationsCameraFragment;
import presentation.gui.notifications.cameras.NotificationsCamerasListFragment;
import presentation.gui.notifications.user.NotificationsUserFragment;
import presentation.model.CameraModel;
import presentation.presenters.NotificationsPresenter;
import presentation.views.NotificationsView;

public class NotificationsPagerFragment extends BaseFragmentImpl<NotificationsPresenter> implements NotificationsView {

    /**
     * Two pages: position 0 is the user tab, position 1 is the cameras tab.
     */
    private final int ITEMS_COUNT = 2;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Kept so onCreateOptionsMenu can apply the latest value each time the menu is rebuilt.
     */
    private boolean visibilityOptionsMenu;
    /**
     * Starts INVISIBLE, so content stays hidden until hideLoading; it is stored so onViewCreated
     * can apply a value set before the view existed.
     */
    private int viewVisibility = View.INVISIBLE;

    private NotificationsUserFragment notificationsUserFragment;
    private NotificationsCamerasListFragment notificationsCamerasListFragment;
    /**
     * Null means page 1 shows the camera list; non-null means page 1 shows this camera's settings.
     */
    private NotificationsCameraFragment notificationsCameraFragment;

    /**
     * Read once from the intent and handed out a single time by getAndRemoveScheduleCamera.
     */
    private CameraModel cameraFromSchedule;

    @Override
    protected NotificationsPresenter instancePresenter() {
        // The presenter gets its use cases from UCFactory and this fragment as its view.
        return new NotificationsPresenterImpl(
                UCFactory.getCameraListProfileUseCase(),
                UCFactory.getSnapshotStreamCameraUseCase(),
                UCFactory.getSetNoticeForProfileUseCase(),
                UCFactory.getNoticeProfileUseCase(),
                UCFactory.setNoticeForCameraUseCase(),
                UCFactory.setNoticeForAllCamerasUseCase(),
                UCFactory.getNoticeCameraUseCase(),
                this
        );
    }

    @Override
    protected void onFirstCreate() {
        // getSerializableExtra yields null when the activity was started without this extra.
        cameraFromSchedule = (CameraModel) getActivity().getIntent().getSerializableExtra("camera_from_schedule");

        //creating notificationsUserFragment
        notificationsUserFragment = new NotificationsUserFragment();
        // Both child fragments are created here, before the adapter can ask for them, and forward
        // user actions to the presenter.
        notificationsUserFragment.setCallbacks(
                (category, type, state) -> presenter.onUserNotificationClicked(category, type, state),
                () -> presenter.onConfirmSaveUserNotifications()
        );

        //creating notificationsCamerasListFragment
        notificationsCamerasListFragment = new NotificationsCamerasListFragment();
        notificationsCamerasListFragment.setCallbacks(
                model -> presenter.onCreateCameraItem(model),
                camera -> presenter.onCameraClicked(camera)
        );
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_notification_menu, menu);
        // Group 0 of the inflated menu follows the stored flag, so the apply action is hidden
        // while the flag is false.
        menu.setGroupVisible(0, visibilityOptionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply_notif_settings:
                presenter.onApplyClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarVisibility(true);
        // setElevation exists only from API 21, hence the version check before flattening the
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().findViewById(R.id.toolbar).setElevation(0);
        }

        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        viewPager = view.findViewById(R.id.notifications_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing
            }

            @Override
            public void onPageSelected(int position) {
                // The back arrow shows on page 1 with a camera open, or always when opened from
                // the schedule legend; for example, page 0 without the legend flag gives false.
                setVisibilityBackForSideMenu((position == 1 && notificationsCameraFragment != null) || getFromScheduleLegend(), getFromScheduleLegend());
                // The camera name is the subtitle only on page 1 with a camera open; otherwise the
                // subtitle is cleared.
                setSubtitle(position == 0 || notificationsCameraFragment == null ? null : notificationsCameraFragment.getCamera().getName());
                // The apply menu is hidden on the camera list and shown on the user page and on a
                // camera's settings.
                updateMenuVisibility(getCurrentScreen() != ScreenType.CAMERAS_LIST);
                presenter.onScreenChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }
        });

        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.notifications_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Reapplies state to the freshly created view; the menu also stays hidden while content is
        // still invisible.
        updateViewVisibility(viewVisibility);
        updateMenuVisibility(getCurrentScreen() != ScreenType.CAMERAS_LIST && viewVisibility == View.VISIBLE);
        setVisibilityBackForSideMenu((viewPager.getCurrentItem() == 1 && notificationsCameraFragment != null) || getFromScheduleLegend(), getFromScheduleLegend());
    }

    private void updateMenuVisibility(boolean visibility) {
        visibilityOptionsMenu = visibility;
        // setHasOptionsMenu makes the host rebuild the menu, and onCreateOptionsMenu then reads
        // visibilityOptionsMenu.
        setHasOptionsMenu(visibility);
    }

    private void updateViewVisibility(int visibility) {
        viewVisibility = visibility;
        // The view is null before onViewCreated, so the value is only stored and applied later
        // there.
        if (getView() != null) {
            getView().setVisibility(viewVisibility);
        }
    }

    @Override
    public boolean doBack() {
        // Back from a camera's settings returns to the camera list instead of leaving: clearing
        // the field makes getCamerasFragment return the list, and notifyDataSetChanged rebuilds
        // page 1.
        if (getCurrentScreen() == ScreenType.CAMERA_NOTIF) {
            notificationsCameraFragment = null;
            setVisibilityBackForSideMenu(getFromScheduleLegend(), getFromScheduleLegend());
            updateMenuVisibility(false);
            setSubtitle(null);
            viewPagerAdapter.notifyDataSetChanged();
            presenter.onScreenChanged();
            return true;
        }
        // On the other screens, the base class decides what back does.
        return super.doBack();
    }

    @Override
    public void showCamerasList(List<CameraModel> camerasList) {
        // Camera list data and snapshots are passed straight to the list fragment.
        notificationsCamerasListFragment.showCamerasList(camerasList);
    }

    @Override
    public void showCameraSnapshot(CameraModel camera, SnapshotEntity snapshot, boolean isLastSnapshot) {
        notificationsCamerasListFragment.showCameraSnapshot(camera, snapshot, isLastSnapshot);
    }

    @Override
    public void showCameraSnapshotError(CameraModel camera, boolean isFatal) {
        notificationsCamerasListFragment.showCameraSnapshotError(camera, isFatal);
    }

    @Override
    public void showUserNotifications(NoticeUserEntity notice) {
        notificationsUserFragment.showNotifications(notice);
    }

    @Override
    public void showConfirmSaveUserNotifications(String smsCost) {
        notificationsUserFragment.showConfirmSaveNotifications(smsCost);
    }

    @Override
    public void showCameraNotificationsView(CameraModel camera) {
        // A new fragment per opened camera; after notifyDataSetChanged it replaces the list on
        // page 1.
        notificationsCameraFragment = new NotificationsCameraFragment();
        notificationsCameraFragment.setCamera(camera);
        // Its callbacks pass this camera and the user's choices, including whether to apply to all
        // cameras, back to the presenter.
        notificationsCameraFragment.setCallbacks(
                () -> presenter.onCreateCameraNotificationsView(camera),
                (category, type, state) -> presenter.onCameraNotificationClicked(category, type, state),
                () -> presenter.onApplyToAllCamerasClicked(),
                isApplyForAllCameras -> presenter.onConfirmSaveCamerasNotifications(isApplyForAllCameras)
        );
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCameraNotifications(NoticeCameraEntity notice) {
        // This expects showCameraNotificationsView to have run first, since the camera fragment is
        // used without a null check.
        notificationsCameraFragment.showNotifications(notice);
        viewPager.setCurrentItem(1);

        setVisibilityBackForSideMenu(true, getFromScheduleLegend());
        setSubtitle(notificationsCameraFragment.getCamera().getName());
        updateMenuVisibility(true);
        // hideLoading also makes the content visible and recomputes the menu for the camera
        // screen.
        hideLoading();
    }

    @Override
    public void showConfirmSaveCamerasNotifications(String smsCost, boolean isApplyForAllCameras) {
        // This also relies on the camera fragment existing; it is null while the camera list is
        // showing.
        notificationsCameraFragment.showConfirmSaveNotifications(smsCost, isApplyForAllCameras);
    }

    @Override
    public void showMessageNotifSaved() {
        showToastMessage(getString(R.string.notif_settings_successfully_saved),  true);
    }

    @Override
    public void showMessageNeedToRefillBalance() {
        showMessage(R.string.error_apply_settings_balance_less_than_zero_fail);
    }

    @Override
    public void showReload() {
        super.showReload();
        // While reload is offered, the settings and the apply action stay hidden.
        updateViewVisibility(View.INVISIBLE);
        updateMenuVisibility(false);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        updateViewVisibility(View.VISIBLE);
        updateMenuVisibility(getCurrentScreen() != ScreenType.CAMERAS_LIST);
    }

    private Fragment getCamerasFragment() {
        // Chooses what page 1 shows, based only on whether a camera is open.
        return notificationsCameraFragment == null ? notificationsCamerasListFragment : notificationsCameraFragment;
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_notifications_pager;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return notificationsUserFragment;
            } else if (position == 1) {
                return getCamerasFragment();
            }
            // Only reached for positions above 1, which getCount never allows.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.for_user);
            } else if (position == 1) {
                return getString(R.string.for_cameras);
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return ITEMS_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged recreate the pages, so the list and
            // camera fragments can swap on page 1.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public CameraModel getAndRemoveScheduleCamera() {
        // Consumes the schedule camera: the first call returns it, and later calls return null.
        final CameraModel camera = cameraFromSchedule;
        cameraFromSchedule = null;
        return camera;
    }

    @Override
    public ScreenType getCurrentScreen() {
        // Page 0 gives USER_NOTIF; page 1 gives CAMERAS_LIST with no camera open, otherwise
        // CAMERA_NOTIF.
        return viewPager.getCurrentItem() == 0 ? ScreenType.USER_NOTIF : notificationsCameraFragment == null ? ScreenType.CAMERAS_LIST : ScreenType.CAMERA_NOTIF;
    }

    @Override
    public boolean getFromScheduleLegend() {
        // Read from the activity intent on each call, defaulting to false when the extra is
        // absent.
        return getActivity().getIntent().getBooleanExtra(NotificationsActivity.FROM_SCHEDULE_LEGEND, false);
    }
}

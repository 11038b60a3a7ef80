/*
 * Hosts a two-tab pager for a camera's weekly schedule, with an editing grid on the first tab and
 * a legend on the second. Taps and long taps on the grid go to the presenter. The presenter
 * answers through this class's view-interface methods, and these forward each change to the grid
 * or legend fragment. Both child fragments are built in onFirstCreate, and the adapter returns
 * those same instances, so presenter updates reach the fragments on screen. The requested root
 * visibility is kept in a field, so a state set before the view exists is applied in
 * onViewCreated.
 */
package presentation.gui.schedule;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortetia.R;
import com.google.android.material.tabs.TabLayout;

import presentation.UCFactory;
import presentation.controllers.ControllerCamera;
import presentation.gui._root.NortetiaApp;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.gui.notifications.NotificationsActivity;
import presentation.model.ScheduleModel;
import presentation.presenters.SettingsSchedulePresenter;
import presentation.views.SettingsScheduleView;

public class SettingsSchedulePagerFragment extends BaseFragmentImpl<SettingsSchedulePresenter> implements SettingsScheduleView {
    public static final String TAG = "SettingsSchedulePagerFr";
    /**
     * Matches the two positions handled in getItem and getPageTitle. Raising it without adding
     * cases makes getItem return null for the extra page.
     */
    private final int ITEMS_COUNT = 2;

    private SettingsScheduleFragment settingsScheduleFragment;
    private SettingsScheduleLegendFragment settingsScheduleLegendFragment;

    /**
     * Last visibility requested for the root view. It starts as VISIBLE and is reapplied once the
     * view exists, because showReload may run while getView is still null.
     */
    private int viewVisibility = View.VISIBLE;

    @Override
    protected SettingsSchedulePresenter instancePresenter() {
        // The presenter gets one use case to load the camera's schedule, one to save it, and this
        // fragment as its view.
        return new SettingsSchedulePresenterImpl(UCFactory.getScheduleCameraUseCase(),
                UCFactory.getSetScheduleForCameraUseCase(), this);
    }

    @Override
    protected void onFirstCreate() {
        settingsScheduleFragment = new SettingsScheduleFragment();
        // There are four callbacks: the hour header, a single cell, a weekday header and the
        // all-cells control. Each one uses isLongClick to pick the presenter method, so a long
        // press on day 2, hour 5 becomes onCellLongClicked(2, 5).
        settingsScheduleFragment.setCallbacks((hour, isLongClick) -> {
            if (isLongClick)
                presenter.onDayTimeLongClicked(hour);
            else
                presenter.onDayTimeClicked(hour);
        }, (dayIndex, hourIndex, isLongClick) -> {
            if (isLongClick)
                presenter.onCellLongClicked(dayIndex, hourIndex);
            else
                presenter.onCellClicked(dayIndex, hourIndex);
        }, (day, isLongClick) -> {
            if (isLongClick)
                presenter.onWeekDayLongClicked(day);
            else
                presenter.onWeekDayClicked(day);
        }, isLongClick -> {
            if (isLongClick)
                presenter.onAllCellLongClicked();
            else
                presenter.onAllCellClicked();
        });

        // The legend's notifications link only reports to the presenter, which decides what
        // happens next.
        settingsScheduleLegendFragment = new SettingsScheduleLegendFragment();
        settingsScheduleLegendFragment.setCallback(() ->
                presenter.onNotificationsLinkClicked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarVisibility(true);
        setSubtitle(ControllerCamera.getCamera().getName());

        // setElevation exists only from Lollipop, so the call is guarded. Zero elevation removes
        // the toolbar shadow above the tab strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setElevation(0);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.schedule_pager);
        // Applies any visibility requested before the view was created.
        updateViewVisibility(viewVisibility);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        TabLayout tabLayout = view.findViewById(R.id.schedule_tab_layout);
        // Builds one tab per page, labelled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showNotificationsScreen() {
        Intent settingsIntent = new Intent(getActivity(), NotificationsActivity.class);
        settingsIntent.putExtra(NotificationsActivity.FROM_SCHEDULE_LEGEND, true);
        // The current camera goes under a plain string key, next to the flag marking that the
        // screen was opened from the legend.
        settingsIntent.putExtra("camera_from_schedule", ControllerCamera.getCamera());
        startActivity(settingsIntent);
    }

    @Override
    public void setNoticeForCell(int dayIndex, int hourIndex, ScheduleModel.Notice noticeState) {
        // This and the other setNotice and setRecordType methods only delegate to the grid
        // fragment. They rely on onFirstCreate having assigned it.
        settingsScheduleFragment.setNoticeForCell(dayIndex, hourIndex, noticeState);
    }

    @Override
    public void setNoticeForDay(int dayIndex, ScheduleModel.Notice noticeState) {
        settingsScheduleFragment.setNoticeForDay(dayIndex, noticeState);
    }

    @Override
    public void setNoticeForAllCells(ScheduleModel.Notice noticeState) {
        settingsScheduleFragment.setNoticeForAllCells(noticeState);
    }

    @Override
    public void setNoticeForHour(int hourIndex, ScheduleModel.Notice noticeState) {
        settingsScheduleFragment.setNoticeForHour(hourIndex, noticeState);
    }

    @Override
    public void showScheduleAndSupportRecordTypes(ScheduleModel scheduleModel) {
        // A loaded schedule makes the content visible again after showReload hid it. The same
        // model then fills both the grid and the legend's record types.
        updateViewVisibility(View.VISIBLE);
        settingsScheduleFragment.showSchedule(scheduleModel);
        settingsScheduleLegendFragment.showSupportRecordTypes(scheduleModel);
    }

    @Override
    public void clearCellsRecordTypes() {
        settingsScheduleFragment.clearCellsRecordTypes();
    }

    @Override
    public void clearCellsNotices() {
        settingsScheduleFragment.clearCellsNotices();
    }

    @Override
    public void setRecordTypeForCell(int dayIndex, int hourIndex, ScheduleModel.RecordType recordType) {
        settingsScheduleFragment.setRecordTypeForCell(dayIndex, hourIndex, recordType);
    }

    @Override
    public void setRecordTypeForDay(int dayIndex, ScheduleModel.RecordType recordType) {
        settingsScheduleFragment.setRecordTypeForDay(dayIndex, recordType);
    }

    @Override
    public void setRecordTypeForAllCells(ScheduleModel.RecordType recordType) {
        settingsScheduleFragment.setRecordTypeForAllCells(recordType);
    }

    @Override
    public void setRecordTypeForHour(int hourIndex, ScheduleModel.RecordType recordType) {
        settingsScheduleFragment.setRecordTypeForHour(hourIndex, recordType);
    }

    @Override
    public void showConfirmSaveScheduleDialog() {
        // The dialog cannot be dismissed by back or an outside touch. The user must pick yes or
        // no, and each choice goes to its own presenter handler.
        new MaterialDialog(getActivity())
                .setTitle(R.string.settings_schedule_dialog_title)
                .setText(R.string.settings_schedule_dialog_message)
                .setOnCancel(R.string.app_no, dialog ->
                        presenter.onDialogSaveScheduleNoBtnClicked())
                .setOnOk(R.string.app_yes, dialog ->
                        presenter.onDialogSaveScheduleYesBtnClicked())
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    @Override
    public void showNoticesIsDisabledDialog() {
        // It is also non-cancelable, so the presenter always receives the OK acknowledgement.
        new MaterialDialog(getActivity())
                .setText(R.string.settings_schedule_notice_is_disabled)
                .setOnOk(R.string.ok_btn, dialog ->
                        presenter.onDialogNoticesIsDisabledOkClicked())
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    @Override
    public void showScheduleSuccessSaved() {
        // The text is resolved through the application context rather than the activity.
        showToastMessage(NortetiaApp.getAppContext()
                .getString(R.string.settings_schedule_success_saved), false);
    }

    @Override
    public void showMessageBalanceLessThanZero() {
        showMessage(R.string.error_apply_settings_balance_less_than_zero_fail);
    }

    @Override
    public void showReload() {
        super.showReload();
        // Hides the schedule content while the base class shows its reload state.
        // showScheduleAndSupportRecordTypes restores it.
        updateViewVisibility(View.GONE);
    }

    /**
     * The value is stored before it is applied, so a call made while getView is null still takes
     * effect in onViewCreated.
     */
    private void updateViewVisibility(int visibility) {
        viewVisibility = visibility;
        if (getView() != null)
            getView().setVisibility(viewVisibility);
    }

    @Override
    public ScheduleModel getScheduleModel() {
        return settingsScheduleFragment.getScheduleModel();
    }

    @Override
    public SettingsSchedulePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_schedule_pager;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fields rather than new instances, so the fragments the presenter updates
            // are the ones displayed. Positions outside 0 and 1 return null.
            if (position == 0) {
                return settingsScheduleFragment;
            } else if (position == 1) {
                return settingsScheduleLegendFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.schedule);
            } else if (position == 1) {
                return getString(R.string.legend);
            }
            // Any other position falls back to the PagerAdapter default, which is null.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return ITEMS_COUNT;
        }
    }

}

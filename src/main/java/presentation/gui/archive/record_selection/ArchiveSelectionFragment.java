/*
 * Hosts one ViewPager of 100 pages that shows either month calendar pages or time-interval pages
 * for a chosen day, with the timeIntervalsScreen flag deciding which kind instanceFragment builds.
 * Each page index is turned into an offset from the middle page 50, so page 49 is offset -1 and
 * page 51 is offset +1. A day click runs CalendarFragment, presenter.onDayClicked and then
 * showTimeIntervalsView, which flips the flag, jumps to the middle page and makes the adapter
 * rebuild every page. A time click runs presenter.onTimeClicked and showPlaybackView, which hands
 * the value to the host activity, and doBack reverses the mode switch.
 */
package presentation.gui.archive.record_selection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortetia.R;

import presentation.controllers.ControllerCamera;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.archive.record_selection.calendar.CalendarFragment;
import presentation.gui.archive.record_selection.daytime.TimeIntervalsFragment;
import presentation.presenters.ArchiveSelectionPresenter;
import presentation.views.ArchiveSelectionView;

public class ArchiveSelectionFragment extends BaseFragmentImpl<ArchiveSelectionPresenter> implements ArchiveSelectionView {

    /**
     * Implemented by the host activity, which onAttach requires; it receives the value picked on a
     * time-interval page.
     */
    public interface OnFragmentInteractionListener {
        void openPlaybackScreen(String archiveTimeInterval);
    }


    private OnFragmentInteractionListener interactionListener;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Page count of the pager: the middle index 50 is offset 0, so the user can swipe about 50
     * pages either way.
     */
    private final int ITEMS_COUNT = 100;

    //calendar
    private int positionCalendar = ITEMS_COUNT / 2, positionTimeInterval = ITEMS_COUNT / 2;
    /**
     * Chooses what the pager builds: false for calendar months, true for time intervals of
     * calendarClickItem.
     */
    private boolean timeIntervalsScreen;
    /**
     * Day string from the clicked calendar cell, passed to every TimeIntervalsFragment built while
     * in interval mode.
     */
    private String calendarClickItem;
    /**
     * Pager index of the calendar when a day was clicked; doBack returns the pager to it.
     */
    private int positionCalendarViewPager;


    @Override
    protected ArchiveSelectionPresenter instancePresenter() {
        return new ArchiveSelectionPresenterImpl(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once rather than at
        // the first time click.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_calendar_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarVisibility(true);
        setSubtitle(ControllerCamera.getCamera().getName());
        // In interval mode the toolbar shows a back arrow instead of the side-menu control,
        // matching what doBack handles.
        if (timeIntervalsScreen) {
            setVisibilityBackForSideMenu(true, false);
        } else {
            setVisibilityBackForSideMenu(false);
        }

        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.calendar_pager);
        viewPager.setAdapter(viewPagerAdapter);
        // Both position fields start at the middle index 50, so the first view opens on offset 0.
        viewPager.setCurrentItem(timeIntervalsScreen ? positionTimeInterval : positionCalendar);
    }

    //calendar
    @Override
    public void showTimeIntervalsView(String yearMonthDay) {
        setVisibilityBackForSideMenu(true, false);
        calendarClickItem = yearMonthDay;
        timeIntervalsScreen = true;

        // Saved before the jump so that doBack can return to the same month.
        positionCalendarViewPager = viewPager.getCurrentItem();
        // Interval pages start at offset 0; refreshData then throws away the calendar pages and
        // builds interval pages.
        viewPager.setCurrentItem(ITEMS_COUNT / 2);
        refreshData();
    }

    @Override
    public void showPlaybackView(String archiveTimeInterval) {
        interactionListener.openPlaybackScreen(archiveTimeInterval);
    }


    @Override
    public void refreshData() {
        // Because getItemPosition always reports POSITION_NONE, this makes the pager drop every
        // page and call getItem again, which is how a mode switch reaches the screen.
        viewPagerAdapter.notifyDataSetChanged();
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return instanceFragment(position);
        }

        @Override
        public int getCount() {
            return ITEMS_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale so notifyDataSetChanged recreates them all for
            // the current mode.
            return POSITION_NONE;
        }
    }


    // pager
    private Fragment instanceFragment(int position) {
        // Example: position 48 gives offset 48 - 50 = -2 for either kind of page.
        if (!timeIntervalsScreen) {
            positionCalendar = position - ITEMS_COUNT / 2;
            CalendarFragment calendarFragment = new CalendarFragment();
            calendarFragment.init(positionCalendar,
                    (Exception e) -> {
                        // A failed load shows the reload UI together with the error; reload goes
                        // through the presenter to refreshData.
                        showReload();
                        showError(e);
                    },
                    (String yearMonthDay) -> presenter.onDayClicked(yearMonthDay));
            return calendarFragment;
        } else {
            positionTimeInterval = position - ITEMS_COUNT / 2;
            TimeIntervalsFragment timeIntervalsFragment = new TimeIntervalsFragment();
            timeIntervalsFragment.init(positionTimeInterval,
                    calendarClickItem,
                    (Exception e) -> {
                        showReload();
                        showError(e);
                    },
                    (String time) -> presenter.onTimeClicked(time));
            return timeIntervalsFragment;
        }
    }

    @Override
    public boolean doBack() {
        // Back is consumed only in interval mode, which returns to the calendar; otherwise the
        // base class handles it.
        if (timeIntervalsScreen) {
            setVisibilityBackForSideMenu(false);
            timeIntervalsScreen = false;

            // The interval offset resets so that the next chosen day starts again at the middle
            // page.
            positionTimeInterval = ITEMS_COUNT / 2;
            viewPager.setCurrentItem(positionCalendarViewPager);
            refreshData();

            return true;
        } else {
            return super.doBack();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference taken in onAttach.
        interactionListener = null;
    }


}

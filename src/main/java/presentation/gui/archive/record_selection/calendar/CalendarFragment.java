/*
 * Shows one month page of the pager. ArchiveSelectionFragment calls init with the month offset and
 * callbacks, which creates a CalendarLoader. onCreateView builds the weekday header and the day
 * grid, and onViewCreated starts the loader. The loader reports loading state to
 * setProgressBarVisibility, results to showCalendar and failures to the error callback.
 * setRetainInstance keeps this instance, and the loader's cached result, when the view is
 * re-created, so the month is not loaded again.
 */
package presentation.gui.archive.record_selection.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.archive.CalendarEntity;

import java.util.ArrayList;
import java.util.Arrays;

import presentation.UCFactory;
import presentation.controllers.ControllerCamera;
import presentation.gui.custom_views.load_sup_views.ViewProgressBar;

public class CalendarFragment extends Fragment {


    private CalendarLoader calendarLoader;

    // parameters and data onCreate
    private GridView gridCalendar;
    private TextView tvTitle;

    // parameters
    private Callback1<String> calendarOnDayClicked;
    /**
     * Called with load failures; null when the page was created without init.
     */
    private Callback1<Exception> calendarException;
    /**
     * Month offset from the pager's middle page, passed to the use case.
     */
    private int calendarPosition;

    // progress bar
    private ViewProgressBar progressBar = new ViewProgressBar();
    /**
     * viewVisible becomes true once a calendar is shown and false after an error; progressVisible
     * holds the last loading state. The delayed spinner check reads both.
     */
    private boolean viewVisible, progressVisible;

    public void init(int calendarPosition, Callback1<Exception> calendarException, Callback1<String> calendarOnDayClicked) {
        this.calendarPosition = calendarPosition;
        this.calendarException = calendarException;
        this.calendarOnDayClicked = calendarOnDayClicked;
        // Clearing viewVisible after an error lets the spinner appear again on a later load.
        calendarLoader = new CalendarLoader(ControllerCamera.getCamera(), calendarPosition, this::setProgressBarVisibility, this::showCalendar,
                e -> {
                    calendarException.callback(e);
                    viewVisible = false;
                }, UCFactory.getArchiveCalendarDaysUseCase());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields set by init, including the loader, when the activity is re-created.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calendar, container, false);
        // The progress bar draws inside this page's root layout.
        progressBar.setParent((ViewGroup) root);

        // week days init
        GridView gridDays = root.findViewById(R.id.calendar_week_days);
        WeekDaysAdapter adapter = new WeekDaysAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.week_days))));
        gridDays.setAdapter(adapter);

        // calendar name
        tvTitle = root.findViewById(R.id.calendar_title);

        // calendar init
        gridCalendar = root.findViewById(R.id.calendar_day_cells);
        // getItemAtPosition returns null for disabled days, and those clicks are ignored, as are
        // clicks on a page the system restored without init.
        gridCalendar.setOnItemClickListener((parent, view, position, id) -> {
            String yearMonthDay = (String) parent.getItemAtPosition(position);
            if (yearMonthDay != null && calendarOnDayClicked != null) {
                calendarOnDayClicked.callback(yearMonthDay);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A loader from init is reused; if it already finished, it replays its cached month
        // without a new request.
        if (calendarLoader != null) {
            calendarLoader.onCreateCalendar();
        } else {
            // Fallback for a page created without init: the error callback is null-checked here,
            // and the page uses offset 0, the default value of calendarPosition.
            calendarLoader = new CalendarLoader(ControllerCamera.getCamera(), calendarPosition, this::setProgressBarVisibility, this::showCalendar,
                    e -> {
                        if (calendarException != null) calendarException.callback(e);
                        viewVisible = false;
                    }, UCFactory.getArchiveCalendarDaysUseCase());
            calendarLoader.onCreateCalendar();
        }
    }

    private void showCalendar(String monthYear, ArrayList<CalendarEntity> calendar) {
        // Results can arrive before the view exists or carry no data; such results are skipped.
        if (gridCalendar == null || monthYear == null || calendar == null) {
            return;
        }

        viewVisible = true;

        tvTitle.setText(monthYear);
        // Each result gets a new adapter instead of updating the old one.
        CalendarAdapter adapter = new CalendarAdapter(calendar);
        gridCalendar.setAdapter(adapter);

        // animation
        if (getView() != null) {
            // Fades in the month layout once the data is shown.
            ToolsAnimation.fromAlpha(getView().findViewById(R.id.calendar_root_layout), 70);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the bar makes the delayed show and hide tasks do nothing after destruction.
        progressBar.destroyView();
        progressBar = null;
        if (calendarLoader != null) {
            // Stops any pending load and releases the loader's callbacks.
            calendarLoader.destroy();
        }
        calendarOnDayClicked = null;
    }


    // progress bar
    private void setProgressBarVisibility(boolean visible) {
        progressVisible = visible;
        if (visible) {
            // The spinner appears only if loading is still going after 500 ms and no calendar is
            // shown yet, so fast loads do not flash it; the hide runs after 300 ms.
            ToolsThreads.main(500, () -> {
                if (progressBar != null && progressVisible && !viewVisible) {
                    progressBar.show();
                }
            });
        } else {
            ToolsThreads.main(300, () -> {
                if (progressBar != null) {
                    progressBar.hide();
                }
            });
        }
    }

}

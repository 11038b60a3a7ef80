/*
 * Shows the time-interval grid for one day. init builds a loader wired to this fragment's
 * progress, result and error handlers, and onViewCreated asks that loader for data. Because the
 * instance is retained, the loader and its cached result survive view recreation, so a rotated
 * screen replays the cached intervals instead of fetching again. Tapping a cell forwards the
 * adapter's item to onTimeClicked. progressVisible and viewVisible are shared with delayed
 * main-thread tasks so the spinner stays hidden once intervals are on screen.
 */
package presentation.gui.archive.record_selection.daytime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;

import java.util.ArrayList;

import presentation.UCFactory;
import presentation.controllers.ControllerCamera;
import presentation.gui.custom_views.load_sup_views.ViewProgressBar;

/**
 * Retained fragment that shows one day's time intervals. init must be called before the view is
 * created, because onViewCreated and onDestroy use the loader; a page the system restored without
 * init (e.g. after the process ended) loads nothing.
 */
public class TimeIntervalsFragment extends Fragment {

    /**
     * Created once per instance and reattached to each new view; onDestroy sets it to null so
     * pending delayed tasks can see it is gone.
     */
    private ViewProgressBar progressBar = new ViewProgressBar();
    private TextView tvTitle;
    private GridView gridIntervals;
    private TimeIntervalsLoader timeIntervalsLoader;
    private Callback1<String> onTimeClicked;

    /**
     * Holds the most recent request from the loader. The delayed show task rechecks it, so a load
     * that ends before the delay never flashes the spinner.
     */
    private boolean progressVisible;
    /**
     * Set true once intervals are displayed and false again after an error, so a later load can
     * show progress again.
     */
    private boolean viewVisible;

    /**
     * position and calendarClickItem are passed unchanged to the loader, which hands them to the
     * use case.
     */
    public void init(int position, String calendarClickItem, Callback1<Exception> onError, Callback1<String> onTimeClicked) {
        this.onTimeClicked = onTimeClicked;
        timeIntervalsLoader = new TimeIntervalsLoader(ControllerCamera.getCamera(), position, calendarClickItem,
                this::setProgressBarVisibility, this::showTimeIntervals, exception -> {
                    onError.callback(exception);
                    // Runs after the caller's error handler, so the next load is not treated as
                    // already showing results.
                    viewVisible = false;
                }, UCFactory.getArchiveTimeIntervalsUseCase());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the loader, callbacks and flags across configuration changes. onCreateView still
        // runs again, so the view fields are rebuilt each time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View viewTimeIntervals = inflater.inflate(R.layout.fragment_time_intervals, container, false);
        // The progress bar is bound to the newly inflated root, replacing any parent from an
        // earlier view.
        progressBar.setParent((ViewGroup) viewTimeIntervals);
        tvTitle = viewTimeIntervals.findViewById(R.id.time_interval_title);
        gridIntervals = viewTimeIntervals.findViewById(R.id.time_interval_time_cells);
        gridIntervals.setOnItemClickListener((parent, view, position, id) -> {
            // This is the value returned by TimeIntervalsAdapter.getItem, the entity id. Null ids
            // produce no callback.
            String time = (String) parent.getItemAtPosition(position);
            if (time != null) {
                onTimeClicked.callback(time);
            }
        });
        return viewTimeIntervals;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check covers a page that was restored without init, which has no loader.
        if (timeIntervalsLoader != null) timeIntervalsLoader.onCreateTimeIntervals();
    }

    private void showTimeIntervals(String title, ArrayList<TimeIntervalEntity> items) {
        // Results that arrive with no grid yet, or with null data, are dropped. The loader has
        // already cached a successful result, so the next onViewCreated replays it.
        if (gridIntervals == null || title == null || items == null) return;
        viewVisible = true;
        tvTitle.setText(title);
        TimeIntervalsAdapter adapter = new TimeIntervalsAdapter(items);
        gridIntervals.setAdapter(adapter);
        if (getView() != null) {
            // Fades the content in once the grid has its adapter.
            ToolsAnimation.fromAlpha(getView().findViewById(R.id.time_interval_root_layout), 70);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // For a retained fragment this runs only at final removal, not on rotation. Setting
        // progressBar to null makes queued show or hide tasks skip their work.
        progressBar.destroyView();
        progressBar = null;
        if (timeIntervalsLoader != null) timeIntervalsLoader.onDestroy();
        onTimeClicked = null;
    }

    private void setProgressBarVisibility(boolean show) {
        progressVisible = show;
        if (show) {
            // Shows the spinner only after a 500 delay, and only if loading is still in progress
            // and nothing is displayed yet. For example, if the result arrives after 200,
            // progressVisible is false by then and no spinner appears.
            ToolsThreads.main(500, () -> {
                if (progressBar != null && progressVisible && !viewVisible) progressBar.show();
            });
        } else {
            // The hide task runs after a 300 delay whatever the flags say.
            ToolsThreads.main(300, () -> {
                if (progressBar != null) progressBar.hide();
            });
        }
    }
}

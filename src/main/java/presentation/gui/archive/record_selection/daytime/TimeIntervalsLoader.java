/*
 * Wraps GetArchiveTimeIntervalsUseCase for the time-interval fragment. onCreateTimeIntervals
 * either replays the cached title and list at once, or starts the use case and turns its start,
 * complete and error events into the onLoading, onResult and onError callbacks. The camera model
 * is converted by CameraModelMapper for each request. onDestroy unsubscribes and clears every
 * reference, so no method may be called after it.
 */
package presentation.gui.archive.record_selection.daytime;

import android.util.Pair;

import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.callbacks.Callback2;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;
import com.nortetia.domain.usecases.archive.GetArchiveTimeIntervalsUseCase;

import java.util.ArrayList;

import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;

/**
 * Loads the intervals for one camera and caches the first successful result. position holds the
 * page offset passed to TimeIntervalsFragment.init.
 */
public class TimeIntervalsLoader {

    private CameraModelMapper cameraModelMapper = new CameraModelMapper();

    private CameraModel camera;
    private int position;
    private String calendarClickItem;
    private Callback1<Boolean> onLoading;
    private Callback2<String, ArrayList<TimeIntervalEntity>> onResult;
    private Callback1<Exception> onError;
    private GetArchiveTimeIntervalsUseCase getArchiveTimeIntervalsUseCase;
    /**
     * Stays null until onComplete. A failed request leaves it null, so the next
     * onCreateTimeIntervals call tries again.
     */
    private Pair<String, ArrayList<TimeIntervalEntity>> data;

    public TimeIntervalsLoader(CameraModel camera,
                               int position,
                               String calendarClickItem,
                               Callback1<Boolean> onLoading,
                               Callback2<String, ArrayList<TimeIntervalEntity>> onResult,
                               Callback1<Exception> onError,
                               GetArchiveTimeIntervalsUseCase timeIntervalsUseCase) {
        this.camera = camera;
        this.position = position;
        this.calendarClickItem = calendarClickItem;
        this.onLoading = onLoading;
        this.onResult = onResult;
        this.onError = onError;
        this.getArchiveTimeIntervalsUseCase = timeIntervalsUseCase;
    }

    public void onCreateTimeIntervals() {
        // The replay path does not call onLoading, so a cached result never triggers the progress
        // indicator.
        if (data != null) {
            onResult.callback(data.first, data.second);
        } else {
            getArchiveTimeIntervalsUseCase.execute(cameraModelMapper.transformCameraModel(camera),
                    position, calendarClickItem, new GetArchiveTimeIntervalsUseCase.Callback() {
                        @Override
                        public void onStart() {
                            onLoading.callback(true);
                        }

                        @Override
                        public void onComplete(String title, ArrayList<TimeIntervalEntity> items) {
                            // The result is cached before the callbacks run. A result that the
                            // fragment drops because it has no view is therefore still replayed
                            // later.
                            data = new Pair<>(title, items);
                            // Loading is reported as finished before onResult. The fragment's
                            // delayed spinner check then sees progressVisible false even if the
                            // result arrives inside the show delay.
                            onLoading.callback(false);
                            onResult.callback(data.first, data.second);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Loading is also ended on failure, so the progress indicator is
                            // hidden before the error is reported.
                            onLoading.callback(false);
                            onError.callback(e);
                        }
                    });
        }
    }

    public void onDestroy() {
        // Unsubscribes while the use case reference is still held; after this line the field is
        // null.
        getArchiveTimeIntervalsUseCase.unsubscribe();
        getArchiveTimeIntervalsUseCase = null;
        onLoading = null;
        onResult = null;
        onError = null;
        cameraModelMapper = null;
        data = null;
        calendarClickItem = null;
        camera = null;
    }

}

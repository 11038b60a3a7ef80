/*
 * Loads one month of calendar days for the current camera through GetArchiveCalendarDaysUseCase,
 * keyed by the month offset, and caches the result in data. onCreateCalendar either replays the
 * cached pair right away or runs the use case. The use case's onStart sets loading to true;
 * onComplete stores the pair, sets loading to false and passes the result on; onError sets loading
 * to false and passes the exception on. destroy unsubscribes and nulls every field, so
 * onCreateCalendar must not be called after it.
 */
package presentation.gui.archive.record_selection.calendar;

import android.util.Pair;

import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.callbacks.Callback2;
import com.nortetia.domain.entities.archive.CalendarEntity;
import com.nortetia.domain.usecases.archive.GetArchiveCalendarDaysUseCase;

import java.util.ArrayList;

import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;

public class CalendarLoader  {




    // load callbacks and params
    private GetArchiveCalendarDaysUseCase getArchiveCalendarDaysUseCase;
    private Callback1<Boolean> onLoading;
    private Callback2<String, ArrayList<CalendarEntity>> onResult;
    private Callback1<Exception> onError;
    private CameraModelMapper cameraModelMapper = new CameraModelMapper();

    // params
    private CameraModel camera;
    private int position;
    /**
     * Cached result: first is the month title, second is the list of day cells.
     */
    private Pair<String, ArrayList<CalendarEntity>> data;

    public CalendarLoader(CameraModel camera, int position,
                          Callback1<Boolean> onLoading,
                          Callback2<String, ArrayList<CalendarEntity>> onResult,
                          Callback1<Exception> onError,
                          GetArchiveCalendarDaysUseCase getArchiveCalendarDaysUseCase) {
        this.camera = camera;
        this.position = position;
        this.onLoading = onLoading;
        this.onResult = onResult;
        this.onError = onError;
        this.getArchiveCalendarDaysUseCase = getArchiveCalendarDaysUseCase;
    }

    public void onCreateCalendar() {
        if (data != null) {
            // Replaying the cached pair lets a re-created view show the month without another
            // request.
            onResult.callback(data.first, data.second);
        } else {
            getArchiveCalendarDaysUseCase.execute(cameraModelMapper.transformCameraModel(camera),
                    position, new GetArchiveCalendarDaysUseCase.Callback() {
                        @Override
                        public void onStart() {
                            onLoading.callback(true);
                        }

                        @Override
                        public void onComplete(String nameMonth, ArrayList<CalendarEntity> calendar) {
                            // Cached before the callbacks run, so a later onCreateCalendar reuses
                            // it even if this view is already gone.
                            data = new Pair<>(nameMonth, calendar);
                            onLoading.callback(false);
                            onResult.callback(data.first, data.second);
                        }

                        @Override
                        public void onError(Exception e) {
                            onLoading.callback(false);
                            onError.callback(e);
                        }
                    });
        }
    }

    public void destroy() {
        // Unsubscribing first stops an unfinished request from calling back into the nulled
        // fields.
        getArchiveCalendarDaysUseCase.unsubscribe();
        getArchiveCalendarDaysUseCase = null;
        onLoading = null;
        onResult = null;
        onError = null;
        cameraModelMapper = null;
        data = null;
        camera = null;
    }

}

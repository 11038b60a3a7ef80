/*
 * Fetches the archive time intervals for a camera and a chosen calendar entry on the
 * ThreadExecutor and reports a title with the interval list, or an error, via a Callback on the
 * post-execution thread. execute dismisses any previous Worker before it submits a new one, and
 * unsubscribe dismisses the current one. The Worker always posts onStart and always calls
 * CamerasService once run. Every delivery to the Callback is guarded by the dismiss flag, both
 * before posting and inside the posted Runnable, so a superseded request's later results are
 * dropped.
 */
package com.nortetia.domain.usecases.archive;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

import java.util.ArrayList;

public class GetArchiveTimeIntervalsUseCase {

    // Interfaces
    public interface Callback {
        /**
         * Suppressed when the worker is dismissed before the posted Runnable executes.
         */
        void onStart();
        /**
         * timeIntervalTitle and intervals come unchanged from
         * CamerasService.GetArchiveTimeIntervalsCallback.
         */
        void onComplete(String timeIntervalTitle, ArrayList<TimeIntervalEntity> intervals);
        void onError(Exception exception);
    }

    // Internal and constructor
    private Worker worker;
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    /**
     * Performs the interval lookup; this class adds threading and cancellation only.
     */
    private CamerasService camerasService;

    public GetArchiveTimeIntervalsUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread, CamerasService camerasService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
    }

    /**
     * calendarClickItem, camera and position reach the service as given, with none validated here.
     * Dismissing the old Worker first keeps a quick second selection from delivering the first
     * selection's intervals afterwards.
     */
    public void execute(CameraEntity camera, int position, String calendarClickItem, Callback callback) {
        if(worker != null) worker.dismiss();
        worker = new Worker(camera, position, calendarClickItem, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        // Leaves worker set, so a later execute dismisses it again with no further effect.
        if(worker != null) worker.dismiss();
    }

    // Worker class that works on other thread
    private class Worker implements Runnable {

        // Internal and constructor
        private CameraEntity camera;
        private String calendarClickItem;
        private int position;
        private Callback callback;
        /**
         * Shared between the caller's thread, which sets it, and the executor and post threads,
         * which read it.
         */
        private boolean dismiss = false;
        Worker(CameraEntity camera, int position, String calendarClickItem, Callback callback) {
            this.camera = camera;
            this.position = position;
            this.calendarClickItem = calendarClickItem;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Posted before the service call with no earlier dismiss check; the check inside
            // decides whether onStart is actually called.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if(dismiss) return;
                    callback.onStart();
                }
            });
            camerasService.getArchiveTimeIntervals(camera, position, calendarClickItem, new CamerasService.GetArchiveTimeIntervalsCallback() {
                @Override
                public void onComplete(final String timeIntervalTitle, final ArrayList<TimeIntervalEntity> intervals) {
                    // Skips queueing when already dismissed.
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Needed again because dismissal may arrive after the post was queued
                            // but before it ran.
                            if(dismiss) return;
                            callback.onComplete(timeIntervalTitle, intervals);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dismiss) return;
                            callback.onError(exception);
                        }
                    });
                }
            });
        }

        /**
         * Only flags this Worker; the service request it started is not cancelled.
         */
        void dismiss() {this.dismiss = true;}
    }

}

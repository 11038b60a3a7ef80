/*
 * Fetches the archive calendar days for a camera on the ThreadExecutor and delivers a title with
 * the day list, or an error, through a Callback run on the post-execution thread. execute
 * dismisses any earlier Worker before it submits a new one, and unsubscribe dismisses the current
 * one. run itself has no dismiss check, so a Worker dismissed before it starts still calls the
 * service. Only the posted onStart, onComplete and onError calls are skipped, through flag checks
 * made before and inside each posted Runnable.
 */
package com.nortetia.domain.usecases.archive;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.archive.CalendarEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

import java.util.ArrayList;

public class GetArchiveCalendarDaysUseCase {

    // Interfaces
    public interface Callback {
        /**
         * Posted before the service call and suppressed if the worker was dismissed by then.
         */
        void onStart();
        /**
         * calendarTitle and days are passed through from CamerasService.GetArchiveDaysCallback
         * unchanged.
         */
        void onComplete(String calendarTitle, ArrayList<CalendarEntity> days);
        void onError(Exception exception);
    }

    // Internal and constructor
    private Worker worker;
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    /**
     * Supplies the archive days; this class only adds threading and cancellation.
     */
    private CamerasService camerasService;

    public GetArchiveCalendarDaysUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread, CamerasService camerasService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
    }

    /**
     * camera and position go to the service unchanged, with no range check on position here. Any
     * earlier Worker is dismissed first, so only this request's deliveries stay live.
     */
    public void execute(CameraEntity camera, int position, Callback callback) {
        if(worker != null) worker.dismiss();
        worker = new Worker(camera, position, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        // The reference is kept, so repeated unsubscribe or execute calls just set the same flag
        // again.
        if(worker != null) worker.dismiss();
    }

    // Worker class that works on other thread
    private class Worker implements Runnable {

        // Internal and constructor
        private CameraEntity camera;
        private int position;
        private Callback callback;
        /**
         * Set by dismiss() and read on both the executor and the post threads.
         */
        private boolean dismiss = false;
        Worker(CameraEntity camera, int position, Callback callback) {
            this.camera = camera;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public void run() {
            // With no dismiss check before it, this post and the service call happen even for a
            // dismissed Worker; the check inside the Runnable drops the start.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if(dismiss) return;
                    callback.onStart();
                }
            });
            camerasService.getArchiveDays(camera, position, new CamerasService.GetArchiveDaysCallback() {
                @Override
                public void onComplete(final String calendarTitle, final ArrayList<CalendarEntity> days) {
                    // Returning here avoids queueing a Runnable that would do nothing.
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the post thread because dismissal between queueing and
                            // running would otherwise still deliver.
                            if(dismiss) return;
                            callback.onComplete(calendarTitle, days);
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
         * Only flags the worker; an in-flight service request is not stopped.
         */
        void dismiss() {this.dismiss = true;}
    }

}

/*
 * Asks CamerasService for the URL of a camera's motion-detection archive video at a given time on
 * the ThreadExecutor, and reports it or an error through a Callback on the post-execution thread.
 * execute dismisses any earlier Worker and submits a new one, and unsubscribe dismisses the
 * current Worker. Each Callback call is wrapped in a posted Runnable and guarded by the Worker's
 * dismiss flag, both before posting and when the Runnable runs.
 */
package com.nortetia.domain.usecases.archive;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

public class GetMotionDetectionVideoUrlUseCase {

    // Interfaces
    public interface Callback {
        void onStart();
        /**
         * url is the string the service returned, passed along unchanged.
         */
        void onComplete(String url);
        void onError(Exception exception);
    }

    // Internal and constructor
    private Worker worker;
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    /**
     * Resolves the URL; this class contributes only threading and cancellation.
     */
    private CamerasService camerasService;

    public GetMotionDetectionVideoUrlUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread, CamerasService camerasService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
    }

    /**
     * time is handed to the service exactly as given, with no parsing or check here. The previous
     * Worker is dismissed first so that a stale URL is not delivered after a newer request.
     */
    public void execute(CameraEntity camera, String time, Callback callback) {
        if(worker != null) worker.dismiss();
        worker = new Worker(camera, time, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        // Sets the flag without clearing worker; calling it again, or a later execute, just sets
        // it once more.
        if(worker != null) worker.dismiss();
    }

    // Worker class that works on other thread
    private class Worker implements Runnable {

        // Internal and constructor
        private CameraEntity camera;
        private String time;
        private Callback callback;
        /**
         * Set by dismiss() and read on the executor and post threads.
         */
        private boolean dismiss = false;
        Worker(CameraEntity camera, String time, Callback callback) {
            this.camera = camera;
            this.time = time;
            this.callback = callback;
        }

        @Override
        public void run() {
            // There is no dismiss check before this post or the service call, so both happen even
            // if the Worker was dismissed before it ran.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if(dismiss) return;
                    callback.onStart();
                }
            });
            camerasService.getArchiveMotionDetectionVideoUrl(camera, time, new CamerasService.GetArchiveMotionDetectionVideoUrlCallback() {
                @Override
                public void onComplete(final String url) {
                    // An early return spares a post that would be dropped anyway.
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked because dismissal can come between queueing and running.
                            if(dismiss) return;
                            callback.onComplete(url);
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
         * Marks the Worker dismissed; a service request in flight still completes, and its outcome
         * is ignored.
         */
        void dismiss() {this.dismiss = true;}
    }

}

/*
 * Sends a block of audio bytes to a camera through CamerasService on the ThreadExecutor. It
 * reports onStart, onComplete or onError through the PostExecutionThread. Each execute dismisses
 * the previous worker. Every delivery is checked against the dismiss flag both before posting and
 * when the posted task runs, so results of a replaced or unsubscribed send are dropped.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

public class SendAudioToCameraUseCase {
    /**
     * Most recent worker. Older ones are only flagged, so their CamerasService call may still
     * complete, but the dismiss checks drop their callbacks.
     */
    private Worker worker;
    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;

    public SendAudioToCameraUseCase(ThreadExecutor threadExecutor,
                                    PostExecutionThread postExecutionThread,
                                    CamerasService camerasService) {
        this.camerasService = camerasService;
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
    }

    /**
     * Replacing the worker does not stop the earlier send; it only keeps that send's callbacks
     * from reaching the caller.
     */
    public void execute(CameraEntity cameraEntity, byte[] data, Callback callback){
        if (this.worker != null) worker.dismiss();
        this.worker = new Worker(cameraEntity, data, callback);
        threadExecutor.execute(worker);
    }

    /**
     * A send already handed to CamerasService still runs, but its result is not delivered.
     */
    public void unsubscribe(){
        if (this.worker != null) worker.dismiss();
    }

    class Worker implements Runnable{
        private final CameraEntity cameraEntity;
        private final Callback callback;
        private boolean dismiss = false;
        private byte[] data;

        public Worker(CameraEntity cameraEntity, byte[] data, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A worker dismissed before the executor runs it does nothing, not even onStart.
            if (this.dismiss) return;
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss) return;
                    callback.onStart();
                }
            });
            camerasService.SendAudioToCamera(cameraEntity, data, new CamerasService.SendAudioToCameraCallback() {

                @Override
                public void onComplete() {
                    // The flag is checked twice: here to skip posting, and again inside the task
                    // in case dismiss is set while the task waits on the post thread.
                    if (dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onComplete();
                        }
                    });

                }

                @Override
                public void onError(final Exception e) {
                    if (dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onError(e);
                        }
                    });

                }
            });
        }

        public void dismiss(){
            this.dismiss = true;
        }
    }

    public interface Callback{
        void onStart();
        void onComplete();
        void onError(Exception e);
    }
}

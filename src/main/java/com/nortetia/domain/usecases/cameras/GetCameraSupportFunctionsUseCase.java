/*
 * Fetches the supported functions of one camera from CamerasService and reports them to a
 * Callback. execute records the camera and the callback, clears the unsubscribed flag and queues
 * this object on the ThreadExecutor. run posts onStart through the PostExecutionThread and then
 * calls GetSupportFunctions. The service's answer is posted either to onComplete, paired with the
 * camera that was asked about, or to onError, unless unsubscribe was called first.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.CameraSupportFunctionsEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

public class GetCameraSupportFunctionsUseCase implements Runnable {

    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;
    private final ThreadExecutor threadExecutor;

    private CameraEntity cameraEntity;
    private Callback callback;
    /**
     * Reset by execute, so one unsubscribe stops only the run that is queued or in progress, not a
     * later execute.
     */
    private boolean unsubscribed = false;

    public GetCameraSupportFunctionsUseCase(ThreadExecutor threadExecutor,
                                            PostExecutionThread postExecutionThread,
                                            CamerasService camerasService) {
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
        this.threadExecutor = threadExecutor;
    }

    public void execute(CameraEntity cameraEntity, Callback callback) {
        this.unsubscribed = false;
        this.callback = callback;
        // Kept in a field because run() takes no arguments; run() reads it once, and that entity is
        // the one handed back in onComplete.
        this.cameraEntity = cameraEntity;
        this.threadExecutor.execute(this);
    }

    public void unsubscribe() {
        this.unsubscribed = true;
    }

    public interface Callback {

        void onStart();
        void onComplete(CameraEntity cameraEntity, CameraSupportFunctionsEntity cameraSupportFunctionsEntity);
        void onError(Exception e);
    }

    @Override
    public void run() {
        // A later execute may overwrite the field while the service call is in flight; the
        // anonymous callbacks capture this local instead.
        final CameraEntity cameraEntity = this.cameraEntity;
        // Unsubscribing before the executor starts this run skips both onStart and the service
        // call.
        if (unsubscribed) {
            return;
        }

        postExecutionThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });


        camerasService.GetSupportFunctions(cameraEntity, new CamerasService.GetSupportFunctionsCallback() {
            @Override
            public void onComplete(CameraSupportFunctionsEntity cameraSupportFunctionsEntity) {
                // Checked here and again in the posted task, so an unsubscribe that follows the post
                // still stops the callback.
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed) {
                            return;
                        }
                        callback.onComplete(cameraEntity, cameraSupportFunctionsEntity);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors get the same two-stage check as results, and the exception is passed on
                // unchanged.
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed) {
                            return;
                        }
                        callback.onError(e);
                    }
                });
            }
        });
    }
}

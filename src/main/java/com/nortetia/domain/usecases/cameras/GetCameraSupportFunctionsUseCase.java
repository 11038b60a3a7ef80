package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.CameraSupportFunctionsEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

/**
 * Fetches the support functions of one camera straight from CamerasService, with no cache.
 * Callback methods run through postExecutionThread.
 */
public class GetCameraSupportFunctionsUseCase implements Runnable {

    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;
    private final ThreadExecutor threadExecutor;

    private CameraEntity cameraEntity;
    private Callback callback;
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
        // Kept in a field because run() takes no arguments; it is also the entity handed back in
        // onComplete.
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
        if (unsubscribed) {
            return;
        }

        // Posted without an unsubscribed check, so onStart fires once run passes the first check.
        postExecutionThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });


        camerasService.GetSupportFunctions(cameraEntity, new CamerasService.GetSupportFunctionsCallback() {
            @Override
            public void onComplete(CameraSupportFunctionsEntity cameraSupportFunctionsEntity) {
                // This is the only unsubscribe gate on this path. Once the task is posted, the
                // callback runs even if unsubscribe follows.
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(cameraEntity, cameraSupportFunctionsEntity);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
}

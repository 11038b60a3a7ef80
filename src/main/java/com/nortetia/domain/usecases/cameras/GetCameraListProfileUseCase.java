/*
 * Delivers the camera list to a Callback, preferring the list cached in CameraRepository and
 * refreshing it from CamerasService when the repository reports it outdated. execute stores the
 * callback, clears the unsubscribed flag and queues this object on the ThreadExecutor. run then
 * posts onStart through the PostExecutionThread and asks the repository for the list. The request
 * ends in onComplete with either a fresh cached list or a list fetched from the service and
 * written back with PutCameraList, or in onError if either source fails. Results and errors are
 * posted through the PostExecutionThread and dropped once unsubscribe has been called.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.CameraRepository;
import com.nortetia.domain.services.CamerasService;

import java.util.List;

public class GetCameraListProfileUseCase implements Runnable {

    /**
     * Age limit handed to CameraRepository.GetCameraList; the repository uses it to choose between
     * its onComplete and onOutdated answers.
     */
    private static final long EXPIRATION_TIME = 20000L;

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;
    private final CameraRepository cameraRepository;

    /**
     * Overwritten by each execute and read only when a posted task runs, so results of a run still
     * in flight reach whichever callback was set last.
     */
    private Callback callback;
    /**
     * Written on the caller's thread and read on the executor and post threads; execute resets it
     * to false, so an unsubscribe only stops work started before the next execute.
     */
    private boolean unsubscribed = false;

    public GetCameraListProfileUseCase(ThreadExecutor threadExecutor,
                                       PostExecutionThread postExecutionThread,
                                       CamerasService camerasService,
                                       CameraRepository cameraRepository) {

        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
        this.cameraRepository = cameraRepository;
    }

    public void execute(Callback callback) {
        this.unsubscribed = false;
        this.callback = callback;
        threadExecutor.execute(this);
    }

    public void unsubscribe() {
        this.unsubscribed = true;
    }

    public interface Callback {

        void onStart();
        void onComplete(List<CameraEntity> cameraList);
        void onError(Exception e);
    }

    @Override
    public void run() {
        // An unsubscribe between execute and the executor starting this run skips the whole
        // request, onStart included.
        if (unsubscribed) {
            return;
        }

        postExecutionThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });

        // The repository answers through onComplete, onOutdated or onError; only onOutdated leads
        // to a service request.
        cameraRepository.GetCameraList(EXPIRATION_TIME, new CameraRepository.GetCameraListCallback() {
            @Override
            public void onComplete(List<CameraEntity> cameraList) {
                // Checked before posting and again inside the posted task, so an unsubscribe that
                // lands between the two still suppresses onComplete.
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed) {
                            return;
                        }

                        callback.onComplete(cameraList);
                    }
                });
            }

            @Override
            public void onOutdated(List<CameraEntity> outdatedCameraList) {
                // The outdated list is not passed on; the caller gets only the list fetched from
                // the service, or an error if that fetch fails.
                camerasService.GetCameraList(new CamerasService.GetCameraListCallback() {
                    @Override
                    public void onComplete(List<CameraEntity> cameraList) {
                        // The list is cached before the unsubscribed check, so a fetched list is
                        // stored even when the caller has already unsubscribed.
                        cameraRepository.PutCameraList(cameraList);

                        if (unsubscribed) {
                            return;
                        }

                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unsubscribed) {
                                    return;
                                }

                                callback.onComplete(cameraList);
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
                                if (unsubscribed) {
                                    return;
                                }

                                callback.onError(e);
                            }
                        });
                    }
                }, false);
            }

            @Override
            public void onError(Exception e) {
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

/*
 * Applies a NoticeCameraEntity to one given camera through CamerasService.SetNotice. It runs on a
 * ThreadExecutor and reports onStart, then onComplete or onError, through PostExecutionThread.
 * Each execute dismisses the previous Worker and stores a new one, and unsubscribe dismisses the
 * current Worker without cancelling its service call. The Worker reads a volatile dismiss flag
 * before starting, inside the posted onStart, and before posting each result.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

/**
 * Use case позволяет установить параметры оповещения для камеры.
 */
public class SetNoticeForCameraUseCase {
    public interface Callback {
        void onComplete();

        void onError(Exception exception);

        void onStart();
    }

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param camerasService Сервис для работы с камерами.
     */
    public SetNoticeForCameraUseCase(ThreadExecutor threadExecutor,
                                     PostExecutionThread postExecutionThread,
                                     CamerasService camerasService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.camerasService = camerasService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param cameraEntity Сущность камеры.
     * @param noticeCameraEntity Параметры оповещения.
     * @param callback Обратный вызов.
     */
    public void execute(CameraEntity cameraEntity, NoticeCameraEntity noticeCameraEntity,
                        Callback callback) {
        // The old Worker is only flagged, so its SetNotice call may still reach the service even
        // though its outcome is not reported.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(cameraEntity, noticeCameraEntity, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Отменяет выполнение UseCase
     */
    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }

    //region Implementation
    private final PostExecutionThread postExecutionThread;
    private final ThreadExecutor threadExecutor;
    private final CamerasService camerasService;
    /**
     * Null until the first execute. After that it is the latest Worker.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final CameraEntity cameraEntity;
        private final NoticeCameraEntity noticeCameraEntity;
        private final Callback callback;
        /**
         * Being volatile makes a dismiss written on the caller's thread visible to the executor
         * thread and to the service's callback thread without locking.
         */
        private volatile boolean dismiss = false;

        public Worker(CameraEntity cameraEntity, NoticeCameraEntity noticeCameraEntity,
                           Callback callback) {
            this.cameraEntity = cameraEntity;
            this.noticeCameraEntity = noticeCameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A Worker dismissed before the executor runs it never posts onStart and never calls
            // the service.
            if (dismiss)
                return;
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // Passes both the camera and the settings, unlike the all-cameras use case, which
            // sends only the settings.
            camerasService.SetNotice(cameraEntity, noticeCameraEntity,
                                                new CamerasService.SetNoticeCallback() {
                @Override
                public void onComplete() {
                    // Skips posting success once the Worker is dismissed.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    // Skips posting the failure once the Worker is dismissed.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(exception);
                        }
                    });
                }
            });
        }

        public void dismiss() {
            this.dismiss = true;
        }
    }
    //endregion
}

/*
 * Loads the notification settings of one camera through CamerasService on a ThreadExecutor and
 * delivers them to the Callback through PostExecutionThread, together with the CameraEntity that
 * was requested. Execute dismisses the previous Worker before replacing it, and unsubscribe
 * dismisses the current one. The Worker checks its dismiss flag before starting, inside the posted
 * onStart Runnable, and before posting each service result.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

/**
 * Use case позволяет получить параметры оповещения у камеры.
 */
public class GetNoticeCameraUseCase {
    public interface Callback {
        /**
         * The cameraEntity passed here is the same reference that was given to execute, so the
         * caller gets it back alongside the settings.
         */
        void onComplete(CameraEntity cameraEntity, NoticeCameraEntity noticeCameraEntity);

        void onError(Exception exception);

        void onStart();
    }

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param camerasService Сервис для работы с камерами.
     */
    public GetNoticeCameraUseCase(ThreadExecutor threadExecutor,
                                  PostExecutionThread postExecutionThread,
                                  CamerasService camerasService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.camerasService = camerasService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param cameraEntity       Сущность камеры.
     * @param callback           Обратный вызов.
     */
    public void execute(final CameraEntity cameraEntity, Callback callback) {
        // Only flags the earlier Worker. Its service request still runs, but its results are not
        // posted once the flag is seen.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(cameraEntity, callback);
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
     * Null until the first execute. After that it is the Worker for the latest request.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final CameraEntity cameraEntity;
        private final Callback callback;
        /**
         * Set by dismiss and never cleared, so a new Worker is built for each request.
         */
        private boolean dismiss = false;

        public Worker(CameraEntity cameraEntity, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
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
            // The service is called on the executor thread right after onStart is posted, without
            // waiting for onStart to run.
            camerasService.GetNotice(cameraEntity, new CamerasService.GetNoticeCallback() {
                @Override
                public void onComplete(final NoticeCameraEntity noticeCameraEntity) {
                    // Skips posting once the Worker is dismissed, so a superseded request does not
                    // hand the caller settings for the wrong camera.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(cameraEntity, noticeCameraEntity);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    // An error is dropped in the same way once the Worker is dismissed.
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

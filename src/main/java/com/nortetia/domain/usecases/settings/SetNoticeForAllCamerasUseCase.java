/*
 * Sends one NoticeCameraEntity to CamerasService.SetNotice without naming a camera. The call runs
 * on a ThreadExecutor, and start, success or failure are reported through PostExecutionThread.
 * Each execute dismisses the previous Worker and stores a new one, and unsubscribe dismisses the
 * current Worker. A dismissed Worker still lets its service call finish but stops posting results,
 * and it checks the flag before starting, inside the posted onStart, and before posting each
 * result.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

/**
 * Use case позволяет установить параметры оповещения для всех камер.
 */
public class SetNoticeForAllCamerasUseCase {
    public interface Callback {
        /**
         * Carries no payload, because the service's SetNoticeCallback reports success with no
         * value.
         */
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
    public SetNoticeForAllCamerasUseCase(ThreadExecutor threadExecutor,
                                         PostExecutionThread postExecutionThread,
                                         CamerasService camerasService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.camerasService = camerasService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param noticeCameraEntity Параметры оповещения.
     * @param callback Обратный вызов.
     */
    public void execute(NoticeCameraEntity noticeCameraEntity, Callback callback) {
        // Flagging the earlier Worker keeps its outcome from being reported after a newer request
        // has started.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(noticeCameraEntity, callback);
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
     * Null until the first execute. After that it is the most recent Worker.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final NoticeCameraEntity noticeCameraEntity;
        private final Callback callback;
        /**
         * Set by dismiss and never cleared, so a Worker is used for one request only.
         */
        private boolean dismiss = false;

        public Worker(NoticeCameraEntity noticeCameraEntity, Callback callback) {
            this.noticeCameraEntity = noticeCameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // Posted before the service call starts, and the Worker does not wait for the caller
            // to handle it.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // Uses the single-argument SetNotice, unlike SetNoticeForCameraUseCase, which also
            // passes a CameraEntity.
            camerasService.SetNotice(noticeCameraEntity, new CamerasService.SetNoticeCallback() {
                @Override
                public void onComplete() {
                    // Once the Worker is dismissed, success is not posted.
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
                    // Once the Worker is dismissed, failure is not posted either.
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

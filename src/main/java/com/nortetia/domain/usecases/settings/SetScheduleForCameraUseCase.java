/*
 * Saves a recording schedule for one camera through CamerasService on the ThreadExecutor and
 * reports progress to the caller on the post-execution thread: onStart first, then onComplete or
 * onError. Each execute replaces the held Worker and dismisses the old one, so a caller sees
 * callbacks from its latest request only, apart from outcomes already past their dismiss check.
 * unsubscribe dismisses the held Worker without starting another.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.CamerasService;

/**
 * Use case позволяет установить расписание записи для камеры.
 */
public class SetScheduleForCameraUseCase {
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
    public SetScheduleForCameraUseCase(ThreadExecutor threadExecutor,
                                       PostExecutionThread postExecutionThread,
                                       CamerasService camerasService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.camerasService = camerasService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param cameraEntity Сущность камеры.
     * @param scheduleEntity Расписание записи.
     * @param callback Обратный вызов.
     */
    public void execute(CameraEntity cameraEntity, ScheduleEntity scheduleEntity,
                        Callback callback) {
        // With two quick calls the first Worker may still be queued; when it runs it sees dismiss
        // set and returns without posting onStart or calling SetSchedule.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(cameraEntity, scheduleEntity, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Отменяет выполнение UseCase
     */
    public void unsubscribe() {
        // A dismissed Worker keeps its service call running; only its remaining callbacks are
        // skipped.
        if (worker != null)
            worker.dismiss();
    }

    //region Implementation
    private final PostExecutionThread postExecutionThread;
    private final ThreadExecutor threadExecutor;
    private final CamerasService camerasService;
    private Worker worker;

    class Worker implements Runnable {
        private final CameraEntity cameraEntity;
        private final ScheduleEntity scheduleEntity;
        private final Callback callback;
        /**
         * Checked at the start of run, inside the onStart Runnable and before each outcome is
         * posted.
         */
        private boolean dismiss = false;

        public Worker(CameraEntity cameraEntity, ScheduleEntity scheduleEntity,
                      Callback callback) {
            this.cameraEntity = cameraEntity;
            this.scheduleEntity = scheduleEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // Posted before SetSchedule is called, so onStart is queued before any outcome is
            // posted.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // The camera and schedule are passed on as given; the service's callback may arrive on
            // another thread, so each outcome is posted.
            camerasService.SetSchedule(cameraEntity, scheduleEntity,
                                                new CamerasService.SetScheduleCallback() {
                @Override
                public void onComplete() {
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
                    // The error reaches callback.onError unchanged unless the Worker was dismissed
                    // before this check; a dismissal after it does not stop delivery.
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

        /**
         * Can be called from any thread; it only sets the flag and never interrupts the service
         * call.
         */
        public void dismiss() {
            this.dismiss = true;
        }
    }
    //endregion
}

/*
 * Resolves a camera by id and then loads its recording schedule, running on a ThreadExecutor and
 * reporting through PostExecutionThread. The Worker first asks CameraRepository for the camera,
 * passing 30000L. An onComplete result goes straight to the schedule request, while onOutdated or
 * a repository error falls back to fetching the camera from CamerasService by the same id.
 * Whichever source supplies the CameraEntity, _getSchedule requests the schedule and hands both
 * objects to the Callback. Execute dismisses the previous Worker, so older requests stop
 * delivering.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.CameraRepository;
import com.nortetia.domain.services.CamerasService;

/**
 * Use case позволяет получить расписание записи у камеры.
 */
public class GetScheduleCameraUseCase {
    public interface Callback {
        /**
         * cameraEntity is the one the schedule was requested for, and it comes from the repository
         * or the service rather than from the caller.
         */
        void onComplete(CameraEntity cameraEntity, ScheduleEntity scheduleEntity);

        void onError(Exception exception);

        void onStart();
    }

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param camerasService Сервис для работы с камерами.
     * @param repository Репозитарий камер.
     */
    public GetScheduleCameraUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
                                                                    CamerasService camerasService,
                                                                    CameraRepository repository) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.camerasService = camerasService;
        this.cameraRepository = repository;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param id ID камеры.
     * @param callback Обратный вызов.
     */
    public void execute(String id, Callback callback) {
        // Only the newest Worker should deliver, so the previous one is flagged before being
        // replaced.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(id, callback);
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
    private final CameraRepository cameraRepository;
    /**
     * Null until the first execute. After that it is the latest Worker.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final String id;
        private final Callback callback;
        /**
         * Set by dismiss and never reset.
         */
        private boolean dismiss = false;

        public Worker(String id, Callback callback) {
            this.id = id;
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
            // The repository answers through exactly one of three methods here, and each method
            // ends in _getSchedule or in an error posted to the caller.
            cameraRepository.GetCamera(id, 30000L,
                new CameraRepository.GetCameraCallback() {
                    @Override
                    public void onComplete(CameraEntity cameraEntity) {
                        _getSchedule(cameraEntity);
                    }

                    @Override
                    public void onOutdated(CameraEntity cameraEntity) {
                        // The outdated entity is not passed on. Instead, a service lookup by the
                        // same id supplies the camera for the schedule request.
                        camerasService.GetCamera(id, new CamerasService.GetCameraCallback() {
                            @Override
                            public void onComplete(CameraEntity cameraEntity) {
                                // This parameter shadows the outdated entity, so the schedule is
                                // requested for the copy the service returned.
                                _getSchedule(cameraEntity);
                            }

                            @Override
                            public void onError(final Exception exception) {
                                // Only the service error is reported on this path, and it is
                                // skipped once the Worker is dismissed.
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

                    @Override
                    public void onError(Exception exception) {
                        // The repository's exception never reaches the caller. It is replaced by a
                        // service lookup, and only that lookup's error or the schedule result is
                        // delivered.
                        camerasService.GetCamera(id, new CamerasService.GetCameraCallback() {
                            @Override
                            public void onComplete(CameraEntity cameraEntity) {
                                _getSchedule(cameraEntity);
                            }

                            @Override
                            public void onError(final Exception exception) {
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
                });
        }

        public void dismiss() {
            this.dismiss = true;
        }

        /*
         * Загружает расписание записи для указанной камеры.
         * @param cameraEntity Сущность камеры, для получения записи.
         */
        private void _getSchedule(final CameraEntity cameraEntity) {
            camerasService.GetSchedule(cameraEntity, new CamerasService.GetScheduleCallback() {
                @Override
                public void onComplete(final ScheduleEntity scheduleEntity) {
                    // Checked before posting, so a dismissed Worker stays silent even though both
                    // lookups have already finished.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(cameraEntity, scheduleEntity);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    // A schedule failure is reported through the same onError as a failed camera
                    // lookup, so the caller cannot tell which step failed.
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
    }
    //endregion
}

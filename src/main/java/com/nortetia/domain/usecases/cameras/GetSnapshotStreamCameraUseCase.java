/*
 * Keeps loading snapshots for a camera and hands each to a Callback on the post thread, until the
 * callback asks to stop or unsubscribe is called. Each execute queues a new Worker. On its first
 * run the Worker posts onStart, posts the cached snapshot from SnapshotRepository to
 * onLastSnapshot, and then calls _getSnapshot. _getSnapshot asks CamerasService for a snapshot,
 * stores it with PutLastSnapshot and posts onComplete, or posts onError if either step fails. The
 * int that the callback returns decides whether the same Worker is queued again, at once or with a
 * delay, so the stream is a chain of executor runs rather than a blocking loop.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.SnapshotRepository;
import com.nortetia.domain.services.CamerasService;

/*
 * usecase, который загружает снапшоты для камер
 *
 * на любом этапе работы можно отписаться (unsubscribe), после чего usecase
 * перестаёт запрашивать снапшоты
 *
 * для работы необходимо указать callbacks (Callback interface)
 * методы вызываются в ui потоке
 *
 * первым вызывается onStart, далее
 * - onLastSnapshot(...) - последний сохранённый снапшот из кэша
 * - onComplete(...) - получен и сохранён новый снапшот
 * - onError(...) - снапшот не удалось получить или сохранить
 */
public class GetSnapshotStreamCameraUseCase {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;
    private final SnapshotRepository snapshotRepository;

    /**
     * Shared by every Worker this instance starts. Unsubscribe stops all of them, and execute
     * clears it for all of them; unsubscribes counts the unsubscribe calls, so a worker already
     * queued with a delay before the last unsubscribe does not resume.
     */
    private boolean unsubscribed = false;
    private int unsubscribes = 0;

    public GetSnapshotStreamCameraUseCase(ThreadExecutor threadExecutor,
                                          PostExecutionThread postExecutionThread,
                                          CamerasService camerasService,
                                          SnapshotRepository snapshotRepository) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
        this.snapshotRepository = snapshotRepository;
    }

    public void execute(CameraEntity cameraEntity, Callback callback) {
        // Example: execute(A), unsubscribe(), execute(B) leaves the count at 1; A copied 0 and
        // stays stopped, while B copied 1 and runs, even though the flag is false again.
        this.unsubscribed = false;
        // Every call creates its own Worker with its own callback, so one instance can drive
        // several cameras at once.
        this.threadExecutor.execute(new Worker(cameraEntity, callback));
    }

    public void unsubscribe() {
        this.unsubscribed = true;
        this.unsubscribes++;
    }

    public interface Callback {

        void onStart(CameraEntity cameraEntity);
        void onLastSnapshot(CameraEntity cameraEntity, SnapshotEntity snapshotEntity);

        // return value <= 0 больше не нужно запрашивать снапшоты
        //              = 1 следующий запрос выполняется сразу
        //              > 1 следующий запрос выполняется с задержкой (значение передаётся в ThreadExecutor)
        int onComplete(CameraEntity cameraEntity, SnapshotEntity snapshotEntity);

        // return value <= 0 больше не нужно запрашивать снапшоты
        //              = 1 следующий запрос выполняется сразу
        //              > 1 следующий запрос выполняется с задержкой (значение передаётся в ThreadExecutor)
        int onError(CameraEntity cameraEntity, Exception e);
    }

    /**
     * The worker passed in is the one re-queued for the next request, so its _started flag stays
     * true and the cache is read only on its first run.
     */
    private void _getSnapshot(CameraEntity cameraEntity, Worker _worker, Callback _callback) {
        if (unsubscribed) {
            return;
        }

        camerasService.GetCameraSnapshot(cameraEntity, new CamerasService.GetCameraSnapshotCallback() {
            @Override
            public void onComplete(final SnapshotEntity snapshotEntity) {
                if (unsubscribed) {
                    return;
                }

                // The snapshot is stored before the callback sees it; onComplete is posted only
                // after the store succeeds, and a failed store goes to onError even though the
                // fetch worked.
                snapshotRepository.PutLastSnapshot(cameraEntity, snapshotEntity, new SnapshotRepository.PutLastSnapshotCallback() {
                    @Override
                    public void onComplete(SnapshotEntity savedSnapshotEntity) {
                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback runs before the unsubscribed check, so it still
                                // receives this snapshot after an unsubscribe; the check only
                                // prevents re-queueing.
                                int onCompleteResult = _callback.onComplete(cameraEntity, snapshotEntity);
                                if (unsubscribed) {
                                    return;
                                }

                                // перезапуск worker в фоновом потоке
                                if (onCompleteResult > 0) {
                                    // Example: onComplete returns 1000, so execute(_worker, 1000)
                                    // hands that value to the ThreadExecutor, and the worker's
                                    // next run goes straight to _getSnapshot because _started is
                                    // true.
                                    if (onCompleteResult > 1) {
                                        threadExecutor.execute(_worker, onCompleteResult);
                                    } else {
                                        threadExecutor.execute(_worker);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception e) {
                        if (unsubscribed) {
                            return;
                        }

                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed store follows the same retry rule as a failed fetch:
                                // the value returned by onError decides the re-queue.
                                int onErrorResult = _callback.onError(cameraEntity, e);
                                if (unsubscribed) {
                                    return;
                                }

                                if (onErrorResult > 0) {
                                    if (onErrorResult > 1) {
                                        threadExecutor.execute(_worker, onErrorResult);
                                    } else {
                                        threadExecutor.execute(_worker);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fetch failures never reach the repository; the callback's return value
                        // alone decides whether to try again.
                        int onErrorResult = _callback.onError(cameraEntity, e);
                        if (unsubscribed) {
                            return;
                        }

                        if (onErrorResult > 0) {
                            if (onErrorResult > 1) {
                                threadExecutor.execute(_worker, onErrorResult);
                            } else {
                                threadExecutor.execute(_worker);
                            }
                        }
                    }
                });
            }
        });
    }

    class Worker implements Runnable {

        private final CameraEntity cameraEntity;
        private final Callback callback;
        /**
         * Fixed at construction, so any unsubscribe after this worker was made leaves the live
         * count higher, and run returns even if execute has since cleared the flag.
         */
        private final int unsubscribes = GetSnapshotStreamCameraUseCase.this.unsubscribes;

        /**
         * Only the first run posts onStart and reads the cached snapshot; re-queued runs go
         * straight to a fresh request.
         */
        private boolean _started = false;

        public Worker(CameraEntity cameraEntity, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The flag covers the current subscription, and the count covers workers made before a
            // later unsubscribe.
            if (unsubscribed || unsubscribes != GetSnapshotStreamCameraUseCase.this.unsubscribes) {
                return;
            }

            if (!_started) {
                // call onStart in uithread
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(cameraEntity);
                    }
                });
                // Set before the cache read, so that any re-queue triggered by this request's
                // results takes the else branch.
                _started = true;

                snapshotRepository.GetLastSnapshot(cameraEntity, new SnapshotRepository.GetLastSnapshotCallback() {
                    @Override
                    public void onComplete(final SnapshotEntity snapshot) {
                        // The fetch below starts without waiting for this posted onLastSnapshot to
                        // run.
                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unsubscribed) {
                                    return;
                                }

                                callback.onLastSnapshot(cameraEntity, snapshot);
                            }
                        });

                        _getSnapshot(cameraEntity, Worker.this, callback);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed cache read is not reported; the stream continues with a fresh
                        // request.
                        _getSnapshot(cameraEntity, Worker.this, callback);
                    }
                });
            } else {
                // Re-queued runs, started by a callback's positive return value, land here.
                _getSnapshot(cameraEntity, this, callback);
            }
        }
    }
}

/*
 * Finds a playable stream source for a camera and keeps polling it. It uses the camera's own
 * stream when the camera's IP answers a ping, and falls back to a media-server URL otherwise.
 * execute starts a Worker on the ThreadExecutor and replaces any running one. The Worker asks
 * StreamRepository for the source, and analysisData routes the answer to pingCameraFromIp,
 * alternativeScenarioNumber3 or a typed error; every result reaches the Callback through
 * PostExecutionThread. The retry counters and lastRequestTime belong to the use case, not the
 * Worker, so they carry over between workers and reset only when a request is stale, on
 * server-reported errors, or in unsubscribe.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.PersonalEntity;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.BalanceLessThenZeroOutOfRange;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.exception.IncorrectDataException;
import com.nortetia.domain.exception.MediaErrorConnectException;
import com.nortetia.domain.exception.OutOfRangeMaxConnectionsLimitTariffException;
import com.nortetia.domain.exception.PublicDeviceAccessNotPaidException;
import com.nortetia.domain.exception.SubscriberBlockedException;
import com.nortetia.domain.exception.UnauthorizedAccessToContent;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.PersonalRepository;
import com.nortetia.domain.repository.StreamRepository;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MonitoringSourceStreamCameraUseCase {
    /**
     * Current worker, replaced on each execute. An old worker is only flagged as dismissed, not
     * interrupted, so its pending request or sleep still finishes but its results are dropped.
     */
    private Worker worker;
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    /**
     * Start time in ms of the last Worker run; 0 means there is no recent request. run compares it
     * with the clock to decide whether the retry counters are stale, using a 5000 ms window.
     */
    private long lastRequestTime;
    private StreamRepository streamRepository;
    /**
     * Count of media-server sources accepted since the last reset. Once it reaches 3, the next run
     * reports MediaErrorConnectException instead of requesting again.
     */
    private byte mediaServerStreamTryCount;
    /**
     * Count of times a reachable camera IP produced a direct-camera source. At 3 the worker stops
     * choosing the camera stream and falls through to the media-server logic.
     */
    private byte localStreamTryCount;
    private PersonalRepository personalRepository;

    public MonitoringSourceStreamCameraUseCase(StreamRepository streamRepository,
                                               PersonalRepository personalRepository,
                                               ThreadExecutor threadExecutor,
                                               PostExecutionThread postExecutionThread) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.streamRepository = streamRepository;
        this.personalRepository = personalRepository;
        this.lastRequestTime = 0;
        this.localStreamTryCount = 0;
        this.mediaServerStreamTryCount = 0;
    }

    /**
     * The previous worker is dismissed before the new one starts. Its queued deliveries then fail
     * their dismiss checks, so only the newest worker reaches the callback.
     */
    public void execute(CameraEntity cameraEntity, Callback callback) {
        if (this.worker != null) this.worker.dismiss();
        this.worker = new Worker(cameraEntity, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Stops the current worker's remaining deliveries and clears the shared counters, so the next
     * execute gets a full retry budget whatever its timing.
     */
    public void unsubscribe() {
        if (worker != null) worker.dismiss();

        this.lastRequestTime = 0;
        this.localStreamTryCount = 0;
        this.mediaServerStreamTryCount = 0;
    }

    /**
     * Every method here is invoked from a task posted to PostExecutionThread. The one-argument
     * onComplete carries a source when the worker has no previous one. The two-argument form
     * reports a change from the previously reported source to a new one.
     */
    public interface Callback {
        void onStart();

        void onComplete(SourceEntity sourceEntity);

        void onComplete(SourceEntity lastSourceEntity, SourceEntity newSourceEntity);

        void onError(Exception e);
    }

    class Worker implements Runnable {

        private final CameraEntity cameraEntity;
        private final Callback callback;
        /**
         * Volatile because dismiss is set from the caller's thread but read on the executor
         * thread, the repository callback thread and the post thread.
         */
        private volatile boolean dismiss = false;
        /**
         * Source this worker last accepted. Each new result is compared with it to choose between
         * onComplete(source), onComplete(last, new) or no callback at all.
         */
        private SourceEntity lastSourceEntity;
        /**
         * Start time of the current GetSource request. A changed media-server source is reported
         * only if the answer comes back within 5000 ms of it.
         */
        private long sendRequestTime;

        public Worker(CameraEntity cameraEntity, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });

            // Reset the retry counters when the previous request is stale
            if (lastRequestTime > 0 && (System.currentTimeMillis() - lastRequestTime) >= 5000) {
                localStreamTryCount = 0;
                mediaServerStreamTryCount = 0;
            }
            // This is set after the staleness check, so the check compares against the previous
            // run's start. For example, runs at t=0 and t=3000 keep the counters, while a
            // following run at t=9000 clears them.
            lastRequestTime = System.currentTimeMillis();

            // The budget is exhausted once three media-server results have been accepted since the
            // last reset. The run then clears every counter, so the execute after this error
            // starts fresh, and it reports MediaErrorConnectException without contacting the
            // server.
            if (mediaServerStreamTryCount >= 3) {
                lastRequestTime = 0;
                localStreamTryCount = 0;
                mediaServerStreamTryCount = 0;

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MediaErrorConnectException());
                    }
                });

                return;
            }
            // Saves the camera's channel id on the personal record when the record has none or a
            // different one. Its outcome does not gate the stream request below.
            personalRepository.FetchPersonal(new PersonalRepository.FetchPersonalCallback() {
                @Override
                public void onComplete(PersonalEntity personalEntity) {
                    if (personalEntity.getChannelId() == null ||
                        !cameraEntity.getChannelId().equals(personalEntity.getChannelId())){
                        personalEntity.setChannelId(cameraEntity.getChannelId());
                        personalRepository.SavePersonal(personalEntity);
                    }
                }
            });
            sendRequestToServer();
        }

        public void dismiss() {
            this.dismiss = true;
        }

        /**
         * Each call issues one GetSource request. The media-server branch of
         * alternativeScenarioNumber3 calls this again after a 10 s sleep, which forms the polling
         * loop. The loop ends once dismiss is set or a result leads to any other branch.
         */
        private void sendRequestToServer() {
            if (dismiss) return;
            sendRequestTime = System.currentTimeMillis();
            streamRepository.GetSource(this.cameraEntity, new StreamRepository.GetSourceCallback() {
                @Override
                public void onError(final Exception e) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onError(final Exception e, final CameraEntity cameraEntity, final SourceEntity sourceEntity) {
                    analysisData(cameraEntity, sourceEntity, e);
                }

                @Override
                public void onComplete(final CameraEntity cameraEntity, final SourceEntity sourceEntity) {
                    analysisData(cameraEntity, sourceEntity, null);
                }

            });
        }

        /**
         * Routes a repository answer. With no error type, a camera IP and a camera stream URL, it
         * tries the direct camera. With no error type otherwise, it goes to the media-server logic
         * with localIpAccess false. Any error type becomes a typed exception.
         */
        private void analysisData(final CameraEntity cameraEntity, final SourceEntity sourceEntity, final Exception e) {
            final String streamErrorType = sourceEntity.getStreamErrorType();

            if (streamErrorType == null &&
                    cameraEntity.getIp() != null &&
                    sourceEntity.getStreamUrlCamera() != null) {
                pingCameraFromIp(cameraEntity, sourceEntity, e);

            } else if (streamErrorType == null) {
                alternativeScenarioNumber3(sourceEntity, sourceEntity.getStreamErrorType(), false, e);

            } else if (streamErrorType != null) {
                // Maps the server's error code to a domain exception. An unrecognised code such as
                // "foo" becomes IncorrectDataException with the message "Undefined error type
                // foo".
                final Exception exception;

                if (streamErrorType.equals("balanceLessThenZeroFail"))
                    exception = new BalanceLessThenZeroFailException();
                else if (streamErrorType.equals("outOfRangeMaxConnectionsLimitTariff"))
                    exception = new OutOfRangeMaxConnectionsLimitTariffException();
                else if (streamErrorType.equals("balanceLessThenZeroOutOfRange"))
                    exception = new BalanceLessThenZeroOutOfRange();
                else if (streamErrorType.equals("publicDeviceAccesNotPaid"))
                    exception = new PublicDeviceAccessNotPaidException();
                else if (streamErrorType.equals("subscriberBlocked"))
                    exception = new SubscriberBlockedException();
                else if (streamErrorType.equals("deviceNotConnectedToServer"))
                    exception = new DeviceNotConnectedToServerException();
                else if (streamErrorType.equals("unauthorizedAccessToContent"))
                    exception = new UnauthorizedAccessToContent();
                else
                    exception = new IncorrectDataException("Undefined error type " + streamErrorType);

                // Server-reported errors clear all retry state, so the next execute is treated as
                // a first request.
                mediaServerStreamTryCount = 0;
                lastRequestTime = 0;
                localStreamTryCount = 0;

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) return;
                        callback.onError(exception);
                    }
                });

            } else {

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) return;
                        callback.onError(new IncorrectDataException("Unknown alternative scenario p.2 (#20505)"));
                    }
                });
            }

        }

        /**
         * The reachability probe runs on the current thread and blocks it for up to 200 ms.
         * Name-resolution or I/O failures are printed and count as unreachable.
         */
        private void pingCameraFromIp(CameraEntity cameraEntity,
                                      final SourceEntity sourceEntity,
                                      final Exception e) {
            boolean localIpAccess = false;
            final String ip = cameraEntity.getIp();
            final String streamErrorType = sourceEntity.getStreamErrorType();

            try {
                localIpAccess = InetAddress
                        .getByName(ip)
                        .isReachable(200);
            } catch (UnknownHostException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // A reachable camera is used directly at most three times since the last reset. For
            // example, with localStreamTryCount at 2 this call uses the camera and raises the
            // count to 3; the next call falls through to alternativeScenarioNumber3 with
            // localIpAccess true. This path schedules no further poll.
            if (localIpAccess && localStreamTryCount != 3) {
                localStreamTryCount += 1;
                sourceEntity.setType(SourceEntity.Type.ONLINE_FROM_CAMERA);
                if (lastSourceEntity == null) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onComplete(sourceEntity);
                        }
                    });

                } else if (!sourceEntity.equals(lastSourceEntity)) {

                    // Reached only when the source differs from the last accepted one; an equal
                    // source, judged by SourceEntity.equals, produces no callback.
                    // lastSourceEntity is updated inside the posted task, on the post thread.
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onComplete(lastSourceEntity, sourceEntity);
                            lastSourceEntity = sourceEntity;
                        }
                    });

                }

            } else {
                alternativeScenarioNumber3(sourceEntity, streamErrorType, localIpAccess, e);
            }
        }

        /**
         * Decides the outcome when the camera stream is not used. It checks, in order, for a
         * repository exception, an unreachable device reported as not connected, a combination
         * with no defined handling, and finally the media-server URL.
         */
        private void alternativeScenarioNumber3(final SourceEntity sourceEntity,
                                                String streamErrorType,
                                                boolean localIpAccess, final Exception ex) {

            if (ex != null) {

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) return;
                        callback.onError(ex);
                    }
                });

            } else if (!localIpAccess &&
                    streamErrorType != null &&
                    streamErrorType.equals("deviceNotConnectedToServer")) {

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) return;
                        callback.onError(new DeviceNotConnectedToServerException());
                    }
                });

            } else if ((localIpAccess && localStreamTryCount < 3) || streamErrorType != null) {

                // A remaining error type, or a reachable camera whose local budget is not yet used
                // up, has no defined handling and is reported as IncorrectDataException.
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) return;
                        callback.onError(new IncorrectDataException("Unknown alternative scenario p.3 (#20505)"));
                    }
                });

            } else {

                // Snapshot taken before any posted task can change the field. The branch choice
                // below uses this snapshot, while the posted change report reads the field when it
                // runs.
                final SourceEntity localLastSourceEntity = lastSourceEntity;
                sourceEntity.setType(SourceEntity.Type.ONLINE_FROM_MEDIASERVER);
                if (sourceEntity.getUrl() == null) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onError(new IncorrectDataException("Undefined streamUrlMediaserver"));
                        }
                    });
                    return;
                }
                // Counted only after a usable media-server URL is confirmed, so missing-URL errors
                // do not use up the three-attempt budget.
                mediaServerStreamTryCount += 1;

                if (localLastSourceEntity == null) {

                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onComplete(sourceEntity);
                            lastSourceEntity = sourceEntity;
                        }
                    });

                } else if (!sourceEntity.equals(localLastSourceEntity) &&
                        (System.currentTimeMillis() - sendRequestTime) < 5000) {

                    // A changed source is reported only if its answer arrived within 5000 ms of
                    // the request. For example, an answer 6000 ms after sendRequestTime is
                    // accepted silently in the branch below.
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) return;
                            callback.onComplete(lastSourceEntity, sourceEntity);
                            lastSourceEntity = sourceEntity;
                        }
                    });

                } else {
                    // Unchanged or late sources are stored without a callback, so the next poll
                    // compares against them.
                    lastSourceEntity = sourceEntity;
                }

                // Poll the stream source again after a pause
                try {
                    // Blocks the thread that delivered the repository callback for 10 s, then
                    // repeats the request. sendRequestToServer returns at once if the worker was
                    // dismissed in the meantime. An interrupt prints the stack trace and ends
                    // polling.
                    Thread.sleep(10 * 1000);
                    sendRequestToServer();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

            }
        }

    }
}

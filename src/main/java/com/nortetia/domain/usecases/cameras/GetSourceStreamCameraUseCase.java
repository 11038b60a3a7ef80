/*
 * Looks up a live media-server stream source for a camera and reports it through a Callback on the
 * post-execution thread. execute() dismisses any previous Worker and hands a new one to the thread
 * executor. The Worker syncs the stored personal channel id with the camera's, requests the source
 * from the stream repository, and converts the reply into a SourceEntity or a typed exception.
 * Deliveries are posted and skipped once the Worker's volatile dismiss flag is set, so replaced or
 * unsubscribed requests stay silent. The Callback has no start notification.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.PersonalEntity;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.BalanceLessThenZeroOutOfRange;
import com.nortetia.domain.exception.DeviceNotConnectedToServerException;
import com.nortetia.domain.exception.IncorrectDataException;
import com.nortetia.domain.exception.OutOfRangeMaxConnectionsLimitTariffException;
import com.nortetia.domain.exception.PublicDeviceAccessNotPaidException;
import com.nortetia.domain.exception.SubscriberBlockedException;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.PersonalRepository;
import com.nortetia.domain.repository.StreamRepository;

/**
 * Acquires url for stream some camera entity.
 */
public class GetSourceStreamCameraUseCase {

    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    private StreamRepository streamRepository;
    private PersonalRepository personalRepository;
    /**
     * Most recent request, dismissed when replaced by execute() or on unsubscribe().
     */
    private Worker worker;

    public GetSourceStreamCameraUseCase(StreamRepository streamRepository, PersonalRepository personalRepository,
                                        ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.streamRepository = streamRepository;
        this.personalRepository = personalRepository;
    }

    /**
     * Dismissing the old Worker before replacing it leaves only the newest request able to reach a
     * callback.
     */
    public void execute(CameraEntity cameraEntity, Callback callback) {
        if (worker != null) {
            worker.dismiss();
        }
        worker = new Worker(cameraEntity, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        if (worker != null) {
            worker.dismiss();
        }
    }

    class Worker implements Runnable {

        /**
         * Volatile so a dismissal from the calling thread is seen by run() and by posted runnables
         * running on other threads.
         */
        private volatile boolean dismiss = false;
        private CameraEntity cameraEntity;
        private Callback callback;

        public Worker(CameraEntity cameraEntity, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Taken before any check, as dismiss() clears the field while this runs.
            final CameraEntity cameraEntity = this.cameraEntity;
            personalRepository.FetchPersonal(new PersonalRepository.FetchPersonalCallback() {
                @Override
                public void onComplete(PersonalEntity personalEntity) {
                    if (dismiss) {
                        return;
                    }
                    // When the stored channel id is unset or differs from the camera's, the
                    // camera's id is written and saved; matching ids skip the save.
                    if (personalEntity.getChannelId() == null || !cameraEntity.getChannelId().equals(personalEntity.getChannelId())) {
                        personalEntity.setChannelId(cameraEntity.getChannelId());
                        personalRepository.SavePersonal(personalEntity);
                    }
                }
            });
            // Re-checked after the personal sync so a dismissed request does not issue the stream
            // lookup.
            if (dismiss) {
                return;
            }
            streamRepository.GetSource(cameraEntity, new StreamRepository.GetSourceCallback() {
                @Override
                public void onComplete(CameraEntity cameraEntity, SourceEntity sourceEntity) {
                    // Each delivery posted from analysisData checks the dismiss flag itself on the
                    // post thread.
                    analysisData(sourceEntity);
                }

                @Override
                public void onError(final Exception e, CameraEntity cameraEntity, SourceEntity sourceEntity) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) {
                                return;
                            }
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss) {
                                return;
                            }
                            callback.onError(e);
                        }
                    });
                }
            });
        }

        public void dismiss() {
            // Flag first, then the references, so later dismiss checks return before touching the
            // cleared callback.
            dismiss = true;
            this.callback = null;
            this.cameraEntity = null;
        }

        private void analysisData(final SourceEntity sourceEntity) {
            String errorType = sourceEntity.getStreamErrorType();
            // Success needs both no error type and a media-server URL; only then is the type set
            // to ONLINE_FROM_MEDIASERVER, so error replies are left with whatever type they had.
            if (errorType == null && sourceEntity.getStreamUrlMediaserver() != null) {
                sourceEntity.setType(SourceEntity.Type.ONLINE_FROM_MEDIASERVER);
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) {
                            return;
                        }
                        callback.onComplete(sourceEntity);
                    }
                });
            } else if (errorType != null) {
                // Known codes map to their own exceptions, e.g. "subscriberBlocked" yields
                // SubscriberBlockedException; codes not listed here, such as
                // "archiveInvalidInterval", fall through to IncorrectDataException "Undefined
                // error type archiveInvalidInterval".
                Exception e = errorType.equals("balanceLessThenZeroFail") ? new BalanceLessThenZeroFailException() :
                        errorType.equals("outOfRangeMaxConnectionsLimitTariff") ? new OutOfRangeMaxConnectionsLimitTariffException() :
                                errorType.equals("balanceLessThenZeroOutOfRange") ? new BalanceLessThenZeroOutOfRange() :
                                        errorType.equals("publicDeviceAccesNotPaid") ? new PublicDeviceAccessNotPaidException() :
                                                errorType.equals("subscriberBlocked") ? new SubscriberBlockedException() :
                                                        errorType.equals("deviceNotConnectedToServer") ? new DeviceNotConnectedToServerException() :
                                                                new IncorrectDataException("Undefined error type " + errorType);
                final Exception exception = e;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) {
                            return;
                        }
                        callback.onError(exception);
                    }
                });
            } else {
                // Reached when there is neither an error type nor a media-server URL.
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) {
                            return;
                        }
                        callback.onError(new IncorrectDataException("Undefined streamUrlMediaserver"));
                    }
                });
            }
        }

    }

    /**
     * Receives the outcome of one execute() call, on the post thread and only while that request
     * is not dismissed.
     */
    public interface Callback {

        void onComplete(SourceEntity sourceEntity);

        void onError(Exception e);

    }

}

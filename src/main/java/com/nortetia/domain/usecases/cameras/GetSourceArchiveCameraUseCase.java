/*
 * Looks up an archive playback source for a camera over a time range and reports the result
 * through a Callback on the post-execution thread. execute() dismisses any previous Worker, then
 * hands a new one to the thread executor. The Worker posts onStart, syncs the stored personal
 * channel id with the camera's, asks the stream repository for the archive source, and turns the
 * reply into either a SourceEntity or a typed exception. Each callback delivery is posted and
 * first checks the Worker's volatile dismiss flag, so a dismissed or replaced request delivers
 * nothing further.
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
import com.nortetia.domain.exception.UnauthorizedAccessToContent;
import com.nortetia.domain.exception.archive.ArchiveInvalidIntervalException;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.PersonalRepository;
import com.nortetia.domain.repository.StreamRepository;

import java.util.GregorianCalendar;

/**
 * Acquires url for archive some camera entity.
 */

public class GetSourceArchiveCameraUseCase {

    private StreamRepository streamRepository;
    private PersonalRepository personalRepository;
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    /**
     * Most recent request, kept so a later execute() or unsubscribe() can dismiss it.
     */
    private Worker worker;

    public GetSourceArchiveCameraUseCase(StreamRepository streamRepository, PersonalRepository personalRepository,
                                         ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread) {
        this.streamRepository = streamRepository;
        this.personalRepository = personalRepository;
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
    }

    /**
     * Dismissing the old Worker first leaves only the newest request able to reach its callback,
     * because the old Worker's posted runnables see its dismiss flag and return.
     */
    public void execute(CameraEntity cameraEntity, GregorianCalendar timeIntervalFrom, GregorianCalendar timeIntervalTo, Callback callback) {
        if (worker != null) {
            worker.dismiss();
        }
        worker = new Worker(cameraEntity, timeIntervalFrom, timeIntervalTo, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Stops the current request from delivering anything; the worker field is not cleared, so
     * calling this again only repeats the dismissal.
     */
    public void unsubscribe() {
        if (worker != null) {
            worker.dismiss();
        }
    }

    class Worker implements Runnable {

        /**
         * Volatile so a dismissal made on one thread is seen by run(), the repository callbacks
         * and the posted runnables, which can run on other threads.
         */
        private volatile boolean dismiss = false;
        private CameraEntity cameraEntity;
        private GregorianCalendar timeIntervalFrom;
        private GregorianCalendar timeIntervalTo;
        private Callback callback;

        public Worker(CameraEntity cameraEntity, GregorianCalendar timeIntervalFrom, GregorianCalendar timeIntervalTo, Callback callback) {
            this.cameraEntity = cameraEntity;
            this.timeIntervalFrom = timeIntervalFrom;
            this.timeIntervalTo = timeIntervalTo;
            this.callback = callback;
        }

        /**
         * Sets the flag before dropping the references, so later checks of dismiss return early
         * instead of reaching the cleared callback.
         */
        public void dismiss() {
            dismiss = true;
            this.cameraEntity = null;
            this.timeIntervalFrom = null;
            this.timeIntervalTo = null;
            callback = null;
        }

        @Override
        public void run() {
            // Taken before any check, as dismiss() clears the fields while this runs.
            final CameraEntity cameraEntity = this.cameraEntity;
            final GregorianCalendar timeIntervalFrom = this.timeIntervalFrom, timeIntervalTo = this.timeIntervalTo;
            // onStart is posted before any repository call, ahead of any result or error this
            // Worker posts.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss) {
                        return;
                    }
                    callback.onStart();
                }
            });
            personalRepository.FetchPersonal(new PersonalRepository.FetchPersonalCallback() {
                @Override
                public void onComplete(PersonalEntity personalEntity) {
                    if (dismiss) {
                        return;
                    }
                    // When the stored channel id is unset or differs from the camera's, the
                    // camera's id is written and saved; e.g. stored "A" and camera "B" saves "B",
                    // while equal ids save nothing.
                    if (personalEntity.getChannelId() == null || !cameraEntity.getChannelId().equals(personalEntity.getChannelId())) {
                        personalEntity.setChannelId(cameraEntity.getChannelId());
                        personalRepository.SavePersonal(personalEntity);
                    }
                }
            });
            // Checked again after the personal sync so a request dismissed in the meantime does
            // not start the archive fetch.
            if (dismiss) {
                return;
            }
            streamRepository.GetArchiveSource(cameraEntity, timeIntervalFrom, timeIntervalTo, new StreamRepository.GetArchiveSourceCallback() {
                @Override
                public void onComplete(SourceEntity sourceEntity) {
                    // Early exit before parsing. The posted runnables in analysisData check
                    // dismiss again on the post thread.
                    if (dismiss) {
                        return;
                    }
                    analysisData(sourceEntity);
                }

                @Override
                public void onError(final Exception e) {
                    // Repository errors go to the caller unchanged, on the post thread.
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

        private void analysisData(final SourceEntity sourceEntity) {
            // The type is set to ARCHIVE before any check, so a reply that ends in an error is
            // still marked as archive.
            sourceEntity.setType(SourceEntity.Type.ARCHIVE);
            final String errorType = sourceEntity.getStreamErrorType();
            // A non-null error type takes priority over a URL: a reply carrying both goes to the
            // error branch.
            if (errorType == null && sourceEntity.getUrl() != null) {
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
                // Maps the server's error string to a domain exception; e.g.
                // "archiveInvalidInterval" gives ArchiveInvalidIntervalException, and an unknown
                // value "x" gives IncorrectDataException with message "Undefined error type x".
                Exception e = errorType.equals("balanceLessThenZeroFail") ? new BalanceLessThenZeroFailException() :
                        errorType.equals("outOfRangeMaxConnectionsLimitTariff") ? new OutOfRangeMaxConnectionsLimitTariffException() :
                                errorType.equals("balanceLessThenZeroOutOfRange") ? new BalanceLessThenZeroOutOfRange() :
                                        errorType.equals("publicDeviceAccesNotPaid") ? new PublicDeviceAccessNotPaidException() :
                                                errorType.equals("subscriberBlocked") ? new SubscriberBlockedException() :
                                                        errorType.equals("deviceNotConnectedToServer") ? new DeviceNotConnectedToServerException() :
                                                                errorType.equals("archiveInvalidInterval") ? new ArchiveInvalidIntervalException() :
                                                                        errorType.equals("unauthorizedAccessToContent") ? new UnauthorizedAccessToContent() :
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
                // Reached when there is neither an error type nor a URL, which is reported as
                // missing data.
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss) {
                            return;
                        }
                        callback.onError(new IncorrectDataException("Undefined streamUrlArchive"));
                    }
                });
            }
        }

    }

    /**
     * Receives the outcome of one execute() call; each method is invoked only through
     * postExecutionThread and only while that request is not dismissed.
     */
    public interface Callback {

        void onComplete(SourceEntity sourceEntity);

        void onError(Exception e);

        void onStart();

    }

}

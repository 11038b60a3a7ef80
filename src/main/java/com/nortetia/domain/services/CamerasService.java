/*
 * Contract for camera operations, each answered through a callback: live and archive sources,
 * snapshots, sending audio, supported functions, archive browsing, notice and schedule settings,
 * and camera lists. Most callback interfaces sit directly after the method that uses them; the
 * camera list and single camera callbacks are grouped near the end. getArchiveDays and
 * getArchiveTimeIntervals take the same position argument, and the latter also takes a calendar
 * item string, so they can be chained; the interface itself enforces no call order.
 */
package com.nortetia.domain.services;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.CameraSupportFunctionsEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;
import com.nortetia.domain.entities.archive.CalendarEntity;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;
import com.nortetia.domain.entities.settings.NoticeCameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public interface CamerasService {

    public interface GetCameraListSourceCallback {
        /**
         * Results come as a HashMap keyed by CameraEntity, so lookups depend on how CameraEntity
         * defines equals and hashCode.
         */
        void onComplete(HashMap<CameraEntity, SourceEntity> sources);
        void onError(Exception exception);
    }

    /**
     * The abstract modifier is redundant, since interface methods without a body are implicitly
     * abstract.
     */
    abstract void GetCameraSource(CameraEntity camera, GetCameraSourceCallback callback);

    interface GetCameraSourceCallback {
        void onComplete(SourceEntity source);
        void onError(Exception exception);
    }

    abstract void GetCameraSnapshot(CameraEntity camera, GetCameraSnapshotCallback callback);

    interface GetCameraSnapshotCallback {
        void onComplete(SnapshotEntity snapshot);
        void onError(Exception exception);
    }

    /**
     * The archive period is given as two GregorianCalendar bounds, the same shape as the
     * deprecated StreamRepository.GetArchiveSource.
     */
    void GetArchiveCameraSource(CameraEntity camera, GregorianCalendar timeFrom, GregorianCalendar timeTo, GetArchiveCameraSourceCallback callback);

    interface GetArchiveCameraSourceCallback {
        void onComplete(SourceEntity source);
        void onError(Exception exception);
    }

    /**
     * Audio travels as a raw byte array; the callback reports only completion or an error, with no
     * result value.
     */
    void SendAudioToCamera(CameraEntity camera, byte[] audio, SendAudioToCameraCallback callback);

    interface SendAudioToCameraCallback {
        void onComplete();
        void onError(Exception exception);
    }

    void GetSupportFunctions(CameraEntity camera, GetSupportFunctionsCallback callback);

    interface GetSupportFunctionsCallback {
        void onComplete(CameraSupportFunctionsEntity functions);
        void onError(Exception exception);
    }

    /**
     * position is a plain int, and the interface sets no range for it.
     */
    void getArchiveDays(CameraEntity camera, int position, GetArchiveDaysCallback callback);

    interface GetArchiveDaysCallback {
        /**
         * The calendar title comes with the days; both are read from the same server
         * response.
         */
        void onComplete(String calendarTitle, ArrayList<CalendarEntity> days);
        void onError(Exception exception);
    }

    /**
     * Takes the same position as getArchiveDays plus a calendar item string, so a value taken from
     * the days result can be passed on here.
     */
    void getArchiveTimeIntervals(CameraEntity camera, int position, String calendarClickItem, GetArchiveTimeIntervalsCallback callback);

    interface GetArchiveTimeIntervalsCallback {
        /**
         * The time-interval title comes with the intervals; both are read from the same server
         * response.
         */
        void onComplete(String timeIntervalTitle, ArrayList<TimeIntervalEntity> intervals);
        void onError(Exception exception);
    }

    /**
     * The date is passed as a string, so the caller must supply whatever format the implementation
     * parses; the result arrives as a URL string.
     */
    void getArchiveMotionDetectionVideoUrl(CameraEntity camera, String motionDetectionDate, GetArchiveMotionDetectionVideoUrlCallback callback);

    interface GetArchiveMotionDetectionVideoUrlCallback {
        void onComplete(String url);
        void onError(Exception exception);
    }

    void GetNotice(CameraEntity camera, GetNoticeCallback callback);

    interface GetNoticeCallback {
        void onComplete(NoticeCameraEntity notice);
        void onError(Exception exception);
    }

    void SetNotice(CameraEntity camera, NoticeCameraEntity notice, SetNoticeCallback callback);
    /**
     * This overload names no camera, so the implementation must take the target from the notice
     * alone.
     */
    void SetNotice(NoticeCameraEntity notice, SetNoticeCallback callback);

    interface SetNoticeCallback {
        void onComplete();
        void onError(Exception exception);
    }

    void GetSchedule(CameraEntity camera, GetScheduleCallback callback);

    interface GetScheduleCallback {
        void onComplete(ScheduleEntity schedule);
        void onError(Exception exception);
    }

    void SetSchedule(CameraEntity camera, ScheduleEntity schedule, SetScheduleCallback callback);
    /**
     * This overload names no camera, so the implementation must take the target from the schedule
     * alone.
     */
    void SetSchedule(ScheduleEntity schedule, SetScheduleCallback callback);

    interface SetScheduleCallback {
        void onComplete();
        void onError(Exception exception);
    }

    // === объявления ================================================================================================ //
    public interface GetCameraListCallback {
        /**
         * Unlike CameraRepository.GetCameraListCallback, there is no onOutdated outcome, so every
         * successful list arrives through this one method.
         */
        void onComplete(List<CameraEntity> cameras);
        void onError(Exception exception);
    }
    /**
     * Like the list callback above, it lacks the onOutdated path of the CameraRepository type with
     * the same name.
     */
    public interface GetCameraCallback {
        void onComplete(CameraEntity camera);
        void onError(Exception exception);
    }
    // === публичные методы ========================================================================================== //
    abstract void GetCameraListSource(GetCameraListSourceCallback callback);

    /**
     * The caller chooses isForceUpdate; the interface leaves its effect on where the list comes
     * from to the implementation.
     */
    void GetCameraList(GetCameraListCallback callback, boolean isForceUpdate);

    void GetCamera(String id, GetCameraCallback callback);
}

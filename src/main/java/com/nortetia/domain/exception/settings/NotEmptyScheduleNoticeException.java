/*
 * Checked exception offering the four usual constructor forms, each handing message and cause to
 * Exception unchanged; the no-argument form leaves both null.
 */
package com.nortetia.domain.exception.settings;

public class NotEmptyScheduleNoticeException extends Exception {
    // === конструкторы ============================================================================================== //
    public NotEmptyScheduleNoticeException() {
    }

    public NotEmptyScheduleNoticeException(String message) {
        super(message);
    }

    public NotEmptyScheduleNoticeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotEmptyScheduleNoticeException(Throwable cause) {
        super(cause);
    }
}

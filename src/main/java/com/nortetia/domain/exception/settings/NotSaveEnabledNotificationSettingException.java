/*
 * Checked exception offering the four usual constructor forms, each handing its message and cause
 * to Exception unchanged; the no-argument form leaves both message and cause null.
 */
package com.nortetia.domain.exception.settings;

public class NotSaveEnabledNotificationSettingException extends Exception {
    // === конструкторы ============================================================================================== //

    public NotSaveEnabledNotificationSettingException() {
    }

    public NotSaveEnabledNotificationSettingException(String message) {
        super(message);
    }

    public NotSaveEnabledNotificationSettingException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSaveEnabledNotificationSettingException(Throwable cause) {
        super(cause);
    }
}

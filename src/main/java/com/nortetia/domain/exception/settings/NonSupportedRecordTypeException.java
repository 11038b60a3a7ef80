/*
 * Checked exception offering the four usual constructor forms, each passing its message and cause
 * straight to Exception; the no-argument form leaves both null.
 */
package com.nortetia.domain.exception.settings;

public class NonSupportedRecordTypeException extends Exception {
    // === конструкторы ============================================================================================== //
    public NonSupportedRecordTypeException() {

    }

    public NonSupportedRecordTypeException(String message) {
        super(message);
    }

    public NonSupportedRecordTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NonSupportedRecordTypeException(Throwable cause) {
        super(cause);
    }
}

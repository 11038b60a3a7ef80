/*
 * Checked exception offering the four usual constructor forms, each passing message and cause to
 * Exception; the no-argument form leaves both null.
 */
package com.nortetia.domain.exception.settings;

public class PublicCameraException extends Exception {
    // === конструкторы ============================================================================================== //
    public PublicCameraException() {

    }
    public PublicCameraException(String message) {
        super(message);
    }

    public PublicCameraException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublicCameraException(Throwable cause) {
        super(cause);
    }
}

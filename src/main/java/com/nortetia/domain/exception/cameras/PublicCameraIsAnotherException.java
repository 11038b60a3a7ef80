/*
 * Checked exception adding no state. Each of the four constructors passes its arguments directly
 * to Exception, so the no-argument form has a null message.
 */
package com.nortetia.domain.exception.cameras;

public class PublicCameraIsAnotherException extends Exception {
    public PublicCameraIsAnotherException() {
        super();
    }

    public PublicCameraIsAnotherException(String message) {
        super(message);
    }

    public PublicCameraIsAnotherException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublicCameraIsAnotherException(Throwable cause) {
        super(cause);
    }
}

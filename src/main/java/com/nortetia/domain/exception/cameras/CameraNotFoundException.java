/*
 * Checked exception that holds no extra data. Each constructor forwards its message, cause or both
 * to Exception.
 */
package com.nortetia.domain.exception.cameras;

public class CameraNotFoundException extends Exception {
    public CameraNotFoundException() {
        super();
    }

    public CameraNotFoundException(String message) {
        super(message);
    }

    public CameraNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public CameraNotFoundException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception adding no state. Each of its four constructors passes its message, cause or
 * both directly to Exception.
 */
package com.nortetia.domain.exception;

public class InvalidDeviceIDException extends Exception {
    public InvalidDeviceIDException() {
        super();
    }

    public InvalidDeviceIDException(String message) {
        super(message);
    }

    public InvalidDeviceIDException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidDeviceIDException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception without fields of its own. Its constructors only forward a message, a cause or
 * both to Exception.
 */
package com.nortetia.domain.exception;

public class MediaErrorConnectException extends Exception {
    public MediaErrorConnectException() {
        super();
    }

    public MediaErrorConnectException(String message) {
        super(message);
    }

    public MediaErrorConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaErrorConnectException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception adding no fields. Each of its four constructors forwards its message, cause or
 * both to Exception unchanged.
 */
package com.nortetia.domain.exception;

public class EmptyDeviceListException extends Exception {
    public EmptyDeviceListException() {
        super();
    }

    public EmptyDeviceListException(String message) {
        super(message);
    }

    public EmptyDeviceListException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyDeviceListException(Throwable cause) {
        super(cause);
    }
}

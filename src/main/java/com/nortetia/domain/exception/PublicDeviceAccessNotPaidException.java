/*
 * Checked exception with no fields of its own. Each constructor hands its message, cause or both
 * to Exception, and the no-argument form keeps both null.
 */
package com.nortetia.domain.exception;

public class PublicDeviceAccessNotPaidException extends Exception {
    public PublicDeviceAccessNotPaidException() {
        super();
    }

    public PublicDeviceAccessNotPaidException(String message) {
        super(message);
    }

    public PublicDeviceAccessNotPaidException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublicDeviceAccessNotPaidException(Throwable cause) {
        super(cause);
    }
}

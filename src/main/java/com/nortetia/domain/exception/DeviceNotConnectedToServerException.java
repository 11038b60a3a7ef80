/*
 * Checked exception that holds nothing beyond what Exception keeps. The four constructors only
 * pass their message and cause arguments upward.
 */
package com.nortetia.domain.exception;

public class DeviceNotConnectedToServerException extends Exception {
    public DeviceNotConnectedToServerException() {
        super();
    }

    public DeviceNotConnectedToServerException(String message) {
        super(message);
    }

    public DeviceNotConnectedToServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceNotConnectedToServerException(Throwable cause) {
        super(cause);
    }
}

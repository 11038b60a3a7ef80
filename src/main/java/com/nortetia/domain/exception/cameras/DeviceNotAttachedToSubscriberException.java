/*
 * Checked exception without fields of its own. Its four constructors only hand a message, a cause
 * or both to the matching Exception constructor.
 */
package com.nortetia.domain.exception.cameras;

public class DeviceNotAttachedToSubscriberException extends Exception {
    public DeviceNotAttachedToSubscriberException() {
        super();
    }

    public DeviceNotAttachedToSubscriberException(String message) {
        super(message);
    }

    public DeviceNotAttachedToSubscriberException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceNotAttachedToSubscriberException(Throwable cause) {
        super(cause);
    }
}

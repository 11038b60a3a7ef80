/*
 * Checked exception without extra state. Its four constructors pass a message, a cause or both
 * straight to Exception.
 */
package com.nortetia.domain.exception;

public class SubscriberBlockedException extends Exception{
    public SubscriberBlockedException() {
        super();
    }

    public SubscriberBlockedException(String message) {
        super(message);
    }

    public SubscriberBlockedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SubscriberBlockedException(Throwable cause) {
        super(cause);
    }
}

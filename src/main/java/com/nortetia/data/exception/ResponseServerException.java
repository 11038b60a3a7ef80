/*
 * A checked exception mirroring the four constructors of Exception, so callers can attach a detail
 * message, a wrapped cause, both, or neither.
 */
package com.nortetia.data.exception;

public class ResponseServerException extends Exception {
    public ResponseServerException() {
        super();
    }

    public ResponseServerException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResponseServerException(Throwable throwable) {
        super(throwable);
    }
}

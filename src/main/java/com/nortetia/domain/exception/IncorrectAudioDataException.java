/*
 * Checked exception with no own state. The four constructors delegate directly to Exception, so
 * getMessage is null unless a message or cause is supplied.
 */
package com.nortetia.domain.exception;

public class IncorrectAudioDataException extends Exception {
    public IncorrectAudioDataException() {
        super();
    }

    public IncorrectAudioDataException(String message) {
        super(message);
    }

    public IncorrectAudioDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectAudioDataException(Throwable cause) {
        super(cause);
    }
}

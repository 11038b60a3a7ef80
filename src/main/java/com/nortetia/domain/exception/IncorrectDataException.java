/*
 * Checked exception that stores nothing itself. Every constructor forwards its message and cause
 * arguments to the matching Exception constructor.
 */
package com.nortetia.domain.exception;

public class IncorrectDataException extends Exception {
    public IncorrectDataException() {
        super();
    }

    public IncorrectDataException(String message) {
        super(message);
    }

    public IncorrectDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectDataException(Throwable cause) {
        super(cause);
    }
}

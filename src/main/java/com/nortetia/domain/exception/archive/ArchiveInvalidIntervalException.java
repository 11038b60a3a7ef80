/*
 * Checked exception that adds nothing to Exception. The four constructors pass their arguments
 * through unchanged, so the no-argument form leaves both message and cause null.
 */
package com.nortetia.domain.exception.archive;

public class ArchiveInvalidIntervalException extends Exception {
    public ArchiveInvalidIntervalException() {
        super();
    }

    public ArchiveInvalidIntervalException(String message) {
        super(message);
    }

    public ArchiveInvalidIntervalException(String message, Throwable cause) {
        super(message, cause);
    }

    public ArchiveInvalidIntervalException(Throwable cause) {
        super(cause);
    }
}

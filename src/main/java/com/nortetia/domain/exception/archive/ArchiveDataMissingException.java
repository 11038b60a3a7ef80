/*
 * Checked exception with no own state. Each of its four constructors forwards its message, cause
 * or both to Exception, and the no-argument form leaves them null.
 */
package com.nortetia.domain.exception.archive;

public class ArchiveDataMissingException extends Exception {
    public ArchiveDataMissingException() {
        super();
    }

    public ArchiveDataMissingException(String message) {
        super(message);
    }

    public ArchiveDataMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ArchiveDataMissingException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception with no extra fields. Its four constructors forward a message, a cause or both
 * to Exception.
 */
package com.nortetia.domain.exception.cameras;

public class SnapshotNotFoundException extends Exception{
    public SnapshotNotFoundException() {
        super();
    }

    public SnapshotNotFoundException(String message) {
        super(message);
    }

    public SnapshotNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public SnapshotNotFoundException(Throwable cause) {
        super(cause);
    }
}

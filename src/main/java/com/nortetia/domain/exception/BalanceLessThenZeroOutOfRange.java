/*
 * Checked exception with no extra state. Each constructor hands its message, cause or both
 * straight to the Exception constructor of the same shape.
 */
package com.nortetia.domain.exception;

public class BalanceLessThenZeroOutOfRange extends Exception {
    public BalanceLessThenZeroOutOfRange() {
        super();
    }

    public BalanceLessThenZeroOutOfRange(String message) {
        super(message);
    }

    public BalanceLessThenZeroOutOfRange(String message, Throwable cause) {
        super(message, cause);
    }

    public BalanceLessThenZeroOutOfRange(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception that adds no state. Its four constructors only forward a message, a cause or
 * both to Exception, so the no-argument form leaves getMessage null.
 */
package com.nortetia.domain.exception;

public class BalanceLessThenZeroFailException extends Exception {
    public BalanceLessThenZeroFailException() {
        super();
    }

    public BalanceLessThenZeroFailException(String message) {
        super(message);
    }

    public BalanceLessThenZeroFailException(String message, Throwable cause) {
        super(message, cause);
    }

    public BalanceLessThenZeroFailException(Throwable cause) {
        super(cause);
    }
}

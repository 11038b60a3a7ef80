/*
 * Checked exception adding no state. Each of its four constructors forwards a message, a cause or
 * both to Exception unchanged.
 */
package com.nortetia.domain.exception.payments;

public class IncorrectAmountException extends Exception {
    public IncorrectAmountException() {
        super();
    }

    public IncorrectAmountException(String message) {
        super(message);
    }

    public IncorrectAmountException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectAmountException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception with no fields of its own. Its four constructors pass their message and cause
 * straight to Exception, so the no-argument form leaves both null.
 */
package com.nortetia.domain.exception.payments;

public class IncorrectDiscountIdentifierException extends Exception {
    public IncorrectDiscountIdentifierException() {
        super();
    }

    public IncorrectDiscountIdentifierException(String message) {
        super(message);
    }

    public IncorrectDiscountIdentifierException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectDiscountIdentifierException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception carrying two ints and four strings, all set only by the six-argument
 * constructor. The message and cause constructors leave the ints at 0 and the strings null, so a
 * caller reading the getters cannot tell an unset 0 from a real value.
 */
package com.nortetia.domain.exception.payments;

public class PaymentDiscountIsForbiddenException extends Exception {
    private int currentDiscount;
    private int nextDiscount;
    private String currentBeginDate;
    private String nextBeginDate;
    private String currentEndDate;
    private String nextEndDate;

    /**
     * Passes nothing to Exception, so getMessage and getCause stay null when this form is used,
     * and the six stored values are the only payload.
     */
    public PaymentDiscountIsForbiddenException(int currentDiscount, int nextDiscount, String currentBeginDate, String nextBeginDate, String currentEndDate, String nextEndDate) {
        this.currentDiscount = currentDiscount;
        this.nextDiscount = nextDiscount;
        this.currentBeginDate = currentBeginDate;
        this.nextBeginDate = nextBeginDate;
        this.currentEndDate = currentEndDate;
        this.nextEndDate = nextEndDate;
    }

    public PaymentDiscountIsForbiddenException(String message) {
        super(message);
    }

    public PaymentDiscountIsForbiddenException(String message, Throwable cause) {
        super(message, cause);
    }

    public PaymentDiscountIsForbiddenException(Throwable cause) {
        super(cause);
    }

    public int getCurrentDiscount() {
        return currentDiscount;
    }

    public int getNextDiscount() {
        return nextDiscount;
    }

    public String getCurrentBeginDate() {
        return currentBeginDate;
    }

    public String getNextBeginDate() {
        return nextBeginDate;
    }

    public String getCurrentEndDate() {
        return currentEndDate;
    }

    public String getNextEndDate() {
        return nextEndDate;
    }
}

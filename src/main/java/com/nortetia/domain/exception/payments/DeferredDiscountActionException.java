/*
 * Checked exception carrying five strings that only the five-argument constructor fills. The
 * message and cause constructors leave every string null, and the getters return the stored values
 * as they are.
 */
package com.nortetia.domain.exception.payments;

public class DeferredDiscountActionException extends Exception {
    private String currentDiscount;
    private String currentPeriod;
    private String amount;
    private String payDiscount;
    private String startNextDate;

    /**
     * Calls the no-argument Exception constructor implicitly, so getMessage and getCause stay null
     * and the five stored strings are the only payload.
     */
    public DeferredDiscountActionException(String currentDiscount, String currentPeriod, String amount, String payDiscount, String startNextDate) {
        this.currentDiscount = currentDiscount;
        this.currentPeriod = currentPeriod;
        this.amount = amount;
        this.payDiscount = payDiscount;
        this.startNextDate = startNextDate;
    }

    public DeferredDiscountActionException(String message) {
        super(message);
    }

    public DeferredDiscountActionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeferredDiscountActionException(Throwable cause) {
        super(cause);
    }

    public String getCurrentDiscount() {
        return currentDiscount;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayDiscount() {
        return payDiscount;
    }

    public String getStartNextDate() {
        return startNextDate;
    }
}

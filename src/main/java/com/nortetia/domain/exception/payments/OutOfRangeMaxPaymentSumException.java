/*
 * Checked exception whose only constructor stores one string and passes no message to Exception.
 */
package com.nortetia.domain.exception.payments;

public class OutOfRangeMaxPaymentSumException extends Exception {
    private String maxSum;

    public OutOfRangeMaxPaymentSumException(String maxSum) {
        this.maxSum = maxSum;
    }

    public String getMaxSum() {
        return this.maxSum;
    }
}

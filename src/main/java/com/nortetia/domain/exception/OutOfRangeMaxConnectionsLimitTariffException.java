/*
 * Checked exception that holds no extra data. Its four constructors mirror those of Exception and
 * pass their arguments through, so the no-argument form has a null message.
 */
package com.nortetia.domain.exception;

public class OutOfRangeMaxConnectionsLimitTariffException extends Exception {

    public OutOfRangeMaxConnectionsLimitTariffException() {
        super();
    }

    public OutOfRangeMaxConnectionsLimitTariffException(String message) {
        super(message);
    }

    public OutOfRangeMaxConnectionsLimitTariffException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutOfRangeMaxConnectionsLimitTariffException(Throwable cause) {
        super(cause);
    }

}

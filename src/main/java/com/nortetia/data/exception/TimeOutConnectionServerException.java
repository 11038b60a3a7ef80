/*
 * A checked exception offering all four Exception constructors. When only a cause is given, the
 * detail message becomes that cause's toString, or null.
 */
package com.nortetia.data.exception;

/**
 * Исключение - соединение со сервером прервано по таймауту
 */
public class TimeOutConnectionServerException extends Exception {
    public TimeOutConnectionServerException() {
        super();
    }

    public TimeOutConnectionServerException(String detailMessage) {
        super(detailMessage);
    }

    public TimeOutConnectionServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TimeOutConnectionServerException(Throwable throwable) {
        super(throwable);
    }
}

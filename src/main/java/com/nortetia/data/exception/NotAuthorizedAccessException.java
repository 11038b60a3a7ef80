package com.nortetia.data.exception;

/**
 * Исключение о том , что пользователь не авторизован для получения данного ресурса
 */
public class NotAuthorizedAccessException extends Exception {

    public NotAuthorizedAccessException() {
        super();
    }

    public NotAuthorizedAccessException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying failure as the cause for stack traces.
     */
    public NotAuthorizedAccessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Message becomes cause.toString(), or null when cause is null.
     */
    public NotAuthorizedAccessException(Throwable throwable) {
        super(throwable);
    }
}

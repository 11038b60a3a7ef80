/*
 * Checked exception that adds no fields. The four constructors forward their message and cause to
 * Exception, so the no-argument form yields a null message and cause.
 */
package com.nortetia.domain.exception;

/**
 * Ошибка доступа к файлу/контенту
 */
public class UnauthorizedAccessToContent extends Exception {
    public UnauthorizedAccessToContent() {
        super();
    }

    public UnauthorizedAccessToContent(String message) {
        super(message);
    }

    public UnauthorizedAccessToContent(String message, Throwable cause) {
        super(message, cause);
    }

    public UnauthorizedAccessToContent(Throwable cause) {
        super(cause);
    }
}

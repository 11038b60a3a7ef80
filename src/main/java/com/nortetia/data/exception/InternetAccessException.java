/*
 * A checked exception whose two constructors pass an optional detail message straight to
 * Exception.
 */
package com.nortetia.data.exception;

/**
 * Исключение отсутствия доступа в Интернет
 */
public class InternetAccessException extends Exception {
    public InternetAccessException() {
        super();
    }

    public InternetAccessException(String message) {
        super(message);
    }
}

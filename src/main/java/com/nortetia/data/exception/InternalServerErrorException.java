/*
 * A checked exception built with or without a detail message, both forwarded to Exception.
 */
package com.nortetia.data.exception;

/**
 * Исключение ошибки на сервере
 */
public class InternalServerErrorException extends Exception {
    public InternalServerErrorException() {
        super();
    }

    public InternalServerErrorException(String message) {
        super(message);
    }
}

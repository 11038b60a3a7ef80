package com.nortetia.data.exception;

/**
 * Исключение о том , что формат передаваемых данных неверен
 */
public class IncorrectRequestException extends Exception {

    /**
     * Checked exception; getMessage returns null with this constructor.
     */
    public IncorrectRequestException() {
        super();
    }

    public IncorrectRequestException(String message) {
        super(message);
    }

}

/*
 * A checked exception that carries either a detail message or none.
 */
package com.nortetia.data.exception;

public class IncorrectResponseServerException extends Exception {
    public IncorrectResponseServerException() {
        super();
    }

    public IncorrectResponseServerException(String message) {
        super(message);
    }
}

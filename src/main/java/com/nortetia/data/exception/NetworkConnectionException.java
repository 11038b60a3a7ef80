package com.nortetia.data.exception;

/**
 * Исключение - ошибка сети при соединении с сервером (IOException, кроме таймаута)
 */
public class NetworkConnectionException extends Exception {
    public NetworkConnectionException() {
        super();
    }

    public NetworkConnectionException(String message) {
        super(message);
    }
}

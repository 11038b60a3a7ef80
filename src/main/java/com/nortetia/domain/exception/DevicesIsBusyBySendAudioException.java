/*
 * Checked exception offering only a no-argument and a message constructor, so no cause can be
 * passed when it is built.
 */
package com.nortetia.domain.exception;

/**
 * Устройство занято отправкой аудио
 */
public class DevicesIsBusyBySendAudioException extends Exception {
    public DevicesIsBusyBySendAudioException() {
        super();
    }

    public DevicesIsBusyBySendAudioException(String message) {
        super(message);
    }
}

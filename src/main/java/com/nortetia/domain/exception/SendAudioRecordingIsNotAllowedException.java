/*
 * Checked exception offering only a no-argument and a message constructor, so no cause is set when
 * it is built.
 */
package com.nortetia.domain.exception;

/**
 * Отправка аудиофайла запрещена
 */
public class SendAudioRecordingIsNotAllowedException extends Exception{
    public SendAudioRecordingIsNotAllowedException() {
        super();
    }

    public SendAudioRecordingIsNotAllowedException(String message) {
        super(message);
    }
}

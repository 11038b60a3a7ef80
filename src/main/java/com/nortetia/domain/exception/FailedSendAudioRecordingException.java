package com.nortetia.domain.exception;

/**
 * Неуспешная отправка аудиозаписи
 */
public class FailedSendAudioRecordingException extends Exception{}

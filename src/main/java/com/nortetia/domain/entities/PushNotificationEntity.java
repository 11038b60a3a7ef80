package com.nortetia.domain.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Пуш-сообщение: время отправки и данные (channel, dateTime, eventCode ...)
 */
public class PushNotificationEntity {
    private long sentTime;  //время получения, мс
    private Map<String, String> data = new HashMap<>();

    public PushNotificationEntity() {
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Values may be null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}

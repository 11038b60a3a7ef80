package com.nortetia.domain.entities.archive;

/**
 * День календаря архива
 */
public class CalendarEntity {
    private String id;      //идентификатор дня, передаётся в запрос интервалов
    private String text;    //подпись ячейки
    private boolean enable; //день можно выбрать
    private boolean records; //за день есть записи

    public CalendarEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean hasRecords() {
        return records;
    }

    public void setRecords(boolean records) {
        this.records = records;
    }
}

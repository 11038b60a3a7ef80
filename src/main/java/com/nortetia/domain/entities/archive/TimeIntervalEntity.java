package com.nortetia.domain.entities.archive;

/**
 * Ячейка сетки интервалов дня: подпись (type 1) или слот записи
 */
public class TimeIntervalEntity {
    private String id;          //идентификатор интервала, null у ячеек без записи
    private int type;           //1 - подпись, иначе слот
    private String value;       //текст подписи или "true"/"false" для слота
    private int motionDetection; //вид записи: 1 - детекция движения, 3 - по нажатию

    public TimeIntervalEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMotionDetection() {
        return motionDetection;
    }

    public void setMotionDetection(int motionDetection) {
        this.motionDetection = motionDetection;
    }
}

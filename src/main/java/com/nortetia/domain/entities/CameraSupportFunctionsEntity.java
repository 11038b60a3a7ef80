/*
 * Holds three capability flags for a camera: audio support, whether the camera is an outgoing
 * audio channel, and PIR motion detection. The object is built empty, filled through its setters,
 * and read through the matching getters.
 */
package com.nortetia.domain.entities;

/**
 * Класс для хранения информация о поддержки различных функций камеры
 */

public class CameraSupportFunctionsEntity
{
    private boolean isAudio;    //Поддержка аудио
    private boolean isOutAudio;    //Камера является исходящим аудиоканалом
    private boolean isMotionDetectionPir;    //Поддержка детектирования PIR-сигнала


    /**
     * All three flags start false, so each capability counts as unsupported until its setter is
     * called with true.
     */
    public CameraSupportFunctionsEntity(){

    }

    public void setIsAudio(boolean isAudio){
        this.isAudio = isAudio;
    }

    public void setIsOutAudio(boolean isOutAudio){
        this.isOutAudio = isOutAudio;
    }

    public void setIsMotionDetectionPir(boolean isMotionDetectionPir){
        this.isMotionDetectionPir = isMotionDetectionPir;
    }

    public boolean getIsAudio(){
        return isAudio;
    }

    public boolean getIsOutAudio(){
        return isOutAudio;
    }

    public boolean getIsMotionDetectionPir(){
        return isMotionDetectionPir;
    }


    /**
     * Prints each flag on its own indented line and ends with a blank line, the same layout the
     * other entity classes use.
     */
    @Override
    public String toString(){
        String answer = "CameraSupportFunctionsEntity:\n";

        answer += " isAudio: " + isAudio + "\n";
        answer += " isOutAudio: " + isOutAudio + "\n";
        answer += " isMotionDetectionPir: " + isMotionDetectionPir + "\n";

        answer += "\n";
        return answer;
    }
}

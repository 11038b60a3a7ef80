/*
 * Describes one camera channel. The channel ID, name and model come from one of two constructors.
 * Connection, archive and public-access flags, an IP string and a time zone are filled in later
 * through setters. toString prints every field as an indented line.
 */
package com.nortetia.domain.entities;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class CameraEntity
{
    private String channelId;    //ID канала
    private String model;    //Модель камеры
    private String name;
    private boolean connect;
    private boolean isArchive;
    /**
     * Starts as UTC, and setTimeZone always assigns a new zone, so getTimeZone and toString never
     * see null.
     */
    private TimeZone timeZone = TimeZone.getTimeZone("UTC");
    private boolean publicAccess;
    private String ip;

    /**
     * Leaves name and model null, and toString prints them as null; channelId has no setter, so it
     * keeps the value given here.
     */
    public CameraEntity(String channelId){
        this.channelId = channelId;
    }
    
    public CameraEntity(String channelId, String name, String model){
        this.channelId = channelId;
        this.name = name;
        this.model = model;
    }

    public String getChannelId(){
        return channelId;
    }

    public boolean isConnect(){
        return connect;
    }

    public void setIsConnect(boolean connect){
        this.connect = connect;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }


    public boolean isArchive(){
        return isArchive;
    }

    public void setIsArchive(boolean isArchive){
        this.isArchive = isArchive;
    }


    public void setIp(String ip){
        this.ip = ip;
    }

    public String getIp(){
        return ip;
    }


    public String getModel(){
        return model;
    }

    /**
     * Установка таймзоны камеры
     * @param timeOffset - Относительно UTC
     * @param timeZoneID - идентификатор таймзоны
     */
    public void setTimeZone(int timeOffset, String timeZoneID){
        // SimpleTimeZone takes the raw offset in milliseconds and here gets no daylight-saving
        // rules, so an offset of 3 hours is passed as 10800000; the ID is only the label that
        // getID and toString return.
        timeZone = new SimpleTimeZone(timeOffset, timeZoneID);
    }

    /**
     * Получение таймзоны камеры
     */
    public TimeZone getTimeZone(){
        return timeZone;
    }

    public void setPublicAccess(boolean publicAccess){
        this.publicAccess = publicAccess;
    }

    public boolean getPublicAccess(){
        return publicAccess;
    }

    @Override
    public String toString(){
        String answer = "CameraEntity:\n";

        answer += " channelId: " + getChannelId() + "\n";
        answer += " model: " + model + "\n";
        answer += " name: " + name + "\n";
        answer += " isConnect: " + isConnect() + "\n";
        answer += " isArchive: " + isArchive() + "\n";
        answer += " timeZone: " + timeZone.getID() + "\n";
        answer += " publicAccess: " + getPublicAccess() + "\n";
        answer += " ip: " + ip + "\n";

        answer += "\n";
        return answer;
    }
}

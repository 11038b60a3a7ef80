/*
 * Holds one channel ID string, which stays null until setChannelId is called.
 */
package com.nortetia.domain.entities;

public class PersonalEntity {

    private String channelId = null;  //ID канала по умолчанию

    public void setChannelId(String channelId){
        this.channelId = channelId;
    }

    public String getChannelId(){
        return channelId;
    }
}

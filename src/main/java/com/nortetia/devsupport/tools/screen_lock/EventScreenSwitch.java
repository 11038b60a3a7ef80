/*
 * Event object that carries one on/off flag, set by the constructor and only read afterwards.
 */
package com.nortetia.devsupport.tools.screen_lock;

public class EventScreenSwitch {

    private boolean isOn;

    public EventScreenSwitch(boolean isOn){
        this.isOn = isOn;
    }

    public boolean isOn(){
        return isOn;
    }
}

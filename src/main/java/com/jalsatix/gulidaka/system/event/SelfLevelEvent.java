/*
 * Wraps one message string, given at construction, which may be null.
 */
package com.jalsatix.gulidaka.system.event;

public class SelfLevelEvent {

    String msg;

    public SelfLevelEvent(String msg){
        this.msg = msg;
    }

    public String getMsg(){
        return msg;
    }
}

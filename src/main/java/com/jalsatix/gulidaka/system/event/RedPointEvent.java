/*
 * Wraps one message string; the constructor always replaces the empty default.
 */
package com.jalsatix.gulidaka.system.event;

public class RedPointEvent {

    String msg = "";

    public RedPointEvent(String msg){
        this.msg = msg;
    }

    public String getMsg(){
        return msg;
    }
}

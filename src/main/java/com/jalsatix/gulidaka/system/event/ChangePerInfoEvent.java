/*
 * Pairs an int type with a message string, set in the constructor and only read afterwards.
 */
package com.jalsatix.gulidaka.system.event;

public class ChangePerInfoEvent {
    private String mMsg;
    private int mType;

    public ChangePerInfoEvent(int type, String msg){
        this.mMsg = msg;
        this.mType = type;
    }

    public int getType(){
        return mType;
    }

    public String getMsg(){
        return mMsg;
    }
}

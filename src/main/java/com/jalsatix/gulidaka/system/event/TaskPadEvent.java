package com.jalsatix.gulidaka.system.event;

/**
 * Updates for the task pad. Types: 0 new head path, 1 new cover path, 2 new name,
 * 3 re-check new results.
 */
public class TaskPadEvent {

    String msg;
    int type;

    public TaskPadEvent(String msg, int type){
        this.msg = msg;
        this.type = type;
    }

    public String getMsg(){
        return msg;
    }

    public int getType(){
        return type;
    }
}

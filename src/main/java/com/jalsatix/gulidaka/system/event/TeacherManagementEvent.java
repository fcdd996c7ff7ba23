package com.jalsatix.gulidaka.system.event;

/**
 * Type 1: a teacher was removed; msg is the row index in the teacher list as text ("-1" = unknown).
 */
public class TeacherManagementEvent {

    int type;
    /**
     * A row index stored as text. Parse it before use and treat "-1" as no row.
     */
    String msg;

    public TeacherManagementEvent(int type, String msg){
        this.type = type;
        this.msg = msg;
    }

    public int getType(){
        return type;
    }

    public String getMsg(){
        return msg;
    }
}

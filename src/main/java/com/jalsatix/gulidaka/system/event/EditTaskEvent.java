package com.jalsatix.gulidaka.system.event;

/**
 * Sent back to the task editor by its pickers. Types: "0" difficulty, "1" selected student ids
 * (each followed by ';'), "2" selected names joined by ',', "3" default logo name with its image id.
 */
public class EditTaskEvent {

    String type;
    String msg;
    /**
     * Set only by the three-argument constructor, used for type "3". Events built with two
     * arguments report 0.
     */
    int logo_id;

    public EditTaskEvent(String type, String msg){
        this.type = type;
        this.msg = msg;
    }

    public EditTaskEvent(String type, String msg, int logo_id){
        this.type = type;
        this.msg = msg;
        this.logo_id = logo_id;
    }

    public String getType(){
        return type;
    }

    public String getMsg(){
        return msg;
    }

    public int getLogo_id(){
        return logo_id;
    }
}

/*
 * Carries no data, so its class alone tells receivers what happened.
 */
package com.jalsatix.gulidaka.system.event;

public class TaskDetailFinishEvent {

    public TaskDetailFinishEvent(){
        //Empty Constructor
    }
}

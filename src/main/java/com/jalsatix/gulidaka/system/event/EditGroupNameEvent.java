/*
 * Carries no data, so its class alone tells receivers what happened.
 */
package com.jalsatix.gulidaka.system.event;

public class EditGroupNameEvent {

    public EditGroupNameEvent(){
        //Empty Constructor
    }
}

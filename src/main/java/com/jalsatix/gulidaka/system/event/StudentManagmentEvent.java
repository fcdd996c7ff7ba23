/*
 * Carries one int type code; the only constructor always replaces the zero default.
 */
package com.jalsatix.gulidaka.system.event;

public class StudentManagmentEvent {

    int type = 0;

    public int getType() {
        return type;
    }

    public StudentManagmentEvent(int type){
        this.type = type;
    }
}

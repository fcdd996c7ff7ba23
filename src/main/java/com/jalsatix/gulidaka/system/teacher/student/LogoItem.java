/*
 * Plain value object for a logo choice: a numeric id, a name, a description and a selected flag.
 * It can be built empty and filled with setters, or filled in one step by the four-argument
 * constructor.
 */
package com.jalsatix.gulidaka.system.teacher.student;

public class LogoItem {
    private int logo_id;
    private String logo_name;
    private String logo_description;
    /**
     * Selection state lives on the item itself, so any list holding these items also carries which
     * ones are chosen.
     */
    private boolean selected;

    public LogoItem(){
    }

    public LogoItem(int logo_id, String logo_name, String logo_description, boolean selected){
        this.logo_id = logo_id;
        this.logo_name = logo_name;
        this.logo_description = logo_description;
        this.selected = selected;
    }

    public String getLogo_description() {
        return logo_description;
    }

    public void setLogo_description(String logo_description) {
        this.logo_description = logo_description;
    }

    public int getLogo_id() {

        return logo_id;
    }

    public void setLogo_id(int logo_id) {
        this.logo_id = logo_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLogo_name() {
        return logo_name;
    }

    public void setLogo_name(String logo_name) {
        this.logo_name = logo_name;
    }
}

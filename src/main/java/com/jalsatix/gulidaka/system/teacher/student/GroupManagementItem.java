/*
 * Holds one group row for the group list: an id, a display name and a member count, all kept as
 * strings exactly as set, with no checks on their content.
 */
package com.jalsatix.gulidaka.system.teacher.student;

public class GroupManagementItem {
    private String group_id;
    private String group_name;
    /**
     * Kept as a String so the adapter can hand it straight to setText as text.
     */
    private String num_of_group;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getNum_of_group() {
        return num_of_group;
    }

    public void setNum_of_group(String num_of_group) {
        this.num_of_group = num_of_group;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}

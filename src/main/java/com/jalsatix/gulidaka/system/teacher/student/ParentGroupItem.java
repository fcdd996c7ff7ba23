/*
 * Plain data holder for one student group: its id, name and member count, all kept as Strings with
 * no validation.
 */
package com.jalsatix.gulidaka.system.teacher.student;

/**
 * One student group.
 */
public class ParentGroupItem {
    private String group_id;
    private String group_name;
    /**
     * The count is text, so it must be parsed before any arithmetic.
     */
    private String num_group;//组内人数

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getNum_group() {
        return num_group;
    }

    public void setNum_group(String num_group) {
        this.num_group = num_group;
    }
}

/*
 * Plain holder for one teacher row, shared by the search result and the student's own list. The
 * int type marks which kind of row it is, and it defaults to 0, the search-only kind, when never
 * set. The string fields stay null until their setters are called.
 */
package com.jalsatix.gulidaka.system.student.me;

/**
 * One teacher row of the search result or of the student's teacher list.
 */
public class TeacherListItem {
    private int type;//0 搜索到但还不是我的老师, 1 已是我的老师
    private String id;
    private String name;
    private String head_url;
    private String gender;
    private String signature;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}

/*
 * Plain holder for one teacher application row, filled through setters with no checks. status is
 * an int code from 0 to 3 as noted on the field. It defaults to 0, meaning still applying, when it
 * is never set, while the strings stay null.
 */
package com.jalsatix.gulidaka.system.student.me;

/**
 * One of the student's applications to a teacher.
 */
public class NewTeacherListItem {
    private String id;//老师id
    private String name;
    private String head_url;
    private String info;//申请留言
    private int status;//0 正在申请, 1 已添加, 2 已删除, 3 还未同意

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

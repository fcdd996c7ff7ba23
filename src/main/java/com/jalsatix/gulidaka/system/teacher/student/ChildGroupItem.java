/*
 * Plain data holder for one student row: id, head image url, name, signature and an application
 * status, all kept as Strings and read or written through getters and setters with no checks.
 */
package com.jalsatix.gulidaka.system.teacher.student;

/**
 * One student, in a group or as an applicant.
 */
public class ChildGroupItem {
    private String student_id;
    private String student_head_url;
    private String name;
    private String signature;
    /**
     * The status is text, so tests must use equals with "0", "1" or "2"; a null status matches
     * none of them.
     */
    private String status;//申请状态: "0" 待处理, "1" 已添加, "2" 已删除

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_head_url() {
        return student_head_url;
    }

    public void setStudent_head_url(String student_head_url) {
        this.student_head_url = student_head_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

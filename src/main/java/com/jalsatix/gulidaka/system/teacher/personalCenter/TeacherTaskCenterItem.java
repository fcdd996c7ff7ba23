/*
 * Holds one task row as strings copied from the server JSON, plus an int type tag whose constants
 * mark which kind of row it is.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

public class TeacherTaskCenterItem {

    /**
     * The task center sets "-1" here for rows that do not belong to a single student.
     */
    private String student_id;
    private String task_logo_url;
    private String task_title;
    private String task_content;
    private String task_id;
    private String level;
    private String total_num;
    /**
     * Read and written only through getStatus and setStatus; the value is kept as the server's
     * string.
     */
    private String Status;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTask_logo_url() {
        return task_logo_url;
    }

    public void setTask_logo_url(String task_logo_url) {
        this.task_logo_url = task_logo_url;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    /**
     * Defaults to 0, which equals TYPE_TASK_CENTER, so an item whose type was never set reads as a
     * task-center row.
     */
    private int type;
    public final static int TYPE_TASK_CENTER = 0;
    /**
     * Value 1 marks a row of the other kind; the task center's own loading only ever sets
     * TYPE_TASK_CENTER.
     */
    public final static int TYPE_VIEW_TASK = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }
}

/*
 * Plain holder for one task's details, filled through setters with no validation. Every field is a
 * string, including the level, the dates and the status codes, so callers compare them as text.
 */
package com.jalsatix.gulidaka.system.student.me;

/**
 * The student's view of one task.
 */
public class TaskDetailItem {
    private String teacher_id;
    private String teacher_name;
    private String task_logo_url;
    private String task_name;
    private String task_level;
    private String start_date;
    private String end_date;
    private String task_content;
    /**
     * Set separately from task_level: task_level is the teacher's rating, self_level is the
     * student's own.
     */
    private String self_level;//"0" 未自评, "1" 易, "2" 难
    private String status;

    /**
     * teacher_id can be set but has no getter here, so it cannot be read from outside this class.
     */
    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTask_logo_url() {
        return task_logo_url;
    }

    public void setTask_logo_url(String task_logo_url) {
        this.task_logo_url = task_logo_url;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_level() {
        return task_level;
    }

    public void setTask_level(String task_level) {
        this.task_level = task_level;
    }

    /**
     * Dates are stored as received and are neither parsed nor checked against end_date.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

    public String getSelf_level() {
        return self_level;
    }

    public void setSelf_level(String self_level) {
        this.self_level = self_level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

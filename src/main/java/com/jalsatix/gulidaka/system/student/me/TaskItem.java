/*
 * Plain holder for one student-side task row, filled through setters with no field checked or
 * converted. The same status text means different things depending on which list filled the item,
 * so a reader must know where the item came from before it interprets that field.
 */
package com.jalsatix.gulidaka.system.student.me;

/**
 * One task row on the student side. status on today's list: "0" done, "1" published;
 * in the task centre: "0" not started, "1" running, "2" ended.
 */
public class TaskItem {
    private String teacher_id;
    private String teacher_name;
    private String task_logo_url;
    private String task_id;
    private String task_title;
    private String task_content;
    /**
     * Text codes compared as strings; an unset value stays null rather than either code.
     */
    private String complexity;//"1" 易, "2" 难
    private String finish;//今日练习分钟数, "0" 未完成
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

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

    public String getComplexity() {
        return complexity;
    }

    public void setComplexity(String complexity) {
        this.complexity = complexity;
    }

    /**
     * Minutes are returned as text. An unfinished day is the string "0", so test it with
     * "0".equals(...) or parse it first.
     */
    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Plain holder for one task row, filled field by field from one entry of the server's "taskInf"
 * array and read by the list adapter, with no checks on any value.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

public class StudentTask {

    private String task_logo_url;//任务logo
    private String task_title; //标题
    private String task_content; //内容
    /**
     * The adapter shows total_num minus finish_num as the unfinished count, and nothing here keeps
     * finish_num within total_num.
     */
    private int total_num; //总人数
    private int finish_num; //已完成的人数
    /**
     * Kept as the server's string; "1" and "2" are the values the adapter maps to icons.
     */
    private String task_level; //难度
    private String task_id;//任务id

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_level() {
        return task_level;
    }

    public void setTask_level(String task_level) {
        this.task_level = task_level;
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

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getFinish_num() {
        return finish_num;
    }

    public void setFinish_num(int finish_num) {
        this.finish_num = finish_num;
    }
}

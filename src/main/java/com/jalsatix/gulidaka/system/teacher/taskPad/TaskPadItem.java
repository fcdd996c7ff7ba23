/*
 * Holds one task-result row, which TaskPadFragment.getData fills from a resInf entry; the class
 * has plain getters and setters and no logic of its own. TaskPadFragment's event handler later
 * rewrites the teacher score and comment in place.
 */
package com.jalsatix.gulidaka.system.teacher.taskPad;

public class TaskPadItem {

    /**
     * Holds a relative path taken from the head_logo key.
     */
    private String head_url;
    private String student_name;
    private String student_id;
    private String task_result_id;
    private String task_id;


    private String task_logo;
    private String task_name;
    private String practice_time;
    /**
     * Filled from the comments key of the response.
     */
    private String task_result_content;
    /**
     * publish_time serves as the paging cursor in TaskPadFragment. It must keep the "yyyy-MM-dd
     * kk-mm-ss" layout and be at least 19 characters long.
     */
    private String publish_time;
    /**
     * Filled from the finish_photo key.
     */
    private String finish_photo_url;


    /**
     * Both start from tch_score and tch_comment. A TaskPadUpdateEvent always replaces the score,
     * but replaces the comment only when it isn't "nothing".
     */
    private int teacher_score;
    private String teacher_comment;
    private int self_score;//打分
    /**
     * True when the row was fetched under identity "1"; the value is set on each item from the
     * request that loaded it.
     */
    private boolean isTeacher;

    /**
     * Kept as the strings the server sent, with no parsing done here.
     */
    private String praise_count;
    private String praise_status;


    /**
     * Defaults to 0, and the fragment's parsing never sets it.
     */
    private double line = 0;

    /**
     * Every field starts as null, 0 or false until the setters run.
     */
    public TaskPadItem(){

    }

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }
    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getTask_result_id() {
        return task_result_id;
    }

    public void setTask_result_id(String task_result_id) {
        this.task_result_id = task_result_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_logo() {
        return task_logo;
    }

    public void setTask_logo(String task_logo) {
        this.task_logo = task_logo;
    }

    public int getSelf_score() {
        return self_score;
    }

    public void setSelf_score(int self_score) {
        this.self_score = self_score;
    }

    public String getFinish_photo_url() {
        return finish_photo_url;
    }

    public void setFinish_photo_url(String finish_photo_url) {
        this.finish_photo_url = finish_photo_url;
    }

    public String getPractice_time() {
        return practice_time;
    }

    public void setPractice_time(String practice_time) {
        this.practice_time = practice_time;
    }

    public String getTask_result_content() {
        return task_result_content;
    }

    public void setTask_result_content(String task_result_content) {
        this.task_result_content = task_result_content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public String getPraise_status() {
        return praise_status;
    }

    public void setPraise_status(String praise_status) {
        this.praise_status = praise_status;
    }

    public int getTeacher_score() {
        return teacher_score;
    }

    public void setTeacher_score(int score) {
        this.teacher_score = score;
    }

    public String getTeacher_comment() {
        return teacher_comment;
    }

    public void setTeacher_comment(String teacher_comment) {
        this.teacher_comment = teacher_comment;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }
}

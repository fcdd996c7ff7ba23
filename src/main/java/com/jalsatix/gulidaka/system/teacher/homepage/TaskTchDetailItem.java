/*
 * Holds a task as the teacher sees it, including the ids and names of the students it is assigned
 * to, and is passed whole between screens. Fields are filled through setters with no checks, and
 * the student lists are kept as the very objects handed in. toString prints every field, lists
 * included, for logging.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's view of a task; it travels between screens as a Serializable extra.
 */
public class TaskTchDetailItem implements Serializable {
    /**
     * An explicit id keeps the serialized form's identity fixed while the class's fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared as ArrayList, which is Serializable, so the whole item can be written into an
     * intent extra; the getters expose the lists only as List.
     */
    private ArrayList<String> studentIdList;
    /**
     * Nothing in this class keeps the id list and the name list the same length or in the same
     * order.
     */
    private ArrayList<String> studentNameList;
    private String task_logo_url;
    private String task_title;
    private String task_content;
    private String task_level;
    private String task_status;//"0"/"1" 可修改, "2"/"3" 不可修改
    private String start_date;
    private String end_date;
    private String task_id;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller change this item.
     */
    public List<String> getStudentIdList() {
        return studentIdList;
    }

    /**
     * Keeps the caller's list without copying, so later changes to that list show up here.
     */
    public void setStudentIdList(ArrayList<String> studentIdList) {
        this.studentIdList = studentIdList;
    }

    public List<String> getStudentNameList() {
        return studentNameList;
    }

    public void setStudentNameList(ArrayList<String> studentNameList) {
        this.studentNameList = studentNameList;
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

    public String getTask_content() {
        return task_content;
    }

    public void setTask_content(String task_content) {
        this.task_content = task_content;
    }

    public String getTask_level() {
        return task_level;
    }

    public void setTask_level(String task_level) {
        this.task_level = task_level;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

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

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    /**
     * The lists print through ArrayList.toString, for example [a, b], and an unset list prints as
     * null.
     */
    @Override
    public String toString() {
        return "TaskTchDetailItem{" +
                "studentIdList=" + studentIdList +
                ", studentNameList=" + studentNameList +
                ", task_logo_url='" + task_logo_url + '\'' +
                ", task_title='" + task_title + '\'' +
                ", task_content='" + task_content + '\'' +
                ", task_level='" + task_level + '\'' +
                ", task_status='" + task_status + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", task_id='" + task_id + '\'' +
                '}';
    }
}

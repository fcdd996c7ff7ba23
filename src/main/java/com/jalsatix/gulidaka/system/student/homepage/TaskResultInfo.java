/*
 * Holds one daily result record for the student, as plain getters and setters with no checks or
 * conversion. score and practice_time default to 0 and the strings to null until they are set.
 * toString lists every field for logging.
 */
package com.jalsatix.gulidaka.system.student.homepage;

/**
 * The student's record of one task for today (checkTaskResultInf).
 */
public class TaskResultInfo {
    private String task_result_id;//打卡记录id
    private String task_title;
    private String teacher_name;
    private String start_date;
    private String end_date;
    /**
     * For example, a score of 7 is three and a half stars, and 10 is five full stars.
     */
    private int score;//自评分，半星为单位 0-10
    /**
     * Whole minutes; 0 is also what an unset value reads as.
     */
    private int practice_time;//练习分钟数
    /**
     * Kept as text, so compare it with "1".equals(...) rather than as a number.
     */
    private String status;//"1" 已发布

    public String getTask_result_id() {
        return task_result_id;
    }

    public void setTask_result_id(String task_result_id) {
        this.task_result_id = task_result_id;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPractice_time() {
        return practice_time;
    }

    public void setPractice_time(int practice_time) {
        this.practice_time = practice_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Strings are wrapped in quotes and ints are not, so an unset string prints as 'null' inside
     * quotes.
     */
    @Override
    public String toString() {
        return "TaskResultInfo{" +
                "task_result_id='" + task_result_id + '\'' +
                ", task_title='" + task_title + '\'' +
                ", teacher_name='" + teacher_name + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", score=" + score +
                ", practice_time=" + practice_time +
                ", status='" + status + '\'' +
                '}';
    }
}

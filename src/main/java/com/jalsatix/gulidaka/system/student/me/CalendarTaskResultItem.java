/*
 * Holds one day's check-in result for a task: a date string, record id, minutes, self and teacher
 * scores, comments and rank. CalendarTaskAchievementActivity fills it field by field from the
 * server JSON, keys it by the parsed finish_date, and writes it to the report.
 */
package com.jalsatix.gulidaka.system.student.me;

//用于存储用户一天的打卡总结

public class CalendarTaskResultItem {
    /**
     * Parsed with the "yyyy-MM-dd" pattern into the calendar key.
     */
    private String finish_date;//任务完成日期
    private String task_res_id;//打卡id，唯一标识
    /**
     * Can be negative; only values of zero or more, or any positive minutes, count the day toward
     * the average.
     */
    private int self_score;
    private int total_minutes;//打卡完成分钟数
    private int teacher_score;
    private String teacher_comment;
    private String student_comments;

    /**
     * Filled from "clock_rank" and written as the last report column.
     */
    private int rank;

    public int getTotal_minutes() {
        return total_minutes;
    }

    public void setTotal_minutes(int total_minutes) {
        this.total_minutes = total_minutes;
    }

    public int getSelf_score() {
        return self_score;
    }

    public void setSelf_score(int self_score) {
        this.self_score = self_score;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public String getTask_res_id() {
        return task_res_id;
    }

    public void setTask_res_id(String task_res_id) {
        this.task_res_id = task_res_id;
    }

    public int getTeacher_score() {
        return teacher_score;
    }

    public void setTeacher_score(int teacher_score) {
        this.teacher_score = teacher_score;
    }

    public String getTeacher_comment() {
        return teacher_comment;
    }

    public void setTeacher_comment(String teacher_comment) {
        this.teacher_comment = teacher_comment;
    }

    public String getStudent_comments() {
        return student_comments;
    }

    public void setStudent_comments(String student_comments) {
        this.student_comments = student_comments;
    }


    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Used when exportData and finalResultMap are written to the debug log.
     */
    @Override
    public String toString() {
        return "CalendarTaskResultItem{" +
                "finish_date='" + finish_date + '\'' +
                ", task_res_id='" + task_res_id + '\'' +
                ", self_score=" + self_score +
                ", total_minutes=" + total_minutes +
                ", teacher_score=" + teacher_score +
                ", teacher_comment='" + teacher_comment + '\'' +
                ", student_comments='" + student_comments + '\'' +
                ", rank=" + rank +
                '}';
    }

}

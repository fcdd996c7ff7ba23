/*
 * Holds one student's progress on a task as parsed by TodayCompletionActivity, with times, level
 * and score kept as strings and day counts and rank kept as ints. It also carries the source type
 * and task title that the activity copies into every item. It is a plain bean whose toString is
 * used for debug logging.
 */
package com.jalsatix.gulidaka.system.teacher.homepage;

public class TodayCompletionItem {
    /**
     * These values match the "type" intent extra read by TodayCompletionActivity. The adapter uses
     * them to decide whether the today-time and score columns are shown.
     */
    public static final int TYPE_FROM_CENTER = 0;
    public static final int TYP_FROM_HOMEPAGE = 1;
    private int duration_day;
    private int type; // 来源页面类型

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSelf_score() {
        return self_score;
    }

    public void setSelf_score(String self_score) {
        this.self_score = self_score;
    }

    public String getStudent_head_url() {
        return student_head_url;
    }

    public void setStudent_head_url(String student_head_url) {
        this.student_head_url = student_head_url;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getSelf_complexity() {
        return self_complexity;
    }

    public void setSelf_complexity(String self_complexity) {
        this.self_complexity = self_complexity;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getSum_time() {
        return sum_time;
    }

    public void setSum_time(String sum_time) {
        this.sum_time = sum_time;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getToday_time() {
        return today_time;
    }

    public void setToday_time(String today_time) {
        this.today_time = today_time;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    private String task_id;
    private String student_id;
    private String student_head_url;
    private String student_name;
    /**
     * The adapter shows "1" as 易, "2" as 难 and any other value as 未评级.
     */
    private String self_complexity;
    /**
     * A count of whole minutes held as a string, which the adapter parses with Integer.parseInt. A
     * null value is shown as "0h 0m".
     */
    private String sum_time;
    private String today_time;
    /**
     * A numeric string that the adapter halves for display, so "7" is shown as 3.5.
     */
    private String self_score;
    private String task_title;

    public int getDuration_day() {
        return duration_day;
    }

    public void setDuration_day(int duration_day) {
        this.duration_day = duration_day;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotal_day() {
        return total_day;
    }

    public void setTotal_day(int total_day) {
        this.total_day = total_day;
    }

    private int total_day;
    /**
     * Taken from the "clock_rank" field of the response.
     */
    private int rank;

    @Override
    public String toString() {
        return "TodayCompletionItem{" +
                "duration_day=" + duration_day +
                ", type=" + type +
                ", task_id='" + task_id + '\'' +
                ", student_id='" + student_id + '\'' +
                ", student_head_url='" + student_head_url + '\'' +
                ", student_name='" + student_name + '\'' +
                ", self_complexity='" + self_complexity + '\'' +
                ", sum_time='" + sum_time + '\'' +
                ", today_time='" + today_time + '\'' +
                ", self_score='" + self_score + '\'' +
                ", task_title='" + task_title + '\'' +
                ", total_day=" + total_day +
                ", rank=" + rank +
                '}';
    }
}

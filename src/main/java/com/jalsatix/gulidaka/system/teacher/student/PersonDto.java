/*
 * Data holder for one picker row: the student's id, name, head image url, pinyin initials, user
 * type, sort letter and a selected flag.
 */
package com.jalsatix.gulidaka.system.teacher.student;

/**
 * One row of the student picker.
 */
public class PersonDto {
    private String head_url;
    private String studentId;
    /**
     * A boolean field defaults to false, so every new row starts unselected until setSelect(true).
     */
    private boolean select;
    private String name;
    private String suoxie;//拼音首字母缩写
    private String utype;//"1" 老师
    /**
     * PinyinComparator calls equals on this value, so it must be set before the list is sorted or
     * sorting throws.
     */
    private String sortLetters;//排序字母: ☆, A-Z, #

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuoxie() {
        return suoxie;
    }

    public void setSuoxie(String suoxie) {
        this.suoxie = suoxie;
    }

    /**
     * utype has a getter but no setter in this class, so it stays null unless it is filled by
     * means other than these setters.
     */
    public String getUtype() {
        return utype;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

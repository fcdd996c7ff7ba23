/*
 * Plain holder for a teacher's profile, with one getter and setter per field and no logic. Every
 * field is a string, gender and birthday included, so nothing is parsed or validated here. A field
 * may be a Java null if never set, or the text "null" as sent, so callers need to check both.
 */
package com.jalsatix.gulidaka.system.student.me;

/**
 * A teacher's profile; the text "null" means a field is not set.
 */
public class TeacherInfo {
    private String name;
    private String head_url;
    private String gender;
    /**
     * Stored as received text, not as a date.
     */
    private String birthday;
    private String signature;
    private String info;
    private String phone;
    /**
     * A url string, used as given, like head_url.
     */
    private String background_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }
}

// Stand-in for Umeng feedback (com.umeng.fb.model.UserInfo): who is giving feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;
    private Map<String, String> remark;
    private int ageGroup;
    private String gender;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getRemark() {
        return remark;
    }

    public void setRemark(Map<String, String> remark) {
        this.remark = remark;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}

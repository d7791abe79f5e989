/*
 * Member profile held entirely as strings, including numeric values such as age and weight.
 * memberId and memberMobile have only getters, while name, gender, age, weight and portrait can
 * also be changed through setters.
 */
package com.bm.ym.bean;

/**
 * 会员信息，登录、个人信息接口返回，并缓存在 AppUserInfo。
 */
public class UserInfoBean extends BaseBean {
    private String memberId;
    private String memberMobile;//手机号
    private String memberName;//姓名
    private String memberGender;//性别 0女 1男
    private String memberAge;//年龄
    /**
     * Stored as a string, so callers must parse it before doing any arithmetic.
     */
    private String memberWeight;//体重
    private String memberPortrait;//头像

    public String getMemberId() {
        return memberId;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberGender() {
        return memberGender;
    }

    public void setMemberGender(String memberGender) {
        this.memberGender = memberGender;
    }

    public String getMemberAge() {
        return memberAge;
    }

    public void setMemberAge(String memberAge) {
        this.memberAge = memberAge;
    }

    public String getMemberWeight() {
        return memberWeight;
    }

    public void setMemberWeight(String memberWeight) {
        this.memberWeight = memberWeight;
    }

    public String getMemberPortrait() {
        return memberPortrait;
    }

    public void setMemberPortrait(String memberPortrait) {
        this.memberPortrait = memberPortrait;
    }
}

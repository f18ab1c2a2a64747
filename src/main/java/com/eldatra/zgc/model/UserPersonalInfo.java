/*
 * Carries an individual's certification record: name, ID number, the front and back ID-card images
 * each as a stored path and a full address, and a review status. It has only accessors and checks
 * nothing, so any field may be null. The tests fill in just the name and ID number before
 * submitting, then read the review status back from the server.
 */
package com.eldatra.zgc.model;

/**
 * 个人认证信息
 */
public class UserPersonalInfo extends BaseEntity {

    /**
     * 姓名
     */
    private String name;

    /**
     * 身份证号
     */
    private String idNo;

    /**
     * 身份证正面
     */
    private String frontIdCardImg;

    /**
     * 身份证反面
     */
    private String backIdcardImg;

    /**
     * 身份证正面完整地址
     */
    private String fullFrontIdCardImg;

    /**
     * 身份证反面完整地址
     */
    private String fullBackIdCardImg;

    /**
     * 审核状态
     */
    private CheckStatus checkStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getFrontIdCardImg() {
        return frontIdCardImg;
    }

    public void setFrontIdCardImg(String frontIdCardImg) {
        this.frontIdCardImg = frontIdCardImg;
    }

    /**
     * The back-image path accessors are spelled backIdcardImg, unlike fullBackIdCardImg, and
     * callers must use them exactly as spelled.
     */
    public String getBackIdcardImg() {
        return backIdcardImg;
    }

    public void setBackIdcardImg(String backIdcardImg) {
        this.backIdcardImg = backIdcardImg;
    }

    public String getFullFrontIdCardImg() {
        return fullFrontIdCardImg;
    }

    public void setFullFrontIdCardImg(String fullFrontIdCardImg) {
        this.fullFrontIdCardImg = fullFrontIdCardImg;
    }

    public String getFullBackIdCardImg() {
        return fullBackIdCardImg;
    }

    public void setFullBackIdCardImg(String fullBackIdCardImg) {
        this.fullBackIdCardImg = fullBackIdCardImg;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}

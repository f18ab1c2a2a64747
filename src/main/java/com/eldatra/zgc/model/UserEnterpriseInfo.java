/*
 * Carries a company's certification record: name, registration date, registered capital, license
 * number, legal representative and that person's ID number, the license image as both a stored
 * path and a full address, and a review status. It adds only plain accessors to BaseEntity and
 * checks nothing, so any field may be null and the two image fields can disagree.
 */
package com.eldatra.zgc.model;

import java.util.Date;

/**
 * 企业认证信息
 */
public class UserEnterpriseInfo extends BaseEntity {

    /**
     * 企业名称
     */
    private String name;

    /**
     * 注册日期
     */
    private Date registeredDate;

    /**
     * 注册资金
     */
    private Integer registeredFund;

    /**
     * 营业执照号
     */
    private String businessLicenseNo;

    /**
     * 法人
     */
    private String legalPerson;

    /**
     * 法人身份证号
     */
    private String legalPersonIdNo;

    /**
     * 营业执照
     */
    private String businessLicenseImg;

    /**
     * 营业执照完整地址
     */
    private String fullBusinessLicenseImg;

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

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
     */
    public Date getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(Date registeredDate) {
        this.registeredDate = registeredDate;
    }

    /**
     * Null when unset, and unboxing it into an int then throws a NullPointerException.
     */
    public Integer getRegisteredFund() {
        return registeredFund;
    }

    public void setRegisteredFund(Integer registeredFund) {
        this.registeredFund = registeredFund;
    }

    public String getBusinessLicenseNo() {
        return businessLicenseNo;
    }

    public void setBusinessLicenseNo(String businessLicenseNo) {
        this.businessLicenseNo = businessLicenseNo;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getLegalPersonIdNo() {
        return legalPersonIdNo;
    }

    public void setLegalPersonIdNo(String legalPersonIdNo) {
        this.legalPersonIdNo = legalPersonIdNo;
    }

    public String getBusinessLicenseImg() {
        return businessLicenseImg;
    }

    public void setBusinessLicenseImg(String businessLicenseImg) {
        this.businessLicenseImg = businessLicenseImg;
    }

    public String getFullBusinessLicenseImg() {
        return fullBusinessLicenseImg;
    }

    /**
     * Setting either image field leaves the other unchanged, so callers must keep the path and the
     * full address in step.
     */
    public void setFullBusinessLicenseImg(String fullBusinessLicenseImg) {
        this.fullBusinessLicenseImg = fullBusinessLicenseImg;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}

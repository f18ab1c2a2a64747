/*
 * A user account that Gson fills from replies through RESULT_TYPE_TOKEN. RegisterActivity builds
 * one holding only a mobile and an MD5 password before sending it to the server.
 * MyApplication.currentUser holds the logged-in user, and location updates go to the server only
 * while it is set. The two nested enums give the user kind and the certification kind, and the
 * remaining fields are plain getters and setters. Equality by id and Serializable come from
 * BaseEntity.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pers.ksy.common.android.model.Result;

/**
 * 用户
 */
public class User extends BaseEntity {

    /**
     * Token for parsing a Result holding one User.
     */
    public static final TypeToken<Result<User>> RESULT_TYPE_TOKEN = new TypeToken<Result<User>>() {};

    /**
     * 用户类型
     */
    public enum Type {

        /** 工程用户 */
        PROJECT,

        /** 机械用户 */
        MACHINE,
    }

    /**
     * 认证类型
     */
    public enum CertificationType {

        /** 个人 */
        INDIVIDUAL,

        /** 企业 */
        ENTERPRISE,
    }

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 密码
     */
    private String password;

    /**
     * 姓名
     */
    private String name;

    /**
     * 登录令牌
     */
    private String token;

    /**
     * 用户类型，未认证时为null
     */
    private Type type;

    /**
     * 认证类型
     */
    private CertificationType certificationType;

    /**
     * 审核状态
     */
    private CheckStatus checkStatus;

    /**
     * 个人认证信息
     */
    private UserPersonalInfo userPersonalInfo;

    /**
     * 企业认证信息
     */
    private UserEnterpriseInfo userEnterpriseInfo;

    /**
     * 名下工程机械
     */
    private List<Machine> machines;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * On the register path this is the MD5 digest set by RegisterActivity, never the typed
     * password.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A null value is normal, not an error, so a switch on getType() needs a null check first or
     * it throws.
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public CertificationType getCertificationType() {
        return certificationType;
    }

    public void setCertificationType(CertificationType certificationType) {
        this.certificationType = certificationType;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public UserPersonalInfo getUserPersonalInfo() {
        return userPersonalInfo;
    }

    public void setUserPersonalInfo(UserPersonalInfo userPersonalInfo) {
        this.userPersonalInfo = userPersonalInfo;
    }

    public UserEnterpriseInfo getUserEnterpriseInfo() {
        return userEnterpriseInfo;
    }

    public void setUserEnterpriseInfo(UserEnterpriseInfo userEnterpriseInfo) {
        this.userEnterpriseInfo = userEnterpriseInfo;
    }

    /**
     * The machine list stays null when the reply carried none, so check before iterating.
     */
    public List<Machine> getMachines() {
        return machines;
    }

    public void setMachines(List<Machine> machines) {
        this.machines = machines;
    }
}

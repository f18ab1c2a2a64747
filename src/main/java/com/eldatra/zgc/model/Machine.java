/*
 * Holds one machine record as exchanged with the server: its owner, category and tonnage, brand,
 * model, image and licence references, plate number, description and review status. The two static
 * TypeTokens give Gson the full generic types for a single-machine response and a paged response,
 * matching the handlers MachineNet.get and MachineNet.page take. The class has only plain getters
 * and setters; no field is validated, derived or defaulted here.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/**
 * 工程机械
 */
public class Machine extends BaseEntity {

    /**
     * An anonymous subclass so Gson keeps the full generic type Result<Machine> at runtime;
     * Result.class alone would lose the Machine parameter.
     */
    public static final TypeToken<Result<Machine>> RESULT_TYPE_TOKEN = new TypeToken<Result<Machine>>() {};

    /**
     * The same technique for a paged response, a Result wrapping a Page of Machine, which is the
     * shape MachineNet.page hands to its handler.
     */
    public static final TypeToken<Result<Page<Machine>>> RESULT_PAGE_TYPE_TOKEN = new TypeToken<Result<Page<Machine>>>() {};

    /**
     * 所属用户
     */
    private User user;

    /**
     * 工程机械类别
     */
    private MachineType machineType;

    /**
     * 工程机械吨位
     */
    private MachineSize machineSize;

    /**
     * 品牌
     */
    private String brand;

    /**
     * 型号
     */
    private String model;

    /**
     * 铭牌
     */
    private String nameplateImg;

    /**
     * 工程机械图片
     */
    private String machineImg;

    /**
     * 车牌号
     */
    private String plateNo;

    /**
     * 行驶证
     */
    private String drivingLicenceImg;

    /**
     * 自定义工程机械吨位
     */
    private String customMachineSize;

    /**
     * 描述
     */
    private String description;

    /**
     * 状态
     */
    private CheckStatus checkStatus;

    /**
     * Kept separately from nameplateImg; nothing in this class derives one from the other, so each
     * must be set on its own.
     */
    private String fullNameplateImg;

    /**
     * Like fullNameplateImg, this is set independently and is never computed from machineImg here.
     */
    private String fullMachineImg;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    public MachineSize getMachineSize() {
        return machineSize;
    }

    public void setMachineSize(MachineSize machineSize) {
        this.machineSize = machineSize;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNameplateImg() {
        return nameplateImg;
    }

    public void setNameplateImg(String nameplateImg) {
        this.nameplateImg = nameplateImg;
    }

    public String getMachineImg() {
        return machineImg;
    }

    public void setMachineImg(String machineImg) {
        this.machineImg = machineImg;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getDrivingLicenceImg() {
        return drivingLicenceImg;
    }

    public void setDrivingLicenceImg(String drivingLicenceImg) {
        this.drivingLicenceImg = drivingLicenceImg;
    }

    /**
     * customMachineSize sits beside machineSize with no rule here tying them together, so either,
     * both or neither may be set.
     */
    public String getCustomMachineSize() {
        return customMachineSize;
    }

    public void setCustomMachineSize(String customMachineSize) {
        this.customMachineSize = customMachineSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    /**
     * No transition rules are checked: any CheckStatus, or null, is accepted.
     */
    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getFullNameplateImg() {
        return fullNameplateImg;
    }

    public void setFullNameplateImg(String fullNameplateImg) {
        this.fullNameplateImg = fullNameplateImg;
    }

    public String getFullMachineImg() {
        return fullMachineImg;
    }

    public void setFullMachineImg(String fullMachineImg) {
        this.fullMachineImg = fullMachineImg;
    }
}

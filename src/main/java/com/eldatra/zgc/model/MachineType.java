/*
 * Describes one machine category as the server returns it: its name, whether a driving licence is
 * required, its image references and the tonnage sizes it offers. The TypeToken lets Gson parse
 * the whole category-list response that MachineTypeNet.list delivers.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pers.ksy.common.android.model.Result;

/**
 * 工程机械类别
 */
public class MachineType extends BaseEntity {

    /**
     * An anonymous subclass keeps the List<MachineType> parameter visible to Gson at runtime.
     */
    public static final TypeToken<Result<List<MachineType>>> RESULT_LIST_TYPE_TOKEN = new TypeToken<Result<List<MachineType>>>(){};

    /**
     * 工程机械类别名称
     */
    private String name;

    /**
     * 是否需要填写行驶证
     */
    private Boolean needDrivingLicence;

    /**
     * 图片
     */
    private String image;

    private List<MachineSize> machineSizes;

    private String fullImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is a boxed Boolean, so a missing value stays null rather than false; callers must check
     * it before unboxing.
     */
    public Boolean getNeedDrivingLicence() {
        return needDrivingLicence;
    }

    public void setNeedDrivingLicence(Boolean needDrivingLicence) {
        this.needDrivingLicence = needDrivingLicence;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<MachineSize> getMachineSizes() {
        return machineSizes;
    }

    public void setMachineSizes(List<MachineSize> machineSizes) {
        this.machineSizes = machineSizes;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }
}

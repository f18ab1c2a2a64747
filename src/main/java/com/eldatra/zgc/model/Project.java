/*
 * A project entity that Gson fills from server replies through the two TypeTokens: one for a
 * single project, one for a Page of them. It has no logic of its own. Through BaseEntity it is
 * Serializable, so it can travel in a Bundle, and two projects are equal when their ids match.
 * Every numeric field is boxed, so a value the server left out stays null rather than becoming
 * zero. Images are held twice, as submit-time storage paths and as display addresses in matching
 * order, the same split that FileInfo makes with url and fullUrl.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/**
 * 工程
 */
public class Project extends BaseEntity {

    /**
     * Token for parsing a Result holding one Project.
     */
    public static final TypeToken<Result<Project>> RESULT_TYPE_TOKEN = new TypeToken<Result<Project>>() {};

    /**
     * Token for parsing a Result that wraps a Page of projects.
     */
    public static final TypeToken<Result<Page<Project>>> RESULT_PAGE_TYPE_TOKEN = new TypeToken<Result<Page<Project>>>() {};

    /**
     * 工程名称
     */
    private String name;

    /**
     * 工程类别
     */
    private ProjectType projectType;

    /**
     * 工程规模
     */
    private Integer size;

    /**
     * 描述
     */
    private String description;

    /**
     * 联系人
     */
    private String contactName;

    /**
     * 联系电话
     */
    private String contactNumber;

    /**
     * 预算金额
     */
    private Integer budgetAmount;

    /**
     * 施工单价
     */
    private Integer constructionPrice;

    /**
     * 工程图片，以逗号分隔的存储路径
     */
    private String imgs;

    /**
     * 工程图片完整地址，与imgs顺序相同
     */
    private List<String> fullImages;

    /**
     * 地址
     */
    private String address;

    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * 工程机械需求
     */
    private List<ProjectMachineRequirement> projectMachineRequirements;

    /**
     * 创建时间
     */
    private Date createTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }

    /**
     * The value is a boxed Integer, so unboxing a null into an int throws a NullPointerException;
     * check for null first, here and in the budget and price getters.
     */
    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Integer getBudgetAmount() {
        return budgetAmount;
    }

    public void setBudgetAmount(Integer budgetAmount) {
        this.budgetAmount = budgetAmount;
    }

    public Integer getConstructionPrice() {
        return constructionPrice;
    }

    public void setConstructionPrice(Integer constructionPrice) {
        this.constructionPrice = constructionPrice;
    }

    /**
     * Holds the storage paths to send back on submit. For example, "a.jpg,b.jpg" splits at the
     * commas into the two paths whose display forms are fullImages.get(0) and fullImages.get(1).
     */
    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    /**
     * Use these addresses to load images. Keep them aligned with imgs when adding or removing a
     * picture, or index i will point at the wrong file.
     */
    public List<String> getFullImages() {
        return fullImages;
    }

    public void setFullImages(List<String> fullImages) {
        this.fullImages = fullImages;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Latitude and longitude are boxed Doubles, null when no position was sent; check both before
     * building a map point from them.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Each entry is a full requirement entity with its own id. The list stays null when the reply
     * carried none, so check before iterating.
     */
    public List<ProjectMachineRequirement> getProjectMachineRequirements() {
        return projectMachineRequirements;
    }

    public void setProjectMachineRequirements(List<ProjectMachineRequirement> projectMachineRequirements) {
        this.projectMachineRequirements = projectMachineRequirements;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}

/*
 * Describes a project category: its name, plus the name and unit of the size measure that goes
 * with it, with a TypeToken for parsing the category-list response.
 */
package com.eldatra.zgc.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pers.ksy.common.android.model.Result;

/**
 * 工程类别
 */
public class ProjectType extends BaseEntity {

    public static final TypeToken<Result<List<ProjectType>>> RESULT_LIST_TYPE_TOKEN = new TypeToken<Result<List<ProjectType>>>(){};

    /**
     * 工程类别名称
     */
    private String name;

    /**
     * 工程规模 名称
     */
    private String projectSizeName;

    /**
     * 工程规模 单位
     */
    private String projectSizeUnit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectSizeName() {
        return projectSizeName;
    }

    public void setProjectSizeName(String projectSizeName) {
        this.projectSizeName = projectSizeName;
    }

    public String getProjectSizeUnit() {
        return projectSizeUnit;
    }

    public void setProjectSizeUnit(String projectSizeUnit) {
        this.projectSizeUnit = projectSizeUnit;
    }

    /**
     * Two ProjectTypes are equal when their ids are equal, regardless of the name or size fields;
     * any other argument falls back to the inherited equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ProjectType) {
            ProjectType other = (ProjectType) o;
            // This object's id must be non-null here, since equals is called on it.
            return this.getId().equals(other.getId());
        }
        return super.equals(o);
    }
}

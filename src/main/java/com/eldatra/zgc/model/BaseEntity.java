package com.eldatra.zgc.model;

import java.io.Serializable;

/**
 * 实体基类
 * <p>
 * Serializable so entities can be put into a Bundle. Two entities of the same class are equal
 * when their ids are equal; an entity without an id is equal only to itself.
 */
public class BaseEntity implements Serializable {

    /**
     * 主键
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass() || id == null) return false;
        return id.equals(((BaseEntity) o).getId());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}

/*
 * A machine tonnage entry. Its size is text, and BaseEntity supplies equality by id.
 */
package com.eldatra.zgc.model;

/**
 * 工程机械吨位
 */
public class MachineSize extends BaseEntity {

    /**
     * 吨位
     */
    private String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}

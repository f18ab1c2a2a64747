/*
 * One line of a project's machine needs: the machine type and tonnage wanted, how many, when they
 * arrive and leave, and a remark. It has no logic of its own and is reached through a project's
 * requirements list. Equality by id and Serializable come from BaseEntity.
 */
package com.eldatra.zgc.model;

import java.util.Date;

/**
 * 工程机械需求
 */
public class ProjectMachineRequirement extends BaseEntity {

    /**
     * 工程机械类别
     */
    private MachineType machineType;

    /**
     * 工程机械吨位
     */
    private MachineSize machineSize;

    /**
     * 数量
     */
    private Integer quantity;

    /**
     * 进场时间
     */
    private Date approachDate;

    /**
     * 出场时间
     */
    private Date departureDate;

    /**
     * 备注
     */
    private String remark;

    public MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    /**
     * A full MachineSize entity, with its own id and size text, not a bare number.
     */
    public MachineSize getMachineSize() {
        return machineSize;
    }

    public void setMachineSize(MachineSize machineSize) {
        this.machineSize = machineSize;
    }

    /**
     * A boxed Integer that is null when the server sent none; unboxing it unchecked throws.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * java.util.Date is mutable, and this getter and the setter hand back and store the same
     * instance.
     */
    public Date getApproachDate() {
        return approachDate;
    }

    public void setApproachDate(Date approachDate) {
        this.approachDate = approachDate;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

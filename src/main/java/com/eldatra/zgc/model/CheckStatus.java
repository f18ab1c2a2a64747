/*
 * Review states of a record; each constant carries the Chinese label that toString returns in
 * place of the constant name.
 */
package com.eldatra.zgc.model;

public enum CheckStatus {

    /**
     * 待审核
     */
    WAIT_TO_HECK("待审核"),

    /**
     * 已审核
     */
    CHECKED("审核通过"),

    /**
     * 审核不通过
     */
    UNCHECKED("审核不通过"),
    ;

    private String name;

    CheckStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

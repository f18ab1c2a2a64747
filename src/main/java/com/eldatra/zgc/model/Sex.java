package com.eldatra.zgc.model;

/**
 * 性别
 */
public enum Sex {

    /** 男 */
    MALE,

    /** 女 */
    FEMALE,

}

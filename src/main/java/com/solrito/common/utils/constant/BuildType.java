/*
 * Enum of build variants in which each constant carries a string equal to its own name, returned
 * by getValue; renaming a constant without changing its argument makes the two differ.
 */
package com.solrito.common.utils.constant;

public enum BuildType {
    hukaspirit("hukaspirit"),
    vehiclespirit("vehiclespirit"),
    kaxiuspirit("kaxiuspirit"),
    kxspirit("kxspirit"),
    xingkaspirit("xingkaspirit"),
    xtruckspirit("xtruckspirit"),
    x003spirit("x003spirit"),
    x005spirit("x005spirit"),
    x003Plusspirit("x003Plusspirit"),
    x005Plusspirit("x005Plusspirit"),
    website("website"),
;


    private String value;

    BuildType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

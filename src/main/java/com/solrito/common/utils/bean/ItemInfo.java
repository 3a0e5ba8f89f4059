/*
 * Pairs a name with a varGet string in a mutable Serializable bean. Both fields are null until set
 * and are stored without checks.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    private String name;
    private String varGet;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVarGet() {
        return varGet;
    }

    public void setVarGet(String varGet) {
        this.varGet = varGet;
    }
}

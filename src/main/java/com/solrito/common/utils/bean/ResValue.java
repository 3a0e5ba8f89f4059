/*
 * Bundles a byte range, given by the start and size ints, with a calculate string and varSet and
 * varGet strings, all behind plain accessors without checks. Both ints read 0 until set, so an
 * unset instance describes a range at offset 0 with length 0; Param uses this type for both
 * resValue and reqValue.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

public class ResValue implements Serializable {

    private int start;//开始的byte
    private String calculate;
    private int size;//截取的byte长度
    private String varSet;
    private String varGet;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getCalculate() {
        return calculate;
    }

    public void setCalculate(String calculate) {
        this.calculate = calculate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getVarSet() {
        return varSet;
    }

    public void setVarSet(String varSet) {
        this.varSet = varSet;
    }

    public String getVarGet() {
        return varGet;
    }

    public void setVarGet(String varGet) {
        this.varGet = varGet;
    }


}

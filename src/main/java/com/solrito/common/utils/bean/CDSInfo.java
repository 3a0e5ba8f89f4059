package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * One live-data (CDS) item of a task's cds.json: its request, the reply bytes and formula that give
 * its value, the value computed last and its unit. Deep-copied by serialization, so every field is
 * Serializable.
 */
public class CDSInfo implements Serializable {

    /**
     * Position of the item; with a map key prefix it names the item's slot in the VCI data map.
     */
    private int index;
    /**
     * Request frame (hex) that reads the item; items with the same req are merged.
     */
    private String req;
    private String res;
    /**
     * Formula that turns the reply into the shown value.
     */
    private String calculate;
    /**
     * The value shown; "--" while none was read.
     */
    private String realValue;
    /**
     * Text that a search key must contain for the item to be kept.
     */
    private String filter;
    private String unit;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getCalculate() {
        return calculate;
    }

    public void setCalculate(String calculate) {
        this.calculate = calculate;
    }

    public String getRealValue() {
        return realValue;
    }

    public void setRealValue(String realValue) {
        this.realValue = realValue;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Checksum of a request frame: algorithm csCalculate ("checksum" or "checksum_negation") over
 * size bytes from start, stored at byte csIndex.
 */
public class ReqChecksum implements Serializable {

    private String csCalculate;
    private int start;
    private int size;
    private int csIndex;

    public String getCsCalculate() {
        return csCalculate;
    }

    public void setCsCalculate(String csCalculate) {
        this.csCalculate = csCalculate;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCsIndex() {
        return csIndex;
    }

    public void setCsIndex(int csIndex) {
        this.csIndex = csIndex;
    }
}

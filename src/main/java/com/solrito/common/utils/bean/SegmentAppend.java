/*
 * Groups three string settings, cdsInit, cdsMode and cdsReq, behind plain accessors without
 * checks; Param holds one as segmentAppend. toString lists all three, printing a null field as
 * 'null' between quotes.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

public class SegmentAppend implements Serializable {

    private String cdsInit;
    private String cdsMode;
    private String cdsReq;

    public String getCdsInit() {
        return cdsInit;
    }

    public void setCdsInit(String cdsInit) {
        this.cdsInit = cdsInit;
    }

    public String getCdsMode() {
        return cdsMode;
    }

    public void setCdsMode(String cdsMode) {
        this.cdsMode = cdsMode;
    }

    public String getCdsReq() {
        return cdsReq;
    }

    public void setCdsReq(String cdsReq) {
        this.cdsReq = cdsReq;
    }

    @Override
    public String toString() {
        return "SegmentAppend{" +
                "cdsInit='" + cdsInit + '\'' +
                ", cdsMode='" + cdsMode + '\'' +
                ", cdsReq='" + cdsReq + '\'' +
                '}';
    }
}

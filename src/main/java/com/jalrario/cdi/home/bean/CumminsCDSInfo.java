/*
 * Serializable holder for two lists of CDSInfo records, a count and a request string; setters
 * store the given references and getters return them unchanged.
 */
package com.jalrario.cdi.home.bean;

import com.solrito.common.utils.bean.CDSInfo;

import java.io.Serializable;
import java.util.List;

public class CumminsCDSInfo implements Serializable {
    private List<CDSInfo> cdsInfoList;
    private List<CDSInfo> reqCDSInfoList;
    /**
     * Set on its own; nothing here keeps it equal to the size of either list.
     */
    private int count;
    private String cdsReq;

    public List<CDSInfo> getReqCDSInfoList() {
        return reqCDSInfoList;
    }

    public void setReqCDSInfoList(List<CDSInfo> reqCDSInfoList) {
        this.reqCDSInfoList = reqCDSInfoList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCdsReq() {
        return cdsReq;
    }

    public void setCdsReq(String cdsReq) {
        this.cdsReq = cdsReq;
    }

    public List<CDSInfo> getCdsInfoList() {
        return cdsInfoList;
    }

    public void setCdsInfoList(List<CDSInfo> cdsInfoList) {
        this.cdsInfoList = cdsInfoList;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString and each null field as null; cdsReq alone is
        // wrapped in single quotes.
        return "CumminsCDSInfo{" +
                "cdsInfoList=" + cdsInfoList +
                ", reqCDSInfoList=" + reqCDSInfoList +
                ", count=" + count +
                ", cdsReq='" + cdsReq + '\'' +
                '}';
    }
}

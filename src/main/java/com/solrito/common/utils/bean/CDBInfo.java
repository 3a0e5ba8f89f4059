/*
 * A plain mutable bean in which each setter stores its value as given and each getter returns it
 * unchanged, with no validation or conversion. The class does not override toString, equals or
 * hashCode. Two instances holding the same values therefore compare unequal, and logging one
 * prints only the class name and a hash.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * CDB模型配置数据
 */
public class CDBInfo implements Serializable {
    private String verInfoId;
    private String mode;
    /**
     * Held by reference, so the Param passed to setParam stays shared with the caller.
     */
    private Param param;
    private String style;
    private String type;
    private int lastPage;
    private String pageKey;
    /**
     * An int rather than a boolean, so any integer is accepted. Like lastPage, it is 0 until set.
     */
    private int isRefresh;
    /**
     * pin and baud are signed bytes: storing (byte) 200 reads back as -56.
     */
    private byte pin;
    private byte baud;
    /**
     * These three identifier values are kept as strings, and no parsing or format check is done
     * here.
     */
    private String canIDAM;
    private String sendCanId;
    private String recvCanId;

    public String getVerInfoId() {
        return verInfoId;
    }

    public void setVerInfoId(String verInfoId) {
        this.verInfoId = verInfoId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public int getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    public byte getPin() {
        return pin;
    }

    public void setPin(byte pin) {
        this.pin = pin;
    }

    public byte getBaud() {
        return baud;
    }

    public void setBaud(byte baud) {
        this.baud = baud;
    }

    public String getCanIDAM() {
        return canIDAM;
    }

    public void setCanIDAM(String canIDAM) {
        this.canIDAM = canIDAM;
    }

    public String getSendCanId() {
        return sendCanId;
    }

    public void setSendCanId(String sendCanId) {
        this.sendCanId = sendCanId;
    }

    public String getRecvCanId() {
        return recvCanId;
    }

    public void setRecvCanId(String recvCanId) {
        this.recvCanId = recvCanId;
    }
}

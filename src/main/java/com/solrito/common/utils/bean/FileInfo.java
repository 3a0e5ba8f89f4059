/*
 * Bundles the following into one mutable bean: path and name strings, names of the current
 * function, flow and entry, two MenuInfo objects, a SysInfo, and three fastjson JSONObject maps.
 * Every setter stores the reference it receives, so objects passed in stay shared with the caller
 * and with any other bean holding them. toString chains into the toString of each nested member,
 * which makes it useful for tracing the full state in one line.
 */
package com.solrito.common.utils.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String taskId;
    private String dir;
    private String path;
    private String name;
    private String curFunName;
    private String curFlowName;
    private String curName;
    /**
     * menu and alias are separate fields of the same type. Setting one leaves the other untouched,
     * but both can point to the same instance if a caller passes it twice.
     */
    private MenuInfo menu;
    private MenuInfo alias;
    private SysInfo sysInfo;
    /**
     * The three JSONObject fields are stored and returned live. A put on the map from getDtcInfo
     * changes what this bean holds, with no setter call.
     */
    private JSONObject dtcInfo;
    private JSONObject cdsInfo;
    private JSONObject limitInfo;//限制 系统:是否限制测试 数据流:最大变化幅度 主动测试:语音提示

    public String getCurFlowName() {
        return curFlowName;
    }

    public void setCurFlowName(String curFlowName) {
        this.curFlowName = curFlowName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurFunName() {
        return curFunName;
    }

    public void setCurFunName(String curFunName) {
        this.curFunName = curFunName;
    }

    public String getCurName() {
        return curName;
    }

    public void setCurName(String curName) {
        this.curName = curName;
    }

    public MenuInfo getMenu() {
        return menu;
    }

    public void setMenu(MenuInfo menu) {
        this.menu = menu;
    }

    public MenuInfo getAlias() {
        return alias;
    }

    public void setAlias(MenuInfo alias) {
        this.alias = alias;
    }

    public SysInfo getSysInfo() {
        return sysInfo;
    }

    public void setSysInfo(SysInfo sysInfo) {
        this.sysInfo = sysInfo;
    }

    public JSONObject getDtcInfo() {
        return dtcInfo;
    }

    public void setDtcInfo(JSONObject dtcInfo) {
        this.dtcInfo = dtcInfo;
    }

    public JSONObject getCdsInfo() {
        return cdsInfo;
    }

    public void setCdsInfo(JSONObject cdsInfo) {
        this.cdsInfo = cdsInfo;
    }

    public JSONObject getLimitInfo() {
        return limitInfo;
    }

    public void setLimitInfo(JSONObject limitInfo) {
        this.limitInfo = limitInfo;
    }

    @Override
    public String toString() {
        // Null members print as null, and non-null ones use their own toString. Large JSON maps or
        // menus can make this string long.
        return "FileInfo{" +
                "taskId='" + taskId + '\'' +
                ", dir='" + dir + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", curFunName='" + curFunName + '\'' +
                ", curFlowName='" + curFlowName + '\'' +
                ", curName='" + curName + '\'' +
                ", menu=" + menu +
                ", alias=" + alias +
                ", sysInfo=" + sysInfo +
                ", dtcInfo=" + dtcInfo +
                ", cdsInfo=" + cdsInfo +
                ", limitInfo=" + limitInfo +
                '}';
    }
}

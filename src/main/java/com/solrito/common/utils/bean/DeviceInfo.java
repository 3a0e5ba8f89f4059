/*
 * Carries device, app and account details in a mutable bean whose setters store values unchecked
 * and whose getters return them unchanged. Counts and times such as logoffCount, registerTime and
 * serverTime are kept as strings, so any arithmetic or comparison needs the caller to parse them
 * first. Only diagnoseVerFlag and unitSwitch are ints, and both read 0 when never set. toString
 * prints only part of the fields.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Every field is a String or an int, so serialization needs no nested types to be Serializable.
 */
public class DeviceInfo implements Serializable {
    private String phoneId;
    private String phone;
    private String systemVersion;//系统版本
    private String hardwareVer;//硬件版本
    private String phoneModel;//手机型号
    private String phoneBrand;//手机品牌
    /**
     * Both time values are stored as plain text with no format imposed here, so comparing them
     * means parsing them first.
     */
    private String vipEndTime;//VIP到期时间
    private String serverTime;//云端服务时间
    private String appVersion;//app版本
    private String serialNum;//诊断仪序列号
    /**
     * Held as a String, not a boolean, so any text is accepted. A test for it must compare the
     * string value.
     */
    private String isTest;//是否测试APP
    private String taskId;
    /**
     * The session value appears in toString, so logging a DeviceInfo writes it out.
     */
    private String session;//登录标识

    /**
     * A count stored as text: a null or non-numeric value only shows up when someone tries to
     * parse it.
     */
    private String logoffCount;//累计注销次数
    private String registerTime;//注册时间
    private String serverVer;//diagnose_lite服务程序版本
    /**
     * The bean does not tie this int to diagnoseVer; each is set and read on its own and defaults
     * independently (0 and null).
     */
    private int diagnoseVerFlag;//Diagnose_Lite总版本配置
    private String diagnoseVer;//Diagnose_Lite总版本
    private String email;//邮箱
    /**
     * Reads 0 when never set, and the bean places no range on the value.
     */
    private int unitSwitch;//单位切换标识
    /**
     * Left out of toString, so a long encoded image string does not appear in log output.
     */
    private String headImgBase64;
    private String language;//语言标识

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getHeadImgBase64() {
        return headImgBase64;
    }

    public void setHeadImgBase64(String headImgBase64) {
        this.headImgBase64 = headImgBase64;
    }

    public int getUnitSwitch() {
        return unitSwitch;
    }

    public void setUnitSwitch(int unitSwitch) {
        this.unitSwitch = unitSwitch;
    }

    public String getServerVer() {
        return serverVer;
    }

    public void setServerVer(String serverVer) {
        this.serverVer = serverVer;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getLogoffCount() {
        return logoffCount;
    }

    public void setLogoffCount(String logoffCount) {
        this.logoffCount = logoffCount;
    }

    public int getDiagnoseVerFlag() {
        return diagnoseVerFlag;
    }

    public void setDiagnoseVerFlag(int diagnoseVerFlag) {
        this.diagnoseVerFlag = diagnoseVerFlag;
    }

    public String getDiagnoseVer() {
        return diagnoseVer;
    }

    public void setDiagnoseVer(String diagnoseVer) {
        this.diagnoseVer = diagnoseVer;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // The output covers phoneId through session plus language. It leaves out logoffCount,
        // registerTime, serverVer, diagnoseVerFlag, diagnoseVer, email, unitSwitch and
        // headImgBase64.
        return "DeviceInfo{" +
                "phoneId='" + phoneId + '\'' +
                ", phone='" + phone + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", hardwareVer='" + hardwareVer + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneBrand='" + phoneBrand + '\'' +
                ", language='" + language + '\'' +
                ", vipEndTime='" + vipEndTime + '\'' +
                ", serverTime='" + serverTime + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", isTest='" + isTest + '\'' +
                ", taskId='" + taskId + '\'' +
                ", session='" + session + '\'' +
                '}';
    }
}

/*
 * Holds every account field as a String, including the numeric deadline and stamp, so callers
 * parse and compare those values themselves. There is no validation or derived state. Each getter
 * returns null until its setter, or a bean-based JSON mapper, fills it.
 */
package com.jalrario.cdi.home.bean;

/**
 * Account data. phone, code and type come from the H5 JSON of login/register/verify;
 * DataParseUtil.getUserInfoByRes fills the rest from the "|" fields of a server reply.
 */
public class UserInfo {

    private String phone;
    // 验证码
    private String code;
    private String type;
    /**
     * The upper-case field is reached through getID and setID; no other member reads it.
     */
    private String ID;
    private String ip;
    private String uuid;
    /**
     * Stored exactly as given; nothing in this class transforms or masks the value.
     */
    private String pass;
    // VCI序列号
    private String serial;
    /**
     * Free text here; this class defines no allowed values for state or reason.
     */
    private String state;
    private String reason;
    // 会员到期时间(秒)
    private String deadline;
    // 注册时间
    private String stamp;
    /**
     * The underscore is kept in getMsg_type and setMsg_type, so getter-based JSON mapping works
     * with the key msg_type.
     */
    private String msg_type;
    private String message;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

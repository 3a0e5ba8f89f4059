package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * One trouble code: the id read from the vehicle, the code and text from the task's dtc.json, its
 * state and how current it is (flag: 2 current, 1 history, 0 other).
 */
public class DTCInfo implements Serializable {

    private String id;
    private String code;
    private String content;
    private String state;
    private int flag;
    /**
     * 故障性质
     */
    private String symptom;
    /**
     * 检测状态
     */
    private String check;
    /**
     * 故障灯状态
     */
    private String faultLight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getFaultLight() {
        return faultLight;
    }

    public void setFaultLight(String faultLight) {
        this.faultLight = faultLight;
    }
}

/*
 * Pairs an integer failure code with its message text; an unset code reads as 0 and an unset
 * message as null.
 */
package com.jalrario.cdi.home.bean;

/**
 * Failure reported through IBleCallback.onFailed.
 */
public class BleFailMsg {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

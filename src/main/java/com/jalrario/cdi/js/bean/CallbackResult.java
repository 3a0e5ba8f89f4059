package com.jalrario.cdi.js.bean;

/**
 * Common reply of the HTTP servers: code 1 means success, data holds the payload.
 */
public class CallbackResult {

    private int code;
    private Object data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

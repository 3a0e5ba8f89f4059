package com.jalrario.cdi.home.bean;

/**
 * Result handed to H5 as JSON: type names the request or tip kind, msg the text to show,
 * param optional extra JSON (e.g. the other user's info).
 */
public class ServerResult {

    private String type;
    private String msg;
    private String param;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}

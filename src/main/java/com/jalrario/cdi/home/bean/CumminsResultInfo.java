package com.jalrario.cdi.home.bean;

/**
 * Result of a Cummins exchange. With flag 2, data is the byte[] of all Cummins data frames; with
 * flag 1, data is the parsed answer, res the hex of the answer bytes and code 1 marks an
 * unsupported answer.
 */
public class CumminsResultInfo {

    private int flag;
    private Object data;
    private String res;
    private int code;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

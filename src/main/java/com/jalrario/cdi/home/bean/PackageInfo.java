package com.jalrario.cdi.home.bean;

/**
 * One complete package received from the VCI: mode is its CAN code byte, len its size, content
 * the result text, res the received data and flag the kind of package (0 or 1).
 */
public class PackageInfo {

    private byte mode;
    private int len;
    private String content;
    private String res;
    private int flag;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

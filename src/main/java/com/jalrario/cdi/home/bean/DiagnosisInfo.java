/*
 * Serializable record of one diagnosis entry holding byte-sized type, head, pin and baud values,
 * CAN id strings, an int flag, content text and a list of further DiagnosisInfo entries, so
 * records can nest. Accessors only store and return fields, and toString hands the whole object to
 * JsonUtil.
 */
package com.jalrario.cdi.home.bean;

import com.solrito.common.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

public class DiagnosisInfo implements Serializable {

    /**
     * Byte fields hold -128 to 127; a value such as 0xF0 set through a cast reads back as -16.
     */
    private  byte type;
    private  byte head;
    /**
     * Nested entries of this same type; the list is stored as given, not copied.
     */
    private List<DiagnosisInfo> infoList;
    /**
     * Not tied to infoList; setCount never checks it against the list's size.
     */
    private  int count;
    private String id;
    private byte pin;
    private byte baud;
    private String canIDAM;
    private String sendCanId;
    private String recvCanId;
    private int flag0B;
    private String content;

    public List<DiagnosisInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<DiagnosisInfo> infoList) {
        this.infoList = infoList;
    }

    public int getFlag0B() {
        return flag0B;
    }

    public void setFlag0B(int flag0B) {
        this.flag0B = flag0B;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getHead() {
        return head;
    }

    public void setHead(byte head) {
        this.head = head;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    @Override
    public String toString() {
        // The text format, including how nested entries and byte values appear, is set by
        // JsonUtil.
        return JsonUtil.toJSONString(this);
    }
}

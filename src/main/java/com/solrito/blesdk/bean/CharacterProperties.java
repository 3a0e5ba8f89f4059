/*
 * Holds the four operations one characteristic allows, as plain flags with getters and setters.
 * Nothing here checks or derives them: each flag is whatever the code that built the object set,
 * and all four stay false until set.
 */
package com.solrito.blesdk.bean;

/**
 * 特征值支持的操作. write stands for write without response, the write type the SDK uses.
 */
public class CharacterProperties {
    private boolean read;
    private boolean write;
    private boolean notify;
    private boolean indicate;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isIndicate() {
        return indicate;
    }

    public void setIndicate(boolean indicate) {
        this.indicate = indicate;
    }

    @Override
    public String toString() {
        return "CharacterProperties{read=" + read + ", write=" + write + ", notify=" + notify
                + ", indicate=" + indicate + '}';
    }
}

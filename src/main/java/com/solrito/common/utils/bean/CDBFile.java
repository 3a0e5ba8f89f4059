/*
 * Groups the scalar fields of a CDB file record with one nested FileInfo in a mutable bean. Each
 * setter stores its argument exactly as given and each getter returns it, with no checks, parsing
 * or derived values. Fields that are never set keep Java defaults: null for the strings and the
 * FileInfo, 0 for the byte, int and long fields. toString writes every field, including the nested
 * FileInfo, on one line for logging.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Java serialization also writes the fileInfo member, so FileInfo has to remain Serializable for a
 * CDBFile to serialize.
 */
public class CDBFile implements Serializable {
    private String head;
    /**
     * A signed byte: a value stored as 0xFF reads back and prints as -1.
     */
    private byte reservedFiled;
    private String version;
    /**
     * unzipType and decryptType are raw signed bytes, and the bean gives no meaning to any
     * particular value.
     */
    private byte unzipType;
    private byte decryptType;
    /**
     * Both long fields start at 0, so a 0 read here cannot be told apart from a setter that was
     * never called.
     */
    private long localTimes;
    private long serverTimes;
    /**
     * The string fields stay null until set, and toString quotes them, so an unset seed prints as
     * seed='null'.
     */
    private String localIdentify;
    private String fixedReservation;
    private String seed;
    private String publicDocAddress;
    private String functionAddress;
    private String crc;
    /**
     * These counts are stored apart from the address strings, and nothing here keeps the two in
     * step.
     */
    private int publicDocNum;
    private int functionNum;
    private FileInfo fileInfo;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Stores the reference without copying it, so later changes to that FileInfo show through this
     * bean.
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public byte getReservedFiled() {
        return reservedFiled;
    }

    public void setReservedFiled(byte reservedFiled) {
        this.reservedFiled = reservedFiled;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public byte getUnzipType() {
        return unzipType;
    }

    public void setUnzipType(byte unzipType) {
        this.unzipType = unzipType;
    }

    public byte getDecryptType() {
        return decryptType;
    }

    public void setDecryptType(byte decryptType) {
        this.decryptType = decryptType;
    }

    public long getLocalTimes() {
        return localTimes;
    }

    public void setLocalTimes(long localTimes) {
        this.localTimes = localTimes;
    }

    public long getServerTimes() {
        return serverTimes;
    }

    public void setServerTimes(long serverTimes) {
        this.serverTimes = serverTimes;
    }

    public String getLocalIdentify() {
        return localIdentify;
    }

    public void setLocalIdentify(String localIdentify) {
        this.localIdentify = localIdentify;
    }

    public String getFixedReservation() {
        return fixedReservation;
    }

    public void setFixedReservation(String fixedReservation) {
        this.fixedReservation = fixedReservation;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getPublicDocAddress() {
        return publicDocAddress;
    }

    public void setPublicDocAddress(String publicDocAddress) {
        this.publicDocAddress = publicDocAddress;
    }

    public String getFunctionAddress() {
        return functionAddress;
    }

    public void setFunctionAddress(String functionAddress) {
        this.functionAddress = functionAddress;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public int getPublicDocNum() {
        return publicDocNum;
    }

    public void setPublicDocNum(int publicDocNum) {
        this.publicDocNum = publicDocNum;
    }

    public int getFunctionNum() {
        return functionNum;
    }

    public void setFunctionNum(int functionNum) {
        this.functionNum = functionNum;
    }

    @Override
    public String toString() {
        // String concatenation calls fileInfo's own toString. A null fileInfo prints as
        // fileInfo=null instead of throwing.
        return "CDBFile{" +
                "head='" + head + '\'' +
                ", reservedFiled=" + reservedFiled +
                ", version='" + version + '\'' +
                ", unzipType=" + unzipType +
                ", decryptType=" + decryptType +
                ", localTimes=" + localTimes +
                ", serverTimes=" + serverTimes +
                ", localIdentify='" + localIdentify + '\'' +
                ", fixedReservation='" + fixedReservation + '\'' +
                ", seed='" + seed + '\'' +
                ", publicDocAddress='" + publicDocAddress + '\'' +
                ", functionAddress='" + functionAddress + '\'' +
                ", crc='" + crc + '\'' +
                ", publicDocNum=" + publicDocNum +
                ", functionNum=" + functionNum +
                ", fileInfo=" + fileInfo +
                '}';
    }
}

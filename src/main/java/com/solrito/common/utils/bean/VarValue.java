/*
 * Holds the settings Param keeps as varGetValue: a filter, a calculate string, numberIsZero,
 * varSet, five separate strings byte0 to byte4, and a start and size pair of ints. The two ints
 * read 0 until set. Every field has a plain getter and setter with no checks or derived values, so
 * any combination of fields may be null.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

public class VarValue implements Serializable {

    private String filter;
    private int start;
    private String calculate;
    private int size;
    /**
     * filter and numberIsZero also appear on Param, which keeps its own separate values; setting
     * one here leaves Param's unchanged.
     */
    private String numberIsZero;

    /**
     * Five fixed fields rather than a list, so supporting another position means adding a field
     * with its own accessor pair.
     */
    private String byte0;
    private String byte1;
    private String byte2;
    private String byte3;
    private String byte4;

    private String varSet;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getVarSet() {
        return varSet;
    }

    public void setVarSet(String varSet) {
        this.varSet = varSet;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getCalculate() {
        return calculate;
    }

    public void setCalculate(String calculate) {
        this.calculate = calculate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getNumberIsZero() {
        return numberIsZero;
    }

    public void setNumberIsZero(String numberIsZero) {
        this.numberIsZero = numberIsZero;
    }

    public String getByte0() {
        return byte0;
    }

    public void setByte0(String byte0) {
        this.byte0 = byte0;
    }

    public String getByte1() {
        return byte1;
    }

    public void setByte1(String byte1) {
        this.byte1 = byte1;
    }

    public String getByte2() {
        return byte2;
    }

    public void setByte2(String byte2) {
        this.byte2 = byte2;
    }

    public String getByte3() {
        return byte3;
    }

    public void setByte3(String byte3) {
        this.byte3 = byte3;
    }

    public String getByte4() {
        return byte4;
    }

    public void setByte4(String byte4) {
        this.byte4 = byte4;
    }
}

/*
 * Carries three settings behind plain accessors: multiCalculate and multiFailExecute as text, and
 * multiTimeout as an int that reads 0 until set. toString prints all three and wraps the strings
 * in quotes, so a null field shows as 'null' inside them.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

public class ResMulti implements Serializable {

    public String getMultiCalculate() {
        return multiCalculate;
    }

    public void setMultiCalculate(String multiCalculate) {
        this.multiCalculate = multiCalculate;
    }

    public int getMultiTimeout() {
        return multiTimeout;
    }

    public void setMultiTimeout(int multiTimeout) {
        this.multiTimeout = multiTimeout;
    }

    public String getMultiFailExecute() {
        return multiFailExecute;
    }

    public void setMultiFailExecute(String multiFailExecute) {
        this.multiFailExecute = multiFailExecute;
    }

    private String multiCalculate;

    private int multiTimeout;
    private String multiFailExecute;

    @Override
    public String toString() {
        return "ResMulti{" +
                "multiCalculate='" + multiCalculate + '\'' +
                ", multiTimeout=" + multiTimeout +
                ", multiFailExecute='" + multiFailExecute + '\'' +
                '}';
    }
}

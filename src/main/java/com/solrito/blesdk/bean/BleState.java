/*
 * Serializable holder of two adapter flags, discovering and available, which both start false
 * until a setter changes them.
 */
package com.solrito.blesdk.bean;

import java.io.Serializable;

public class BleState implements Serializable{
    private boolean discovering;
    private boolean available;

    public boolean isDiscovering() {
        return discovering;
    }

    public void setDiscovering(boolean discovering) {
        this.discovering = discovering;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}

package com.jalrario.cdi.home.bean;

/**
 * State answered to H5 as JSON (BLE connect state, or "1"/"0" for the network).
 */
public class PhoneDeviceInfo {

    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

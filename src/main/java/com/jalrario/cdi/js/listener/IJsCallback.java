/*
 * Single callback that delivers a string payload through receiveWebData.
 */
package com.jalrario.cdi.js.listener;

public interface IJsCallback {

    void receiveWebData(String data);
}

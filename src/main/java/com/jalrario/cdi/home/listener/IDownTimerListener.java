/*
 * Callback with one no-argument method, which MyDownTimer calls when its countdown finishes.
 */
package com.jalrario.cdi.home.listener;

public interface IDownTimerListener {

    void onFinished();

}

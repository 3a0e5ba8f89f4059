/*
 * Payment result callback with three outcomes: success, failure carrying a message, or cancel.
 */
package com.jalrario.cdi.home.bean;

public interface IPayResultCallback {
    void onSuccess();
    void onFailed(String msg);
    void onCancel();
}

/*
 * Page lifecycle callbacks for start, finish, and failure with an untyped error object.
 */
package com.jalrario.cdi.js.listener;

public interface IPageStateListener {

    void onStart();
    void onFinish();
    void onFailed(Object error);
}

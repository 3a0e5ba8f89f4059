/*
 * Single-method callback that hands an untyped result object to its implementer.
 */
package com.jalrario.cdi.js.listener;

public interface ICallbackListener {

    void onCallback(Object data);
}

/*
 * Two no-argument callbacks, onOpen and onClose, for open and close notifications.
 */
package com.jalrario.cdi.js.listener;

public interface IBleListener {

    void onOpen();

    void onClose();
}

/*
 * Single-method listener that receives changed data as an untyped Object.
 */
package com.solrito.blesdk.callback;

public interface IOnDataChangeCallback {
    void onDataChange(Object data);
}

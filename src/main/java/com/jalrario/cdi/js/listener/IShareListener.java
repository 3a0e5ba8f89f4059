/*
 * Single callback that passes shared data along with an int share-type code.
 */
package com.jalrario.cdi.js.listener;

public interface IShareListener {

    void onShare(Object data, int shareType);
}

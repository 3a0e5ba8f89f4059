/*
 * Callback interface that receives a connection state as one boolean flag.
 */
package com.jalrario.cdi.home.listener;

public interface IOnConnectChangeListener {

	void onConnectChange(boolean connect);

}

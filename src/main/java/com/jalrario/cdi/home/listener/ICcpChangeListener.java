/*
 * Callback interface that hands an implementer a map of byte keys to string values.
 */
package com.jalrario.cdi.home.listener;

import java.util.Map;

public interface ICcpChangeListener {

	void onChange(Map<Byte,String> ccps);

}

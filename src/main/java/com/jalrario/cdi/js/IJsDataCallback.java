package com.jalrario.cdi.js;

/**
 * Host side of the JS bridge: JsEventHandler forwards the H5 events it does not answer itself.
 */
public interface IJsDataCallback {

    /**
     * @param event        name of the bridge method, e.g. "Ex_Login"
     * @param data         the event's data as H5 sent it ("" if none)
     * @param callBackName JS function to answer with ("" if none)
     */
    void jsDataCallback(String event, String data, String callBackName);
}

/*
 * Integer connection states: 1 success, 0 closed, negatives error and failure.
 */
package com.solrito.serverservice.bean;

public class ConnectState {


    public static final int STATUS_CONNECT_SUCCESS = 1;
    public static final int STATUS_CONNECT_CLOSED = 0;
    public static final int STATUS_CONNECT_ERROR = -1;
    public static final int STATUS_CONNECT_FAIL = -2;
}

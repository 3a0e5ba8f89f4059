/*
 * Numeric error codes: a default failure and a timeout.
 */
package com.solrito.serverservice.bean;

public class ErrorCode {

    //默认错误码
    public static final int FAILED = 10001;
    /**
     * 超时
     **/
    public static final int TIME_OUT = 10005;

}

package com.solrito.serverservice.callback;

public interface ICallback {

    /**
     * data is a plain Object, so the receiver must know which type each request delivers before
     * casting.
     */
    void onSuccess(Object data);

    /**
     * 错误码未必有效
     *
     * @param errorCode 可能是自定义错误码
     * @param errorMsg  错误原因
     */
    void onFailed(int errorCode, String errorMsg);
}

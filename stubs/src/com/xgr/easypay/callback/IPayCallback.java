/* Stand-in for com.xgr.easypay's IPayCallback (not served here): the outcome of one payment. */
package com.xgr.easypay.callback;

public interface IPayCallback {
    void success();

    void failed(int code, String message);

    void cancel();
}

/* Stand-in for com.xgr.wechatpay's WXPay (not served here): the WeChat Pay channel handed to EasyPay.pay. */
package com.xgr.wechatpay.wxpay;

import com.xgr.easypay.base.IPayStrategy;

public class WXPay implements IPayStrategy<WXPayInfoImpli> {

    private static WXPay mWXPay;

    private WXPay() {
    }

    public static synchronized WXPay getInstance() {
        if (mWXPay == null) {
            mWXPay = new WXPay();
        }
        return mWXPay;
    }
}

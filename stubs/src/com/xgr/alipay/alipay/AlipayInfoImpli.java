/* Stand-in for com.xgr.alipay's AlipayInfoImpli (not served here): the signed Alipay order string. */
package com.xgr.alipay.alipay;

public class AlipayInfoImpli {

    private String orderInfo;

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}

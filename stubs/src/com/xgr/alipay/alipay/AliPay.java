/* Stand-in for com.xgr.alipay's AliPay (not served here): the Alipay channel handed to EasyPay.pay. */
package com.xgr.alipay.alipay;

import com.xgr.easypay.base.IPayStrategy;

public class AliPay implements IPayStrategy<AlipayInfoImpli> {
}

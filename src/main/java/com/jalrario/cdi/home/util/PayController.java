/*
 * Starts WeChat or Alipay payments through the EasyPay library and maps its result callbacks onto
 * an IPayResultCallback. The lazily created singleton holds no state. Each call builds the
 * platform's pay object and order info, casts the given context to Activity and hands them to
 * EasyPay.pay. Success, failure and cancel are forwarded as reported, with only the error message
 * passed on for failures.
 */
package com.jalrario.cdi.home.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solrito.common.utils.LogUtil;
import com.xgr.alipay.alipay.AliPay;
import com.xgr.alipay.alipay.AlipayInfoImpli;
import com.xgr.easypay.EasyPay;
import com.xgr.easypay.callback.IPayCallback;
import com.xgr.wechatpay.wxpay.WXPay;
import com.xgr.wechatpay.wxpay.WXPayInfoImpli;
import com.jalrario.cdi.home.bean.IPayResultCallback;

public class PayController {

    private static PayController payController;

    private PayController() {

    }

    public static PayController getSingleInstance() {
        if (payController == null) {
            synchronized (PayController.class) {
                //防止多线程同时进入造成instance被多次实例化
                if (payController == null) {
                    payController = new PayController();
                }
            }
        }
        return payController;
    }

    /**
     * 微信支付
     */
    public void wxPay(JSONObject jsonObject, Context context, final IPayResultCallback callback) {
        // A null order object returns without starting a payment or calling the callback, so the
        // caller gets no result at all.
        if (jsonObject != null) {
            WXPay wxPay = WXPay.getInstance();
            WXPayInfoImpli wxPayInfoImpli = new WXPayInfoImpli();
            // Setter values come from the order object's JSON keys; the timestamp is read as a
            // number and passed on as decimal text, e.g. 1234 becomes "1234".
            wxPayInfoImpli.setTimestamp(String.valueOf(jsonObject.getLong("timestamp")));
            wxPayInfoImpli.setPrepayId(jsonObject.getString("prepayid"));
            wxPayInfoImpli.setPartnerid(jsonObject.getString("partnerid"));
            wxPayInfoImpli.setAppid(jsonObject.getString("appid"));
            wxPayInfoImpli.setNonceStr(jsonObject.getString("noncestr"));
            wxPayInfoImpli.setPackageValue(jsonObject.getString("package"));
            wxPayInfoImpli.setSign(jsonObject.getString("sign"));

            // The context must be an Activity; any other Context fails the cast with a
            // ClassCastException before the payment starts.
            EasyPay.pay(wxPay, (Activity) context, wxPayInfoImpli, new IPayCallback() {
                @Override
                public void success() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void failed(int errCode, String errMsg) {
                    // Only the WeChat path logs the error code; the callback receives just the
                    // message, so callers never see the code.
                    LogUtil.e("PayController", "wxPay :" + errCode);
                    if (callback != null) {
                        callback.onFailed(errMsg);
                    }
                }

                @Override
                public void cancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * 支付宝支付
     */
    public void aliPay(String orderInfo, Context context, final IPayResultCallback callback) {
        // A null or empty order string starts nothing and leaves the callback uncalled.
        if (!TextUtils.isEmpty(orderInfo)) {
            AliPay aliPay = new AliPay();
            AlipayInfoImpli payInfo = new AlipayInfoImpli();
            // The order string goes into the Alipay pay info unchanged; no fields are parsed or
            // added here.
            payInfo.setOrderInfo(orderInfo);
            EasyPay.pay(aliPay, (Activity) context, payInfo, new IPayCallback() {
                @Override
                public void success() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void failed(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailed(errMsg);
                    }
                }

                @Override
                public void cancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }
}

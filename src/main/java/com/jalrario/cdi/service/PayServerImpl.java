/*
 * Requests payment data for a given vci and payment type from the pay endpoint, and hands the
 * caller only the pay_data part of a successful reply. A lazily created singleton provides one
 * shared instance. Each call posts through the shared HttpClientUtil and unpacks the JSON reply in
 * the response callback.
 */
package com.jalrario.cdi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrito.common.net.ICallback;
import com.solrito.common.net.impl.https.HttpClientUtil;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.home.bean.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取支付信息实现类
 */
public class PayServerImpl {
    private final String TAG = "PayServerImpl";
    private static PayServerImpl payServer;

    private PayServerImpl() {
    }

    /**
     * Double-checked creation. The outer check skips locking once the instance exists, and the
     * inner one stops two threads that both passed the first check from each creating an instance.
     */
    public static PayServerImpl getSingleInstance() {
        if (payServer == null) {
            synchronized (PayServerImpl.class) {
                if (payServer == null) {
                    payServer = new PayServerImpl();
                }
            }
        }
        return payServer;
    }

    /**
     * @param payType  支付方式
     * @param callback 回调
     */
    public void getPayInfo(String vci, String payType, ICallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vci", vci);

        params.put("pay_type", payType);

        // The goods id depends on the build: 3 for kxspirit and 1 for every other build type.
        if (BuildType.kxspirit == Service.getBuildType()) {
            params.put("goods_id", 3);
        } else {
            params.put("goods_id", 1);
        }

        HttpClientUtil httpClientUtil = HttpClientUtil.getSingleInstance();
        httpClientUtil.post("https://pay.vendor.example/api/Pay/elfApp", params, new ICallback() {

            @Override
            public void onSuccess(final Object data) {
                String errMsg = "";
                if (callback == null) {
                    return;
                }

                if (data != null) {
                    PayResult payResult = JSON.parseObject(data.toString(), PayResult.class);
                    // Code 1 marks success. For a reply like {"code":1,"data":{"pay_data":...}},
                    // only the pay_data value is passed on, and it is null if the key is absent.
                    if (payResult.getCode() == 1) {
                        Object obj = payResult.getData();
                        if (obj != null) {
                            JSONObject jsonObject = JsonUtil.parseObject(obj.toString());
                            if (jsonObject != null) {
                                Object payInfo = jsonObject.get("pay_data");
                                callback.onSuccess(payInfo);
                                return;
                            }
                        }
                    }

                    // A non-success code, or a success with no usable data object, ends here with
                    // the server's message. A null response body leaves errMsg empty. Both cases
                    // report code 0.
                    errMsg = payResult.getMsg();
                }

                callback.onFailed(0, errMsg);
            }

            @Override
            public void onFailed(int code, String errMsg) {
                // Transport failures are logged, then forwarded with their original code and
                // message.
                LogUtil.e(TAG, "getPayInfo : " + errMsg);
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        });


    }
}

/*
 * Fetches the latest app version record from the update endpoint, tagging the request with a
 * numeric type derived from the current build type. The reply's data is parsed into a VersionInfo
 * and passed to the caller's ICallback. It is a lazily created singleton, and UpdateCheckService
 * is the caller shown here.
 */
package com.jalrario.cdi.service;

import com.alibaba.fastjson.JSON;
import com.solrito.common.net.ICallback;
import com.solrito.common.net.impl.https.HttpClientUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.home.bean.VersionInfo;
import com.jalrario.cdi.js.bean.CallbackResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取app版本更新信息
 */
public class UpdateServerImpl {
    private final String TAG = "UpdateServerImpl";
    private static UpdateServerImpl updateServer;

    private UpdateServerImpl() {
    }

    /**
     * Uses the same double-checked lazy creation as PayServerImpl, so later calls reuse the first
     * instance created.
     */
    public static UpdateServerImpl getSingleInstance() {
        if (updateServer == null) {
            synchronized (UpdateServerImpl.class) {
                if (updateServer == null) {
                    updateServer = new UpdateServerImpl();
                }
            }
        }
        return updateServer;
    }


    public void getVersionInfo(ICallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vci", "");

        // Each listed build type maps to its own type code from 2 to 9; for example, x003spirit
        // sends 6. Any build type not listed falls back to 1.
        if (Service.getBuildType() == BuildType.kaxiuspirit) {
            params.put("type", 2);
        } else if (Service.getBuildType() == BuildType.vehiclespirit) {
            params.put("type", 3);
        } else if (Service.getBuildType() == BuildType.xingkaspirit) {
            params.put("type", 4);
        } else if (Service.getBuildType() == BuildType.kxspirit) {
            params.put("type", 5);
        } else if (Service.getBuildType() == BuildType.x003spirit) {
            params.put("type", 6);
        } else if (Service.getBuildType() == BuildType.x003Plusspirit) {
            params.put("type", 7);
        } else if (Service.getBuildType() == BuildType.x005spirit) {
            params.put("type", 8);
        } else if (Service.getBuildType() == BuildType.x005Plusspirit) {
            params.put("type", 9);
        } else {
            params.put("type", 1);
        }

        String url = "https://update.vendor.example/index.php/ElfApk/apkVersion";

        HttpClientUtil httpClientUtil = HttpClientUtil.getSingleInstance();
        httpClientUtil.post(url, params, new ICallback() {

            @Override
            public void onSuccess(final Object data) {
                if (callback == null) {
                    return;
                }

                if (data != null) {
                    CallbackResult callbackResult = JSON.parseObject(data.toString(), CallbackResult.class);
                    // On code 1, the caller gets a VersionInfo, or null when the reply carries no
                    // data. UpdateCheckService treats null as no update.
                    if (callbackResult.getCode() == 1) {
                        Object obj = callbackResult.getData();
                        VersionInfo info = null;
                        if (obj != null) {
                            info = JSON.parseObject(obj.toString(), VersionInfo.class);
                        }

                        callback.onSuccess(info);
                        return;
                    }

                    // A non-success code is reported as code 0 with an empty message.
                    callback.onFailed(0, "");
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                // Network or HTTP failures are logged, then forwarded with their original code and
                // message.
                LogUtil.e(TAG, "getVersionInfo = " + errMsg);
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        });

    }

}

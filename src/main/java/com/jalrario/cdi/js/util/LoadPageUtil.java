/*
 * Decides what a WebView shows and keeps an unzipped local copy of a web page package. toLoadUrl
 * is the entry point. In local test mode it loads a configurable URL directly. Otherwise it
 * derives zip and folder paths from the download URL's last segment and either checks that
 * index.html exists or loads the page through loadUrl. When index.html is missing and no URL is
 * given, the bundled zip for the build type is unpacked, and unzipResultRunnable then loads the
 * page, reports to the callback, or falls back through downloadUrlFailDeal. All state lives in one
 * singleton, so the setters must run before toLoadUrl, and overlapping loads overwrite each
 * other's paths.
 */
package com.jalrario.cdi.js.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solrito.common.net.ICallback;
import com.solrito.common.net.impl.Loader;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.home.util.UnzipUtil;
import com.jalrario.cdi.js.controller.FileManager;
import com.jalrario.cdi.js.controller.LoadUrlManager;
import com.jalrario.cdi.js.listener.IUnzipListener;

import java.io.File;

public class LoadPageUtil {
    private String TAG = "LoadPageUtil";
    /**
     * The no-argument Handler binds to the looper of the thread that first calls
     * getSingleInstance. Unzip results are posted to it, so WebView and dialog work runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * True when toLoadUrl got no WebView. The package is only checked or unpacked, and the outcome
     * goes to the callback instead of being shown.
     */
    private boolean onlyDownload = false;
    /**
     * Set by each unzipAndSaveFile call; when true, the unzip result goes to the callback rather
     * than into the WebView.
     */
    private boolean isOnlyUnzip = false;
    private String curDownloadUrl;
    private AlertDialog loadingDialog;
    /**
     * Kept between calls together with saveZipPath. toLoadLocalUrl fills in build-type defaults
     * only when they are empty, and downloadUrlFailDeal clears both to force a fresh choice.
     */
    private String unzipPath;
    private String saveZipPath;
    /**
     * Address of index.html, computed by loadUrl and loaded after a successful unzip.
     */
    private String route;
    private Context context;
    private ICallback callback;
    private static LoadPageUtil loadPageUtil;
    /**
     * Null after a successful unzip and set to a failure text on fail or cancel;
     * unzipResultRunnable branches on it.
     */
    private String message;
    private WebView bridgeWebView;

    private LoadPageUtil() {

    }

    /**
     * Lazily creates the single shared instance, so every caller shares its callback, dialog,
     * paths and flags.
     */
    public static LoadPageUtil getSingleInstance() {
        if (loadPageUtil == null) {
            synchronized (LoadPageUtil.class) {
                if (loadPageUtil == null) {
                    loadPageUtil = new LoadPageUtil();
                }
            }
        }
        return loadPageUtil;
    }

    /**
     * Each setter returns the singleton, so calls can be chained before toLoadUrl.
     */
    public LoadPageUtil setContext(Context context) {
        this.context = context;
        return loadPageUtil;
    }

    public LoadPageUtil setCallback(ICallback callback) {
        this.callback = callback;
        return loadPageUtil;
    }

    public LoadPageUtil setLoadingDialog(AlertDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        return loadPageUtil;
    }


    /**
     * A null WebView switches to download-only mode, where the outcome is reported only through
     * the callback.
     */
    public void toLoadUrl(WebView bridgeWebView, String curDownloadUrl) {
        if (bridgeWebView == null) {
            onlyDownload = true;
        } else {
            onlyDownload = false;
        }
        // In local test mode the package is skipped entirely. The WebView loads the
        // "config.webLocal" preference, with a default that depends on the build type, and a
        // download-only request simply fails.
        if (LogUtil.isTestLocal()) {
            if (!onlyDownload) {
                String localUrl = "";
                if (Service.getBuildType() == BuildType.kaxiuspirit) {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "https://web-dev.example");
                } else if (Service.getBuildType() == BuildType.vehiclespirit) {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "http://192.168.1.241:8111");
                } else if (Service.getBuildType() == BuildType.xingkaspirit) {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "http://192.168.1.241:8101");
                } else if (Service.getBuildType() == BuildType.xtruckspirit) {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "https://web-dev.example");
                } else if (Service.getBuildType() == BuildType.kxspirit) {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "http://192.168.1.122:8082");
                } else {
                    localUrl = SPUtils.getInstance().getString("config.webLocal", "https://web-dev.example");
                }
                if (!TextUtils.isEmpty(localUrl) && !localUrl.contains("http://") && !localUrl.contains("https://")) {
                    localUrl = "http://" + localUrl;
                }
                String finalLocalUrl = localUrl;
                // The load is posted to the WebView's message queue so it runs on the thread that
                // owns the view.
                bridgeWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        bridgeWebView.loadUrl(finalLocalUrl);
                    }
                });
                LogUtil.i(TAG, "加载本地: localUrl: " + localUrl);
            } else {
                if (callback != null) {
                    callback.onFailed(0, "");
                }
            }
        } else {
            String pageRootPath = FileManager.getPageRootPath();
            // Without a page root there is nowhere to store or find a package, so the request
            // fails at once.
            if (TextUtils.isEmpty(pageRootPath)) {
                if (callback != null) {
                    callback.onFailed(0, "");
                }
                return;
            }
            // Must run before the checks below, because it sets saveZipPath and unzipPath from the
            // URL, and both the index.html check and toLoadLocalUrl read them.
            loadUrlPath(curDownloadUrl, pageRootPath);
            if (onlyDownload) {
                if (TextUtils.isEmpty(curDownloadUrl)) {
                    if (callback != null) {
                        callback.onFailed(0, "");
                    }
                } else {
                    // 判断资源包是否存在
                    File file = new File(FileManager.getWebLocalPath(unzipPath, "index.html"));
                    // unzipPath here comes from the URL, so success means the package for that URL
                    // is already unpacked.
                    if (!file.exists()) {
                        // 资源包不存在
                        LogUtil.d(TAG, "资源包不存在");
                        if (callback != null) {
                            callback.onFailed(0, "");
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }
            } else {
                toLoadLocalUrl(bridgeWebView, curDownloadUrl, pageRootPath);
            }
        }
    }

    /**
     * Fills in the default folder and zip path for the build type only when they are empty, and
     * then blanks curUrl. That sends loadUrl to the bundled package. When both paths were already
     * set from a URL, the URL passes through unchanged.
     */
    private void toLoadLocalUrl(WebView bridgeWebView, String curUrl, String rootPath) {
        if (TextUtils.isEmpty(unzipPath)) {
            if (Service.getBuildType() == BuildType.kaxiuspirit) {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024070317");
            } else if (Service.getBuildType() == BuildType.vehiclespirit) {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024060714");
            } else if (Service.getBuildType() == BuildType.xingkaspirit) {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024072317");
            } else if (Service.getBuildType() == BuildType.xtruckspirit
                    || Service.getBuildType() == BuildType.x003spirit
                    || Service.getBuildType() == BuildType.x003Plusspirit
                    || Service.getBuildType() == BuildType.x005spirit
                    || Service.getBuildType() == BuildType.x005Plusspirit
            ) {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024072308");
            } else if (Service.getBuildType() == BuildType.kxspirit) {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024072310");
            } else {
                unzipPath = FileManager.getWebLocalPath(rootPath, "2024070513");
            }
            // Blanking curUrl is what makes loadUrl unpack the bundled zip instead of only logging
            // that the package is missing.
            curUrl = "";
        }
        if (TextUtils.isEmpty(saveZipPath)) {
            if (Service.getBuildType() == BuildType.kaxiuspirit) {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "kaxiu_spirit.zip");
            } else if (Service.getBuildType() == BuildType.vehiclespirit) {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "vehicle_spirit.zip");
            } else if (Service.getBuildType() == BuildType.xingkaspirit) {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "xingka_spirit.zip");
            } else if (Service.getBuildType() == BuildType.xtruckspirit
                    || Service.getBuildType() == BuildType.x003spirit
                    || Service.getBuildType() == BuildType.x003Plusspirit
                    || Service.getBuildType() == BuildType.x005spirit
                    || Service.getBuildType() == BuildType.x005Plusspirit
            ) {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "xtruck_spirit.zip");
            } else if (Service.getBuildType() == BuildType.kxspirit) {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "kx_spirit.zip");
            } else {
                saveZipPath = FileManager.getWebLocalPath(rootPath, "huka_spirit.zip");
            }
            curUrl = "";
        }
        loadUrl(bridgeWebView, curUrl, unzipPath, saveZipPath);
    }

    /**
     * For a URL ending in /pages/app_v2.zip, saveZipPath becomes the root joined with app_v2.zip
     * and unzipPath the root joined with app_v2. An empty URL leaves both paths unchanged, and
     * replace strips every ".zip" in the name.
     */
    private void loadUrlPath(String curDownloadUrl, String rootPath) {
        if (!TextUtils.isEmpty(curDownloadUrl)) {
            String[] urls = curDownloadUrl.split("\\/");
            if (urls.length > 0) {
                String localZipName = urls[urls.length - 1];
                saveZipPath = FileManager.getWebLocalPath(rootPath, localZipName);
                localZipName = localZipName.replace(".zip", "");
                unzipPath = FileManager.getWebLocalPath(rootPath, localZipName);
            }
        }

    }

    /**
     * Stores the URL and WebView for the later unzip result, and shows index.html at once when it
     * exists under unzipPath. Otherwise, with no URL, it unpacks the bundled zip for the build
     * type; with a URL it only logs that the package is missing.
     */
    public void loadUrl(WebView bridgeWebView, String curDownloadUrl, String unzipPath, String saveZipPath) {
        this.curDownloadUrl = curDownloadUrl;
        this.bridgeWebView = bridgeWebView;
        route = FileManager.getWebPagePath(unzipPath, "index.html");
        File file = new File(FileManager.getWebLocalPath(unzipPath, "index.html"));
        if (!file.exists()) {
            // 本地文件是否存在
            if (TextUtils.isEmpty(curDownloadUrl)) {
                // 下载链接为空，使用本地资源
                String localRootPath = FileManager.getPageRootPath();
                // Runs before the bundled zip is resolved and unpacked, so the deletion cannot
                // remove the newly unpacked files.
                FileUtil.deleteDirInFile(new File(localRootPath));
                LogUtil.d(TAG, "解压本地资源包===");
                // Uses the same build-type-to-zip mapping as the default saveZipPath in
                // toLoadLocalUrl; both must change together when a build type is added.
                String assetsPath = FileManager.getFromAssetsPath(Service.getBuildType() == BuildType.kaxiuspirit ? "kaxiu_spirit.zip" :
                        Service.getBuildType() == BuildType.vehiclespirit ? "vehicle_spirit.zip" :
                                Service.getBuildType() == BuildType.xingkaspirit ? "xingka_spirit.zip" :
                                        (Service.getBuildType() == BuildType.xtruckspirit
                                                || Service.getBuildType() == BuildType.x003spirit
                                                || Service.getBuildType() == BuildType.x003Plusspirit
                                                || Service.getBuildType() == BuildType.x005spirit
                                                || Service.getBuildType() == BuildType.x005Plusspirit
                                        ) ? "xtruck_spirit.zip" :
                                                Service.getBuildType() == BuildType.kxspirit ? "kx_spirit.zip" :
                                                        "huka_spirit.zip", saveZipPath);

                Loader.showLoading(loadingDialog);
                // The dialog was already shown just above, and isOnlyUnzip false keeps
                // unzipAndSaveFile from showing it a second time.
                unzipAndSaveFile(assetsPath, unzipPath, false);
            } else {
                LogUtil.d(TAG, "资源包不存在");
            }
        } else {
            LoadUrlManager.getSingleInstance(context).loadLocalPath(bridgeWebView, route);
        }
    }

    /**
     * Runs on the handler after every unzip attempt and always dismisses the loading dialog first.
     * On success it either reports to the callback or saves the URL and loads route. On failure in
     * a visible load that has a URL, it falls back instead of reporting.
     */
    Runnable unzipResultRunnable = new Runnable() {
        @Override
        public void run() {
            Loader.cancelDialog();
            if (TextUtils.isEmpty(message)) {
                LogUtil.d(TAG, "解压html  success===================");
                if (onlyDownload || isOnlyUnzip) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    // 本地存储历史记录
                    SPUtils.getInstance(context.getPackageName()).put("saveUrl", curDownloadUrl);
                    bridgeWebView.loadUrl(route);
                }
            } else {
                // An empty curDownloadUrl means the bundled page itself failed: there is nothing
                // left to fall back to, so the failure is reported instead.
                if (onlyDownload || isOnlyUnzip || TextUtils.isEmpty(curDownloadUrl)) {
                    if (callback != null) {
                        callback.onFailed(0, message);
                    }
                } else {
                    downloadUrlFailDeal(curDownloadUrl);
                }

            }
        }
    };

    /**
     * Falls back after a failed unzip. Both paths are cleared, and if saveUrl differs from the
     * failed URL, that package's paths are restored. For example, with saveUrl A and a failed B,
     * A's folder is loaded if its index.html exists. If saveUrl is empty or equals B, the default
     * folder is used and, when it is missing, the bundle is unpacked with an empty URL, so a
     * second failure reaches the callback instead of looping.
     */
    private void downloadUrlFailDeal(String curDownloadUrl) {
        String pageRootPath = FileManager.getPageRootPath();
        String downloadUrl = "";
        unzipPath = "";
        saveZipPath = "";

        if (context != null) {
            downloadUrl = SPUtils.getInstance(context.getPackageName()).getString("saveUrl");
            // Skipping a saveUrl equal to the failed URL avoids retrying the same broken package.
            if (!TextUtils.isEmpty(downloadUrl) && !downloadUrl.equals(curDownloadUrl)) {
                loadUrlPath(downloadUrl, pageRootPath);
            }
        }
        toLoadLocalUrl(bridgeWebView, downloadUrl, pageRootPath);
    }

    /**
     * Unpacks a zip already on disk. With isOnlyUnzip true it shows the dialog itself and reports
     * only through the callback. message is reset so that an earlier failure does not carry into
     * this result.
     */
    public void unzipAndSaveFile(String saveZipPath, String unzipPath, boolean isOnlyUnzip) {
        LogUtil.d(TAG, "解压h5 zip html====== " + saveZipPath);
        message = null;
        this.isOnlyUnzip = isOnlyUnzip;
        if (isOnlyUnzip) {
            Loader.showLoading(loadingDialog);
        }
        UnzipUtil.getSingleInstance().unzipAndLoadPath(saveZipPath, unzipPath, new IUnzipListener() {
            @Override
            public void onSuccess(Object o) {
                handler.post(unzipResultRunnable);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // The listener only sets message and posts; all UI and callback work happens in
                // unzipResultRunnable on the handler's thread.
                message = "解压数据包失败";
                handler.post(unzipResultRunnable);
            }

            @Override
            public void onCancel() {
                message = "取消解压数据包";
                handler.post(unzipResultRunnable);
            }
        });
    }

}

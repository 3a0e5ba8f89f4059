/*
 * Runs one update check when started. If a login token is cached, it asks UpdateServerImpl for the
 * latest version. When the server's version number exceeds the installed version code, it opens
 * UpdateDialogActivity with the version details. Each path shown ends in stopSelf, so the service
 * lives only for the check, and from API level O it runs in the foreground while it works.
 */
package com.jalrario.cdi.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.solrito.common.net.ICallback;
import com.solrito.common.utils.AppUtil;
import com.solrito.common.utils.CacheUtil;
import com.jalrario.cdi.R;
import com.jalrario.cdi.home.activity.UpdateDialogActivity;
import com.jalrario.cdi.home.bean.VersionInfo;

/**
 * 检测版本是否需要更新
 */
public class UpdateCheckService extends Service {

    private static final String TAG = "UpdateCheckService";
    /**
     * Set by the response callback and read by showUpdateDialog, which puts it into the dialog's
     * intent.
     */
    private VersionInfo versionInfo;

    public UpdateCheckService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // From API level O, the service is made foreground with a low-importance channel and
            // an empty notification. Failures here are caught so the check itself still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "template";
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = ( NotificationManager ) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).build();
                startForeground(1, notification);// 开启前台服务
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkUpdate();
        // One check per start: the service stops itself when it ends and is not restarted.
        return START_NOT_STICKY;
    }


    /**
     * 检测版本是否需要更新
     */
    private void checkUpdate() {
        CacheUtil cacheUtil = CacheUtil.getSingleInstance(this);
        // An empty or missing token means no one is logged in, so no request is sent and the
        // service stops at once.
        String token = cacheUtil.getToken();
        // 用户已登录,查询是否有新版本
        if (!TextUtils.isEmpty(token)) {
            UpdateServerImpl updateServer = UpdateServerImpl.getSingleInstance();
            updateServer.getVersionInfo(new ICallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object != null) {
                        versionInfo = (VersionInfo) object;
                        // The server sends the version as a string, which is parsed and compared
                        // with the integer version code. For example, installed code 12 against
                        // "13" opens the dialog, while "12" does not.
                        int newVersion = Integer.parseInt(versionInfo.getVersions());
                        if (AppUtil.getAppVersionCode() < newVersion) {
                            showUpdateDialog();
                        }
                    }
                    // The service stops after the reply whether or not a dialog was shown.
                    stopSelf();
                }

                @Override
                public void onFailed(int code, String errMsg) {
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
    }

    /**
     * 弹出更新版本对话框
     */
    private void showUpdateDialog() {

        Intent intent = new Intent(this, UpdateDialogActivity.class);
        // NEW_TASK is needed because the activity is started from a service, which has no task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("versionInfo", versionInfo);
        startActivity(intent);
    }
}

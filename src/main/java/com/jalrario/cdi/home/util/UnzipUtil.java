package com.jalrario.cdi.home.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalrario.cdi.js.bean.RequestErrCode;
import com.jalrario.cdi.js.listener.IUnzipListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files (H5 bundles, CDB packages) on a worker thread.
 */
public class UnzipUtil {

    private static volatile UnzipUtil unzipUtil;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UnzipUtil() {
    }

    public static UnzipUtil getSingleInstance() {
        if (unzipUtil == null) {
            synchronized (UnzipUtil.class) {
                if (unzipUtil == null) {
                    unzipUtil = new UnzipUtil();
                }
            }
        }
        return unzipUtil;
    }

    /**
     * Unpacks zipPath into destDir (created if missing, existing files are overwritten) on a
     * worker thread. The listener is called on the main looper: onSuccess with the
     * List&lt;String&gt; of the absolute paths of the files written (in zip order);
     * onFail(RequestErrCode.PARAM_ERR, ..) when a path is empty or the zip does not exist,
     * onFail(RequestErrCode.FAILED, ..) on a read/write error or an entry that would leave
     * destDir. There is no way to cancel, so onCancel is not called.
     */
    public void unzipAndLoadPath(String zipPath, String destDir, IUnzipListener listener) {
        new Thread("unzip") {
            @Override
            public void run() {
                unzip(zipPath, destDir, listener);
            }
        }.start();
    }

    private void unzip(String zipPath, String destDir, IUnzipListener listener) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(destDir) || !new File(zipPath).isFile()) {
            postFail(listener, RequestErrCode.PARAM_ERR, "zip not found: " + zipPath);
            return;
        }
        List<String> files = new ArrayList<>();
        byte[] buf = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            File dest = new File(destDir).getCanonicalFile();
            if (!dest.isDirectory() && !dest.mkdirs()) {
                postFail(listener, RequestErrCode.FAILED, "cannot create " + destDir);
                return;
            }
            String destPrefix = dest.getPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.equals(dest) && !out.getPath().startsWith(destPrefix)) {
                    postFail(listener, RequestErrCode.FAILED, "bad zip entry: " + entry.getName());
                    return;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = zis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                }
                files.add(out.getAbsolutePath());
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException: e.g. an entry name that is not valid UTF-8
            e.printStackTrace();
            postFail(listener, RequestErrCode.FAILED, String.valueOf(e.getMessage()));
            return;
        }
        post(() -> listener.onSuccess(files));
    }

    private void postFail(IUnzipListener listener, int code, String msg) {
        post(() -> listener.onFail(code, msg));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

/*
 * Builds file-system paths under the app's external Downloads directory, which
 * FileUtil.getExternalDir supplies, for named files, a "web" folder and a "CDB" folder. The path
 * methods are static but read the static context that only init sets, so init must be called on
 * the singleton before any of them. When the root cannot be resolved, most of them return an empty
 * string, while getCDBRootPath returns null.
 */
package com.jalrario.cdi.js.controller;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solrito.common.utils.FileUtil;

import java.io.File;

public class FileManager {

    private static FileManager fileManager;
    /**
     * Read by every static path method below and set only by init, so it stays null until init is
     * called.
     */
    private static Context context;

    private FileManager() {

    }

    public static FileManager getSingleInstance() {
        if (fileManager == null) {
            synchronized (FileManager.class) {
                if (fileManager == null) {
                    fileManager = new FileManager();
                }
            }
        }
        return fileManager;
    }

    public void init(Context context) {
        FileManager.context = context;
    }

    public static String getPathByFileName(String fileName) {

        String rootPath = FileUtil.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
        if (TextUtils.isEmpty(rootPath)) {
            return "";
        }

        // A null or empty name yields the root itself. Otherwise root "/r" and name "a.zip" give
        // "/r/a.zip", using Android's "/" separator.
        if (TextUtils.isEmpty(fileName)) {
            return rootPath;
        }

        return rootPath + File.separator + fileName;
    }

    /**
     * 获取网页资源根路径
     */
    public static String getPageRootPath() {
        String rootPath = FileUtil.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
        if (TextUtils.isEmpty(rootPath)) {
            return "";
        } else {
            return rootPath + File.separator + "web";
        }
    }

    public static String getCDBPathByName(String fileName) {
        // A null root from getCDBRootPath is caught by isEmpty, so this returns "" rather than a
        // path that starts with "null".
        String rootPath = getCDBRootPath();
        if (TextUtils.isEmpty(rootPath)) {
            return "";
        } else {
            return rootPath + File.separator + fileName;
        }
    }

    public static String getCDBRootPath() {
        String rootPath = FileUtil.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        } else {
            return rootPath + File.separator + "CDB";
        }
    }

    public static String getWebLocalPath(String folderName, String fileName) {
        return folderName + File.separator + fileName;
    }

    public static String getWebPagePath(String folderName, String fileName) {
        return "file://" + getWebLocalPath(folderName, fileName);
    }

    public static String getFromAssetsPath(String assetName, String destPath) {
        return FileUtil.getFromAssetsPath(context, assetName, destPath);
    }
}

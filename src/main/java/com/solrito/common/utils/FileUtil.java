package com.solrito.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: the day log files, plain writes, directory clearing, the app's external
 * directories and copying assets out. Nothing here logs through LogUtil, which writes through this
 * class.
 */
public class FileUtil {

    private static final String LOG_DIR = "vivian";
    private static final String DAY_LOG_FILE_NAME = "log.txt";
    private static final String BLE_DAY_LOG_FILE_NAME = "ble_log.txt";

    /**
     * Appends msg to today's app log, <external files>/vivian/yyyy-MM-ddlog.txt.
     */
    public static void writeDayLogFile(String msg) {
        writeLogLine(DAY_LOG_FILE_NAME, msg);
    }

    /**
     * Appends msg to today's BLE log, <external files>/vivian/yyyy-MM-ddble_log.txt.
     */
    public static void writeBleDayLogFile(String msg) {
        writeLogLine(BLE_DAY_LOG_FILE_NAME, msg);
    }

    /**
     * Text gets a time stamp and ends the line; a blank msg (such as "\n") is appended as it is,
     * to separate blocks. Nothing is written without external storage.
     */
    private static synchronized void writeLogLine(String fileName, String msg) {
        String root = getExternalDir(Service.getApplicationContext(), null);
        if (TextUtils.isEmpty(root) || msg == null) {
            return;
        }
        File dir = new File(root, LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String line = msg.trim().isEmpty() ? msg
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "    " + msg + "\n";
        try (FileWriter writer = new FileWriter(new File(dir, day + fileName), true)) {
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes data to path, replacing any file there and creating missing folders.
     *
     * @return false when the write failed
     */
    public static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes everything inside dir, sub folders included; dir itself stays.
     */
    public static void deleteDirInFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirInFile(file);
            }
            file.delete();
        }
    }

    /**
     * The app's external files directory of the given type (Environment.DIRECTORY_*, or null for
     * the root); "" when there is none.
     */
    public static String getExternalDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            return "";
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Copies the asset assetName to destPath, replacing any file there.
     *
     * @return destPath, or "" when the asset could not be copied
     */
    public static String getFromAssetsPath(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

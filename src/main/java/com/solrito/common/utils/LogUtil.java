/*
 * Collects the app's logging calls and its debug switches. The level methods pass non-empty
 * messages to FileUtil.writeDayLogFile, while two synchronized writers append timestamped lines to
 * per-day files in a "vivian" folder on external storage. The switches are booleans in the private
 * SharedPreferences file "vivian", and the defaults for file writing and the log switch depend on
 * whether the app version name contains "B". The preferences instance and MYLOG_SWITCH are both
 * set when the class loads, so Service.getApplicationContext() must already return a context
 * before any member is first used.
 */
package com.solrito.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /**
     * Both names are appended directly after a yyyy-MM-dd date with no separator, giving one file
     * per day.
     */
    private static final String MY_BLE_LOG_FILE_NAME = "ble_log.txt";                         //本类输出的日志文件名称
    private static final String MY_LOG_FILE_NAME = "log.txt";                            //本类输出的日志文件名称

    /**
     * app正式包默认不开log 其它版本按需开关
     */
    private static Boolean MYLOG_SWITCH;
    public static final Boolean IS_LOCAL_TEST = false;
    public static final Boolean IS_TEST = true;

    private static char MYLOG_TYPE = 'v';                                            //日志类型
    /**
     * Folder name below external storage used by both path builders.
     */
    private static String MYLOG_PATH_SDCARD_DIR = "vivian";                            //日志文件在sdcard中的路径


    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must be used by one thread at
     * a time: only the two synchronized file writers below use them.
     */
    private final static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //日志的输出格式
    /**
     * Forms the day part of log file names in the default time zone, so a new file starts at local
     * midnight.
     */
    private static final SimpleDateFormat logFileSdf = new SimpleDateFormat("yyyy-MM-dd");                    //日志文件格式


    private static final SharedPreferences sp = Service.getApplicationContext().getSharedPreferences("vivian", Context.MODE_PRIVATE);

    /**
     * 版本名包含B时写日志文件默认开，否则默认关
     */
    public static Boolean getMylogWriteToFile() {
        // A stored "IsLogWriteToFile" value wins. Without one, the default is true only for a
        // non-empty version name containing "B".
        String versionName = AppUtil.getAppVersionName(Service.getApplicationContext());
        boolean defaultValue = !TextUtils.isEmpty(versionName) && versionName.contains("B");
        return sp.getBoolean("IsLogWriteToFile", defaultValue);
    }

    public static void setMylogWriteToFile(boolean switchFlag) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsLogWriteToFile", switchFlag);
        // commit writes synchronously on the calling thread and reports success; the
        // local-environment, log and debug switches use apply, which writes in the background.
        editor.commit();
    }

    public static String TASK_ID = "";

    static {
        // MYLOG_SWITCH is assigned nowhere else in the class: it is true for version names
        // containing "B" and false otherwise.
        if (AppUtil.getAppVersionName(Service.getApplicationContext()).contains("B")) {
            MYLOG_SWITCH = IS_TEST;
        } else {
            MYLOG_SWITCH = IS_LOCAL_TEST;
        }
    }

    /**
     * 非空的日志内容都写入按天的日志文件
     */
    public static void w(String tag, String msg) { // 警告信息
        log(tag, msg, 'w');
    }

    public static void e(String tag, String msg) { // 错误信息
        log(tag, msg, 'e');
    }

    public static void d(String tag, String msg) {// 调试信息
        log(tag, msg, 'd');
    }

    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }

    public static void v(String tag, String msg) {
        log(tag, msg, 'v');
    }

    private static void log(String tag, String msg, char level) {
        // A null message becomes "" and, like an empty one, is then skipped, so nothing is written
        // for null or empty text. Only the message reaches the file writer, not the tag or level.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        if (!TextUtils.isEmpty(msg)) {
            if (!MYLOG_SWITCH) {
                getMylogWriteToFile();
            }
            FileUtil.writeDayLogFile(msg);
        }
    }

    /**
     * 获取日志目录路径
     */
    private static String getLogPath() {
        String path = "";
        // An empty path here, when external storage isn't mounted, makes the writer return without
        // writing. From Android 11 (R) on, the folder sits under the app's own external files
        // directory; on earlier versions it sits under the storage root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 有存储的SDCard
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                path = Service.getApplicationContext().getExternalFilesDir("").getAbsolutePath() + File.separator + MYLOG_PATH_SDCARD_DIR;
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MYLOG_PATH_SDCARD_DIR;
            }
        }
        return path;
    }

    private static String getLogOtherPath(String dirName) {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 有存储的SDCard
            // Unlike getLogPath, this always uses the storage root, with the given folder below
            // vivian; for example, dirName "ble" gives <root>/vivian/ble.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MYLOG_PATH_SDCARD_DIR + File.separator + dirName;
        }
        return path;
    }

    /**
     * 打开日志文件并写入日志
     */
    private static synchronized void writeLogtoFile(String level, String tag, String text) {
        Date curDate = new Date();
        String logFileDate = logFileSdf.format(curDate);
        String logTime = myLogSdf.format(curDate);
        // Each line holds the time to the second, then the level, tag and text, separated by four
        // spaces.
        String logString = logTime + "    " + level + "    " + tag + "    " + text;
        String filePath = getLogPath();
        if (filePath == null || "".equals(filePath)) {
            return;
        }
        // 打开log文件，追加写入
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // The mkdirs result isn't checked. If the folder can't be made, opening the
                // FileWriter throws an IOException that the catch below prints.
                file.mkdirs();//创建目录
            }
            File myLogFile = new File(filePath + File.separator + logFileDate + MY_LOG_FILE_NAME);// 文件名为日期加log.txt
            // Closing the BufferedWriter flushes it and also closes the underlying FileWriter, on
            // a failed write too.
            try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(myLogFile, true))) {//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                bufWriter.write(logString);
                bufWriter.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试模式开关
     */
    public static void setTestMode(boolean checked) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsTestMode", checked);
        editor.commit();
    }

    /**
     * H5日志开关
     */
    public static void setH5LogOpen(boolean checked){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isH5LogOpen", checked);
        editor.commit();
    }

    /**
     * 测试模式开关
     */
    public static Boolean isTestMode() {
        return sp.getBoolean("IsTestMode", false);
    }
    
    /**
     * H5日志开关
     */
    public static Boolean isH5LogOpen() {
        return sp.getBoolean("isH5LogOpen", false);
    }

    //本地环境开关
    public static void setTestLocal(boolean checked) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isTestLocal", checked);
        editor.apply();
    }

    //获取本地环境开关，默认不使用本地环境
    public static Boolean isTestLocal() {
        return sp.getBoolean("isTestLocal", false);
    }

    /**
     * 日志开关
     */
    public static void setLogSwitch(boolean checked) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogSwitch", checked);
        editor.apply();
    }

    /**
     * 测试 日志开关
     */
    public static Boolean isLogSwitch() {
        // A stored "isLogSwitch" value wins. Otherwise the default is computed on each call as
        // MYLOG_SWITCH or the file-write flag, and the || skips reading that flag when
        // MYLOG_SWITCH is true.
        return sp.getBoolean("isLogSwitch", MYLOG_SWITCH || getMylogWriteToFile());
    }

    //debug模式开关
    public static void setDebugSwitch(boolean checked) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDebugModel", checked);
        editor.apply();
    }

    public static Boolean isDebugSwitch() {
        return sp.getBoolean("isDebugModel", false);
    }

    /**
     * Shares the class lock with writeLogtoFile, so lines from concurrent callers are appended
     * whole and one after another. It writes only a timestamp and the content, to
     * <yyyy-MM-dd>ble_log.txt inside the folder from getLogOtherPath.
     */
    public static synchronized void writeLogToFile(String folderName, String content) {
        Date curDate = new Date();
        String logFileDate = logFileSdf.format(curDate);
        String logTime = myLogSdf.format(curDate);
        String logString = logTime + "    " + content;
        String filePath = getLogOtherPath(folderName);
        if (filePath == null || "".equals(filePath)) {
            return;
        }
        // 打开log文件，追加写入
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // mkdirs also creates the vivian folder when it is missing.
                file.mkdirs();//创建目录
            }
            File myLogFile = new File(filePath + File.separator + logFileDate + MY_BLE_LOG_FILE_NAME);// 文件名为日期加ble_log.txt
            try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(myLogFile, true))) {//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                bufWriter.write(logString);
                bufWriter.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

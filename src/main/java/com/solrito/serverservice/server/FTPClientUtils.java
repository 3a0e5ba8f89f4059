/*
 * Uploads local files to an FTP server through one Apache Commons FTPClient held by a lazily
 * created singleton. init stores host, port and credentials that connectServer reads, so it must
 * run before any connect or upload. The upload methods connect and log in themselves, store files
 * in binary passive mode, and disconnect in a finally block on every path. Results go only to the
 * optional UploadLogListener, which all callers share along with the one FTPClient.
 */
package com.solrito.serverservice.server;

import android.text.TextUtils;

import com.solrito.serverservice.listener.UploadLogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * <p>描述：类描述： 通过 FTP方式 传输文件到服务器
 */
public class FTPClientUtils {
    private static final String TAG = "MainActivity";
    /**
     * Created once with the singleton and reused, so every upload reconnects this same object
     * after the previous one was disconnected.
     */
    private final FTPClient ftpClient;
    private static FTPClientUtils ftpClientUtils = null;
    private String host;//ip 地址
    private UploadLogListener listener;
    private int port;//端口
    private String ftpName;//用户名
    private String ftpPwd;//密码

    public void setListener(UploadLogListener listener) {
        this.listener = listener;
    }

    private FTPClientUtils() {
        ftpClient = new FTPClient();
    }

    //单例
    public static FTPClientUtils getSingleInstance() {
        // Checked again inside the lock so that two threads which both saw null create only one
        // instance.
        if (ftpClientUtils == null){
            synchronized (FTPClientUtils.class) {
                if (ftpClientUtils == null){
                    ftpClientUtils = new FTPClientUtils();
                }
            }
        }
        return ftpClientUtils;
    }
    // 初始化变量
    public void init(String host, int port, String ftpName, String ftpPwd) {
        this.host = host;
        this.port = port;
        this.ftpName = ftpName;
        this.ftpPwd = ftpPwd;
    }

    public void ftpConnect() {
        //这个必须放在子线程中网络请求
        new Thread("client-ftp") {
            @Override
            public void run() {
                // Returns at once to the caller; the outcome arrives only through the listener,
                // and on success the connection stays open until ftpDisconnect.
                connectServer();
            }
        }.start();
    }
    //连接ftp 服务器
    private boolean connectServer() {
        boolean success = false;
        try {
            ftpClient.setControlEncoding("utf-8");
            ftpClient.connect(host,port);//连接ip地址与端口号
            // Only a positive completion reply to the connect goes on to login; any other reply
            // falls through to close the socket and report failure.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                // Binary type and passive mode are set even when login returned false; they only
                // matter on the success path.
                boolean isConn = ftpClient.login(ftpName, ftpPwd);// 登录
                //设置文件类型为二进制文件。
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                //设置被动模式，打通通道
                ftpClient.enterLocalPassiveMode();
                if (isConn) {
                    success = true;
                    if (listener != null)
                        listener.onConnectFTPSuccess();
                    // Returning here skips the failure branch below, so a success fires only
                    // onConnectFTPSuccess.
                    return true;
                }
            }
            //连接失败，主动关闭
            ftpClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            // e.g. login failed after connect: the socket is closed here
            ftpDisconnect();
        }
        // Code 1 marks a connect or login failure, unlike code 0, which the upload methods use for
        // a failed transfer.
        if (!success) {
            if (listener != null)
                listener.onUploadFailed(1, "连接失败");
        }
        return false;
    }


    // 关闭服务器连接
    public void  ftpDisconnect() {
        try {
            // Logout is tried only on an open connection, so a call before connecting or a second
            // call does nothing.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.logout();
                } finally {
                    // also when logout fails, e.g. the server already dropped the connection
                    ftpClient.disconnect();
                }
            }
        } catch (Exception ex) {
            // Errors from logout or disconnect are printed and swallowed; callers never see them.
            ex.printStackTrace();
        }
    }

    //上传文件
    public void ftpUpload(String localPath, String remotePath) {
        boolean success = false;
        FileInputStream fis = null;
        try {
            // One attempt here, then, only while none has succeeded, more in the loop after sleeps
            // of 20, 40 and 60 ms (i * 20). That is at most four attempts and 120 ms of waiting.
            success = connectServer();
            // Each failed connectServer call also fires onUploadFailed(1, ...): if all four
            // attempts fail, the listener gets four code 1 failures, then one code 0 failure after
            // the finally block.
            for (int i = 1; i < 4 && !success; i++) {
                try {
                    Thread.currentThread().sleep(i * 20);
                } catch (Exception e) {
                }
                //连接服务器
                success = connectServer();
                if (success) {
                    break;
                }
            }
            if (success) {//连接成功
                ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
                fis = new FileInputStream(localPath);
                // The server's boolean reply becomes the result, so a refused store counts as
                // failure even without an exception.
                success = ftpClient.storeFile(remotePath, fis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            // Runs on every path, including after a failed connect, where ftpDisconnect finds no
            // open connection.
            ftpDisconnect();//断开连接
        }
        if (success){
            if (listener != null)
                listener.onUploadFinished();
        } else {
            if (listener != null)
                listener.onUploadFailed(0, "上传失败");
        }
    }
    //同时上传多个文件
    public void ftpUploadList(List<File> pathList, String remotePath) {
        boolean success = false;
        FileInputStream fis = null;
        try {
            // A single connect attempt, with no retry as in ftpUpload.
            if (connectServer()) {
                // An empty list still counts as success once connected and fires onUploadFinished.
                success = true;
                for (int i = 0; i < pathList.size(); i++) {
                    File file = pathList.get(i);
                    String localPath = file.getAbsolutePath();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // The current time keeps names from colliding, e.g. remotePath "logs/app" and
                    // file "a.txt" at time 123 give "logs/app_123_a.txt".
                    String newRemotePath = remotePath + "_" + System.currentTimeMillis()+ "_" + file.getName() ;
                    fis = new FileInputStream(localPath);
                    // After one file fails, success stays false and the short circuit skips
                    // storeFile for every later file, though each is still opened and closed.
                    if (!success || !ftpClient.storeFile(newRemotePath, fis)) {
                        success = false;
                    }
                    fis.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            ftpDisconnect();
        }

        if (success){
            if (listener != null)
                listener.onUploadFinished();
        } else {
            if (listener != null)
                listener.onUploadFailed(0, "上传失败");
        }
    }

    //跳转到指定目录
    public boolean ftpChangePath(String path) {
        boolean ok;
        // Acts on whatever connection is open now; any exception is reported as false, the same as
        // a refused change.
        try {
            ok = ftpClient.changeWorkingDirectory(path);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    private void prepareStorePath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return;
        }
        // The regex matches one backslash, so "a\b\c" yields a, b and c, and each step moves
        // relative to the directory the previous step entered.
        String[] dirs = fullPath.split("\\\\");
        for (String dir : dirs){
            // Empty pieces from leading or doubled backslashes are skipped.
            if(!TextUtils.isEmpty(dir)){
                try {
                    boolean isExist = ftpClient.changeWorkingDirectory(dir);
                    if (!isExist) {
                        ftpClient.makeDirectory(dir);
                        ftpClient.changeWorkingDirectory(dir);
                    }
                } catch (IOException e) {
                    // An error skips only this piece; later pieces continue from wherever the
                    // working directory was left.
                    e.printStackTrace();
                }
            }
        }
    }

}

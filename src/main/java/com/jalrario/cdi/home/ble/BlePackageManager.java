/*
 * Builds the byte frames sent over BLE to a diagnostic box and parses the hex-string replies that
 * come back, reporting most outcomes through one ICallback with dealSuccess or dealFailed. Frames
 * have the layout checkPkg tests: a START pair, a two-byte length, that many content bytes
 * (usually with a mode byte first) and END. A reply that is still incomplete does not fail at
 * once; it arms a timeout runnable on a background Handler, and the parser for the next chunk
 * removes that timeout before deciding again. getPkgDataByValue builds a request and resets the
 * waiting state, so it runs before parsePkgDataByValue, which routes the reply by the same mode
 * and style fields.
 */
package com.jalrario.cdi.home.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solrito.blesdk.ComDeviceSdk;
import com.solrito.blesdk.bean.BleErrorCode;
import com.solrito.blesdk.bean.CDBConstants;
import com.solrito.blesdk.protocal.BleControllerCmd;
import com.solrito.blesdk.util.AlgorithmUtil;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.blesdk.util.MatchValueUtil;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.CDSInfo;
import com.solrito.common.utils.bean.Param;
import com.solrito.common.utils.bean.ReqChecksum;
import com.solrito.common.utils.bean.ResMulti;
import com.solrito.common.utils.bean.ResValue;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.home.bean.CumminsResultInfo;
import com.jalrario.cdi.home.bean.DiagnosisInfo;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.listener.ICcpChangeListener;
import com.jalrario.cdi.home.util.DataParseUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class BlePackageManager {
    private final String TAG = "BlePackageManager";
    /**
     * Wait used only by checkNegativeRes when a three-byte negative reply has ECU_78 as its last
     * byte; delayTimeout is added on top, so in remote mode the wait is 17000 ms.
     */
    private final long delayMillis = 15000;
    /**
     * Every timeout runnable is posted to and removed from this Handler, whose looper belongs to
     * the background thread started in the constructor. Timeout callbacks, and the callback
     * methods they reach through dealFailed, therefore run on that thread and not on the thread
     * that fed in the data.
     */
    private final Handler dealHandler;
    /**
     * volatile so that the double-checked locking in getSingleInstance never hands out a reference
     * to an instance whose constructor has not finished.
     */
    private static volatile BlePackageManager packageManager = null;
    /**
     * Single receiver of all results. While it is null, dealSuccess and dealFailed do nothing at
     * all: the result is dropped and isWaitingMult is left as it was.
     */
    private ICallback callback;
    /**
     * True while a reply is known to be incomplete and more BLE chunks are expected. Parsers set
     * it when they arm a timeout for missing data; dealSuccess, dealFailed, getPkgDataByValue and
     * the frame builders clear it.
     */
    private boolean isWaitingMult = false;

    //康明斯数据发送状态
    private int sendFlag;
    //康明斯获取ecu信息数据期望数据长度
    private int ecuResDataLen;
    //康明斯获取ecu信息数据期望发送数据包个数
    private byte ecuResNum;
    //康明斯获取ecu信息返回的总的数据包
    private byte[] cumminsAllPkgData;
    /**
     * Only its third byte is used. It is copied into byte 2 of the 12-byte TPCMRTS payloads and
     * into byte 11 of trouble-request frames, and only when the array holds more than three bytes;
     * otherwise the template bytes stay.
     */
    private byte[] sendCanId;
    /**
     * -1 means not yet set. getPkgDataByValue and getTroublePkgDataByValue raise a negative value
     * to 0 before first use, parseTroubleOriginalPkgData overwrites both from a reply, and the
     * frame builders advance this one by 32 and mCounter01 by 1.
     */
    private int mCounter20 = -1;
    private int mCounter01 = -1;
    /**
     * Maps a key byte to the hex string of the seven value bytes of each nine-byte broadcast
     * frame. It stays null until resetCcpBroadcastMap is called, and until then broadcasts are
     * ignored. The same map object, not a copy, goes to the listener and to
     * getCcpBroadcastRecvMap.
     */
    private Map<Byte, String> ccpBroadcastRecvMap;
    private ICcpChangeListener ccpChangeListener;

    /**
     * Chunks waiting for whichever parse loop is running. Created lazily by parseVciPkgData and
     * resetRecvOriginalMultiData; the broadcast parser and the dense multi-reply parser drop every
     * chunk while it is still null. isRunningParse makes each queue-based parser a single drainer:
     * a call that arrives while the flag is set only enqueues its chunk and returns, and the loop
     * that is already running picks the chunk up.
     */
    private Queue<String> receiveQueue;
    /**
     * Hex text accumulated across chunks until it forms a complete frame. A null builder stops
     * parseOriginalMultiPkgData, while parseReadSupportPGNPkgData creates one on demand.
     */
    private StringBuilder receiveBuilder = null;
    /**
     * Byte offset in the accumulated PGN reply at which parseReadSupportPGNPkgData expects the
     * next frame header. It is kept between calls so that frames already reported are not read
     * again, and any framing error sets it back to 0.
     */
    private int curFunIndex;
    //表示是否在解析接收的蓝牙数据包
    private boolean isRunningParse;
    //硬件盒子是否锁机
    private boolean isLockVci;
    /**
     * Counts lock timeouts in a row for receiveVciTimeOut: 0 means the next locked timeout asks
     * for a resend, 1 means it reports the lock. isLockVci, which it pairs with, is set by
     * parseVciPkgData when the last frame it walked carried the single content byte FF.
     */
    private int lockVciCount = 0;
    //表示在接收蓝牙数据多条数据等待后的处理
    private final Runnable receiveTimeOut = () -> dealFailed(BleErrorCode.BleWriteTimeOut, "获取数据等待超时");
    /**
     * Posted only by parseVciPkgData, 800 ms after a VCI reply that did not match, plus the remote
     * delay; getPkgDataByValue and getVciPkgDataByValue remove it when a new request starts.
     */
    private final Runnable receiveVciTimeOut = new Runnable() {
        @Override
        public void run() {
            // The first timeout while locked reports SEND_RECEIVE_AGAIN so the request is resent; a
            // second one in a row reports SEND_COMMAND_VCI_LOCK_TIP and resets the count. Without a
            // lock, a plain timeout is reported and the count resets.
            if (isLockVci) {
                if (lockVciCount == 0) {
                    lockVciCount++;
                    dealFailed(BleErrorCode.SEND_RECEIVE_AGAIN, "再次发送等待接收");
                } else {
                    lockVciCount = 0;
                    isLockVci = false;
                    dealFailed(BleErrorCode.SEND_COMMAND_VCI_LOCK_TIP, "硬件盒子已锁机");
                }
            } else {
                lockVciCount = 0;
                dealFailed(BleErrorCode.BleWriteTimeOut, "获取数据等待超时");
            }
        }
    };
    //密集发送多条返回数据时，等待超时后解析已收到的数据
    private final Runnable originalTimeoutRun = new Runnable() {
        @Override
        public void run() {
            // Runs with the fields saved by the last parseOriginalMultiPkgData pass. valueContent
            // is the content extracted from the buffer on that pass, or empty when the buffer was
            // not yet a complete frame, in which case parseOriginalMultiContent reports failure.
            parseOriginalMultiContent(valueContent, matchStr, style, calculate, BleControllerCmd.CAN_CMD, start, size);
        }
    };

    /**
     * Snapshot read by originalTimeoutRun. parseOriginalMultiPkgData writes it before it arms the
     * runnable, so a later call with other arguments replaces what a pending timeout will parse.
     */
    private String valueContent;
    private String matchStr;
    private String style;
    private String calculate;
    private int start;
    private int size;

    /**
     * 是否在等待多条返回数据
     */
    public boolean isWaitingMult() {
        return isWaitingMult;
    }

    /**
     * 构造器私有化
     */
    private BlePackageManager() {
        // The thread runs at background priority and nothing in this class stops it; because the
        // instance is a process-wide singleton, this one thread serves every timeout.
        HandlerThread handlerThread = new HandlerThread("myBleHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.dealHandler = new Handler(handlerThread.getLooper());
    }

    public void setCcpChangeListener(ICcpChangeListener ccpChangeListener) {
        this.ccpChangeListener = ccpChangeListener;
    }

    /**
     * Creates the map on first use and afterwards clears it in place, so a listener that kept the
     * map sees it emptied rather than replaced.
     */
    public void resetCcpBroadcastMap() {
        if (null == ccpBroadcastRecvMap) {
            ccpBroadcastRecvMap = new ConcurrentHashMap<>();
        } else {
            ccpBroadcastRecvMap.clear();
        }
    }

    public void resetReadSupportPGNParam() {
        // Prepares a fresh PGN read: offset 0, no accumulated text and no parse in progress, so
        // the next chunk starts a new buffer.
        curFunIndex = 0;
        receiveBuilder = null;
        isRunningParse = false;
    }

    public Map<Byte, String> getCcpBroadcastRecvMap() {
        // Returns the live map, or null before resetCcpBroadcastMap.
        return ccpBroadcastRecvMap;
    }

    public void setSendCanId(byte[] sendCanId) {
        this.sendCanId = sendCanId;
    }

    /**
     * 获取单例
     */
    public static BlePackageManager getSingleInstance() {
        // Double-checked locking: the unsynchronized test keeps later calls cheap, and the second
        // test inside the lock keeps two threads that both saw null from creating two instances.
        if (null == packageManager) {
            synchronized (BlePackageManager.class) {
                if (null == packageManager) {
                    packageManager = new BlePackageManager();
                }
            }
        }
        return packageManager;
    }

    public void setCallback(ICallback callback) {
        // Replaces the single receiver; a result that arrives while no callback is set is lost.
        this.callback = callback;
    }

    /**
     * 解析发动机一些命令返回的数据包，不用解析xml文件的字段
     */
    public void parsePkgDataByValue(String value, CDBInfo curCDBInfo, String allValue) {
        // A null info or an empty value fails at once with code 0. Otherwise the reply is routed
        // by the mode and style fields the request was built from, tested in this order: mode
        // vciSetting, any mode containing canOriginal, style TPCMRTS_Cummins, mode
        // setPackageSizeAndTime. Every other mode goes to parseCommonPkgDataByValue. An exception
        // is only printed, and no callback is fired from here.
        if (null == curCDBInfo || TextUtils.isEmpty(value)) {
            LogUtil.e(TAG, "parsePkgDataByValue curCDBInfo or value is null!");
            dealFailed(0, "收到的数据有问题");
            return;
        }
        try {
            String style = curCDBInfo.getStyle();
            Param param = curCDBInfo.getParam();
            String mode = curCDBInfo.getMode();

            //是否是原始数据
            boolean isCanOriginal = false;
            //是否为康明斯
            boolean isCumminsMode = false;
            //是否操作VCI
            boolean isVci = false;
            if ("vciSetting".equals(mode)) {
                isVci = true;
            } else if (!TextUtils.isEmpty(mode) && mode.contains("canOriginal")) {
                isCanOriginal = true;
            } else if ("TPCMRTS_Cummins".equals(style)) {
                isCumminsMode = true;
            } else if ("setPackageSizeAndTime".equals(mode)) {
                isVci = true;
            }

            // Defaults used when param or its sub-objects are missing: empty strings, and start
            // and size 0, which parseReceiveContent reads as the whole content from its first
            // byte. A timeout of 0 lets each parser pick its own default.
            String req = "";
            String res = "";
            String resid = "";
            String reqid = "";
            int start = 0;
            int size = 0;
            String calculate = "";
            String req0181 = "";
            String counter20 = "";
            String counter01 = "";

            //康明斯命令专用参数
            int reqStart = 0;
            int reqSize = 0;
            String reqCalculate = "";

            long timeout = 0;
            if (null != param) {
                res = param.getRes();
                resid = param.getResid();
                reqid = param.getReqid();
                ResValue resValue = param.getResValue();
                timeout = param.getTimeout();
                if (null != resValue) {
                    start = resValue.getStart();
                    size = resValue.getSize();
                    calculate = resValue.getCalculate();
                }
                if (isCumminsMode) {
                    req = param.getReq();
                    req0181 = param.getReq0181();
                    counter20 = param.getCounter20();
                    counter01 = param.getCounter01();
                    ResValue reqValue = param.getReqValue();
                    // For the TPCMRTS style the request template is filled from allValue here,
                    // because parseCumminsPkgByValue builds the data frames from it when the first
                    // 0x11 reply arrives. With a % placeholder, the placeholder is replaced by the
                    // computed value; without one, the raw bytes of allValue are copied into the
                    // template at reqStart. If reqValue or allValue is missing, the template is
                    // used as it is.
                    if (null != reqValue && !TextUtils.isEmpty(allValue)) {
                        reqStart = reqValue.getStart();
                        reqSize = reqValue.getSize();
                        reqCalculate = reqValue.getCalculate();

                        byte[] reqValueByte = ByteUtil.hexStringToBytes(allValue);
                        int valueLen = reqValueByte.length;
                        if (req.contains("%")) {
                            String reqValueStr = DataParseUtil.getSingleInstance().getCalculateValue(reqValueByte, reqCalculate, "", 0, valueLen);
                            req = req.replace("%", reqValueStr);
                        } else {
                            byte[] reqByte = ByteUtil.hexStringToBytes(req);
                            if (null != reqByte) {
                                // Copy length is what is left of the template after reqStart, cut
                                // to reqSize when reqSize is non-zero and fits, then cut to the
                                // length of allValue. An 8-byte template, reqStart 2, reqSize 0
                                // and a 3-byte allValue give 6, then 3, so bytes 2 to 4 of the
                                // template are replaced.
                                int copyLen = reqByte.length - reqStart;
                                if (reqSize <= copyLen && reqSize != 0) {
                                    copyLen = reqSize;
                                }
                                if (copyLen > valueLen) {
                                    copyLen = valueLen;
                                }
                                System.arraycopy(reqValueByte, 0, reqByte, reqStart, copyLen);
                            }
                            req = ByteUtil.bytesToHex(reqByte);
                        }
                    }
                    //解析返回值使用resValue的参数
                    if (null != resValue) {
                        // From here on reqStart, reqSize and reqCalculate describe how to pick the
                        // result out of the reply, not how to fill the request. When resValue is
                        // missing they keep the request-side values.
                        reqStart = resValue.getStart();
                        reqSize = resValue.getSize();
                        reqCalculate = resValue.getCalculate();
                    }
                }
            }

            if (isVci) {
                parseVciPkgData(value, res, style, start, size);
            } else if (isCanOriginal) {
                // Compared with equalsIgnoreCase, so this mode matches in any letter case; other
                // canOriginal modes take the single-reply path.
                if ("canOriginal_checksum_resMulti".equalsIgnoreCase(mode)) {
                    parseOriginalMultiPkgData(value, res, style, start, size, calculate, param, reqid, resid);
                } else {
                    parseOriginalPkgData(value, res, style, calculate, reqid, resid, start, size, timeout);
                }
            } else if (isCumminsMode) {
                parseCumminsPkgByValue(value, req, req0181, counter20, counter01, reqCalculate, reqStart, reqSize, timeout, null);
            } else {
                parseCommonPkgDataByValue(value, res, style, calculate, reqid, resid, start, size, timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseCanCcpBroadcastPkgData(String value, int curChannel) {
        // Removes the generic timeout but never arms a new one. Each chunk is queued; unless a
        // drain is already running, the queue is drained into receiveBuilder until the accumulated
        // hex is a complete frame, which is then parsed as broadcasts and the builder restarted.
        // receiveQueue and receiveBuilder must already exist, as resetRecvOriginalMultiData leaves
        // them; without the queue the chunk is dropped.
        dealHandler.removeCallbacks(receiveTimeOut);
        if (null == receiveQueue) return;
        if (!TextUtils.isEmpty(value)) receiveQueue.offer(value);
        if (isRunningParse) return;
        isRunningParse = true;
        // 0 means no chunk was drained, 1 that the last drained chunk left the buffer incomplete,
        // and 2 that it completed a frame. Only 1 leaves isWaitingMult true after the loop.
        int checkType = 0;
        try {
            while (null != receiveQueue && !receiveQueue.isEmpty()) {
                String curValue = receiveQueue.poll();
                receiveBuilder.append(curValue);
                String s = receiveBuilder.toString();
                byte[] receByte = ByteUtil.hexStringToBytes(s);
                if (checkPkg(receByte)) {
                    checkType = 2;
                    receiveBuilder = new StringBuilder();
                    parseOriginalCcpContentPkg(receByte, curChannel);
                } else {
                    checkType = 1;
                }
            }
        } catch (Exception e) {
        }
        isWaitingMult = checkType == 1;
        isRunningParse = false;
    }

    /**
     * 存在密集发送多条返回数据
     */
    public void parseOriginalMultiPkgData(String value, String res, String style,
                                          int start, int size, String calculate, Param param, String reqid, String resid) {
        // Handles replies that arrive as many dense chunks. Each chunk re-arms originalTimeoutRun,
        // so the content is parsed either when a finishing condition holds or when no chunk has
        // arrived for the resMulti timeout, 200 ms by default plus the remote delay. It uses the
        // same queue and isRunningParse guard as the broadcast parser.
        dealHandler.removeCallbacks(originalTimeoutRun);
        LogUtil.d(TAG, "resId :" + resid);
        if (null == receiveQueue) return;
        if (!TextUtils.isEmpty(value)) receiveQueue.offer(value);
        if (isRunningParse) return;
        isRunningParse = true;
        while (null != receiveQueue && !receiveQueue.isEmpty()) {
            String chunk = receiveQueue.poll();
            // A null builder means resetRecvOriginalMultiData was not called for this request; the
            // drain stops, and the chunk just polled is lost.
            if (null == receiveBuilder) {
                break;
            }
            dealHandler.removeCallbacks(originalTimeoutRun);
            receiveBuilder.append(chunk);
            final String buffered = receiveBuilder.toString();
            valueContent = "";
            byte[] bufferBytes = ByteUtil.hexStringToBytes(buffered);
            // First finishing condition: the whole buffer is a complete frame, and the
            // concatenated content of its frames, filtered by CAN code, ends with a byte equal to
            // what AlgorithmUtil.getChecksumNegationByCalculate returns for all bytes before it.
            if (checkPkg(bufferBytes) && null != bufferBytes && bufferBytes.length > 5) {
                String originalDataContentPkg = getOriginalDataContentPkg(bufferBytes, reqid, resid);
                valueContent = originalDataContentPkg;
                byte[] bytes = ByteUtil.hexStringToBytes(originalDataContentPkg);
                if (null != bytes && bytes.length > 1) {
                    //最后一个字节为校验和
                    int byteSum = AlgorithmUtil.getChecksumNegationByCalculate(bytes, 0, (bytes.length - 1));
                    byte num = bytes[bytes.length - 1];
                    if (byteSum == num) {
                        parseOriginalMultiContent(valueContent, res, style, calculate, BleControllerCmd.CAN_CMD, start, size);
                        break;
                    }
                }
            }
            // Second finishing condition: the newest chunk alone is a complete frame whose
            // extracted content is shorter than 16 hex characters, that is, at most 7 bytes. The
            // content already extracted is then parsed. If the buffer has none, the whole buffer
            // goes to the other overload, which waits 500 ms with the generic timeout if it is
            // still incomplete.
            if (!TextUtils.isEmpty(chunk)) {
                byte[] chunkBytes = ByteUtil.hexStringToBytes(chunk);
                if (checkPkg(chunkBytes)) {
                    String originalDataContentPkg = getOriginalDataContentPkg(chunkBytes, reqid, resid);
                    if (!TextUtils.isEmpty(originalDataContentPkg) && originalDataContentPkg.length() < 16) {
                        if (!TextUtils.isEmpty(valueContent)) {
                            parseOriginalMultiContent(valueContent, res, style, calculate, BleControllerCmd.CAN_CMD, start, size);
                            break;
                        } else {
                            parseOriginalMultiPkgData(buffered, res, style, calculate, BleControllerCmd.CAN_CMD, start, size, reqid, resid);
                            break;
                        }
                    }
                }
            }

            // Not finished yet: the resMulti timeout, 200 ms when it is unset or 0, is re-armed
            // after this chunk, and the arguments are saved for originalTimeoutRun.
            long multiTimeout = 0;
            if (null != param) {
                ResMulti resMulti = param.getResMulti();
                if (null != resMulti) {
                    multiTimeout = resMulti.getMultiTimeout();
                }
            }
            if (multiTimeout == 0) {
                multiTimeout = 200;
            }
            this.matchStr = res;
            this.style = style;
            this.calculate = calculate;
            this.start = start;
            this.size = size;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(originalTimeoutRun, multiTimeout + delayTimeout);
        }
        isRunningParse = false;
    }

    //远程模式下额外增加的等待时间
    private int delayTimeout;

    public void parseCumminsPkgByValue(String value, String req, String req0181, String counter20, String counter01,
                                       String calculate, int start, int size, long timeout, List<CDSInfo> cdsInfos) {
        // Drives the multi-step TPCMRTS exchange with sendFlag as its step: 0 after
        // getFirstCumminsPkg, 1 once the data frames have been reported on a 0x11 reply, 2 after
        // 0x13, and 3 after 0x10. At step 3 the following frames are collected as the result.
        // Anything not finished re-arms the generic timeout, 2000 ms by default, plus the remote
        // delay.
        if (timeout == 0) {
            timeout = 2000;
        }
        // The reply is cut into 18-byte frames: a START pair, the length, the mode byte, a 12-byte
        // payload and END at offset 17. Byte 9, the fifth payload byte, is the control byte that,
        // together with sendFlag, selects the step.
        dealHandler.removeCallbacks(receiveTimeOut);
        if (TextUtils.isEmpty(value)) {
            dealFailed(0, "收到的数据有问题");
            return;
        }
        //是否已处理完成，不再等待后续数据
        boolean isFinish = false;
        //是否收到错误标识的数据包
        boolean isError = false;
        try {
            byte[] receByteAll = ByteUtil.hexStringToBytes(value);
            if (null != receByteAll) {
                // A value that is not a complete frame only sets isWaitingMult; the timeout below
                // is still armed because isFinish stays false.
                if (checkPkg(receByteAll)) {
                    int allByteLen = receByteAll.length;
                    //每个数据包长度18个，就是发送一条数据返回几条
                    int pkgSize = allByteLen / 18;
                    //每个数据的起始位置
                    int rest = 0;
                    for (int i = 0; i < pkgSize && rest <= allByteLen - 1; i++) {
                        // Once a 0x10 frame has set sendFlag to 3, every byte from the current
                        // frame on is handed to parseCumminsResData. If that returns false the
                        // loop stops and waits. When the current frame is not the first of the
                        // value, sendFlag drops back to 2 if the value's first frame is 0x10,
                        // otherwise to 1.
                        if (sendFlag == 3) {
                            isWaitingMult = true;
                            //获取设置的值数据
                            int tempRestLen = allByteLen - rest;
                            byte[] tempRestByte = new byte[tempRestLen];
                            System.arraycopy(receByteAll, rest, tempRestByte, 0, tempRestLen);
                            if (!parseCumminsResData(tempRestByte, calculate, start, size, cdsInfos)) {
                                //判断是否第一个包
                                if (rest != 0) {
                                    if (receByteAll[9] == 0x10) {
                                        sendFlag = 2;
                                    } else {
                                        sendFlag = 1;
                                    }
                                }
                                break;
                            }
                            isWaitingMult = false;
                            isFinish = true;
                            break;
                        }
                        byte[] receByte = new byte[18];
                        if (i == pkgSize - 1) {
                            if (i == 0) {
                                System.arraycopy(receByteAll, rest, receByte, 0, allByteLen);
                            } else {
                                System.arraycopy(receByteAll, rest, receByte, 0, allByteLen - rest);
                            }
                            rest = allByteLen;
                        } else {
                            System.arraycopy(receByteAll, rest, receByte, 0, 18);
                            rest = rest + 18;
                        }
                        //判断数据包开头和结尾标识
                        if (receByte[0] != BleControllerCmd.START[0] || receByte[1] != BleControllerCmd.START[1] || receByte[17] != BleControllerCmd.END) {
                            // Slices that do not start with the START pair or do not end with END
                            // at offset 17 are skipped without changing sendFlag.
                            continue;
                        }
                        byte controlByte = receByte[9];
                        // For a 0x11 frame with sendFlag 0, the data frames are built from req,
                        // with the frame count taken from byte 10 of the value, and reported with
                        // flag 2. A later 0x11 while sendFlag is 1 reports the same frames again,
                        // and in other steps it is ignored.
                        if (controlByte == 0x11) {
                            //判断之前有没发送过控制数据包，没发过就发送第一条，发过就重新发送
                            if (sendFlag == 0) {
                                ecuResNum = 0;
                                ecuResDataLen = 0;
                                sendFlag = 1;
                                cumminsAllPkgData = getCumminsAllPkgData(req, req0181, counter20, counter01, receByteAll[10] & 0xff);
                                CumminsResultInfo resultInfo = new CumminsResultInfo();
                                resultInfo.setFlag(2);
                                resultInfo.setData(cumminsAllPkgData);
                                dealSuccess(resultInfo);
                                isError = false;
                                isFinish = true;
                                break;
                            } else if (sendFlag == 1 && null != cumminsAllPkgData) {
                                ecuResNum = 0;
                                ecuResDataLen = 0;
                                CumminsResultInfo resultInfo = new CumminsResultInfo();
                                resultInfo.setFlag(2);
                                resultInfo.setData(cumminsAllPkgData);
                                dealSuccess(resultInfo);
                                isError = false;
                                isFinish = true;
                                break;
                            }
                        } else if (controlByte == 0x13) {
                            // 0x13 moves step 1 to 2, and 0x10 moves step 2 to 3 while recording
                            // the result length from bytes 10 and 11 and the frame count from byte
                            // 12; in other steps both are ignored. A control byte of FF sets the
                            // error flag.
                            if (sendFlag == 1) {
                                sendFlag = 2;
                                isError = false;
                            }
                        } else if (controlByte == 0x10) {
                            if (sendFlag == 2) {
                                //解析以下ECU数据数组
                                ecuResDataLen = ByteUtil.getInt2(receByte, 10);
                                ecuResNum = receByte[12];
                                sendFlag = 3;
                                isError = false;
                            }
                        } else if (controlByte == -1) {
                            isError = true;
                        }
                    }
                } else {
                    isWaitingMult = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The error flag is reported only when a finishing branch also ran in the same call; in
        // every other case, a lone FF frame included, the call ends by arming the timeout.
        if (!isFinish) {
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
        } else if (isError) {
            dealFailed(0, "失败");
        }
    }

    private boolean parseCumminsResData(byte[] cumminsByte, String calculate, int start, int size, List<CDSInfo> cdsInfos) {
        // Needs at least ecuNums frames of 18 bytes and returns false otherwise, so the caller
        // keeps waiting. A count below 2 ends the exchange with flag 1 and no data. Otherwise
        // frames 1 to ecuNums-1 of the buffer each give up to 7 bytes from offset 10, and frame 0
        // is not read. With ecuResDataLen 17 and 3 frames, dataLen is 10: frame 1 gives bytes
        // 28-34 and frame 2 gives bytes 46-48.
        int cumminsLen = cumminsByte.length;
        int ecuNums = ecuResNum & 0xff;
        if (ecuNums <= 0 || (cumminsLen / 18) < ecuNums) {
            return false;
        }
        int dataLen = ecuResDataLen - 7;
        if (ecuNums < 2) {
            // Receiving is switched off in the SDK before the result is reported, on both
            // finishing paths.
            ComDeviceSdk.getSingleInstance().setEnableReceiveBle(false);
            CumminsResultInfo resultInfo = new CumminsResultInfo();
            resultInfo.setData(null);
            resultInfo.setFlag(1);
            dealSuccess(resultInfo);
            return true;
        }
        if (dataLen > 0) {
            ComDeviceSdk.getSingleInstance().setEnableReceiveBle(false);
            byte[] specialBytes = new byte[dataLen];
            //i表示每个ECU设备的返回结果，k表示每帧数据各自的下表的位置
            int k = 0;
            for (int i = 1; i < ecuNums && k < (dataLen - 1); i++) {
                //表示最大长度7
                int oneEcuLen = dataLen - (i - 1) * 7;
                if (oneEcuLen > 7) {
                    oneEcuLen = 7;
                }
                System.arraycopy(cumminsByte, i * 18 + 10, specialBytes, k, oneEcuLen);
                k = k + oneEcuLen;
            }
            // A size of 0, or one past the end of the data, means everything from start: dataLen
            // 10 and start 2 give 8.
            int dataLength = dataLen - start;
            if (size > dataLength || size == 0) {
                size = dataLength;
            }
            boolean unSupport = false;
            // Data beginning with FF FA is reported with code 1 through
            // parseCumminsCDSUnsupportRes. With a non-empty cdsInfos list the data is decoded per
            // CDSInfo; otherwise the calculate expression picks the value. The raw data hex is
            // always set as res.
            if (dataLen > 1 && (specialBytes[0] & 0xff) == 0xFF && (specialBytes[1] & 0xff) == 0xFA) {
                unSupport = true;
            }
            CumminsResultInfo resultInfo = new CumminsResultInfo();
            if (unSupport) {
                resultInfo.setData(DataParseUtil.getSingleInstance().parseCumminsCDSUnsupportRes(dataLen, specialBytes));
            } else if (null != cdsInfos && cdsInfos.size() > 0) {
                resultInfo.setData(DataParseUtil.getSingleInstance().parseCumminsCSDRes(cdsInfos, specialBytes, dataLen, start));
            } else {
                resultInfo.setData(DataParseUtil.getSingleInstance().getCalculateValue(specialBytes, calculate, "", start, size));
            }
            resultInfo.setRes(ByteUtil.bytesToHex(specialBytes));
            resultInfo.setFlag(1);
            resultInfo.setCode(unSupport ? 1 : 0);
            dealSuccess(resultInfo);
            return true;
        }
        // A dataLen of 0 or less with two or more frames gives no result, and the caller keeps
        // waiting.
        return false;
    }

    public void parseCommonPkgDataByValue(String allValue, String res, String style, String calculate, String reqId, String resId, int start, int size, long timeout) {
        // Parses the reply to a common request, waiting 2000 ms by default. Replies that are too
        // short, do not start with the START pair, or still lack bytes re-arm the generic timeout;
        // a frame that does not match fails with code 0. Single frames are walked one after
        // another, but when ByteUtil.isHighByValue is true for the first content byte, the buffer
        // goes to parseMultiplePkg instead.
        if (timeout == 0) {
            timeout = 2000;
        }
        LogUtil.d(TAG, "resId :" + resId);
        dealHandler.removeCallbacks(receiveTimeOut);
        //处理数据包的结果：0-继续等待，1-已处理，2-失败
        int parseState = 0;
        //记录当前为哪个包
        int curIndex = 0;
        if (TextUtils.isEmpty(allValue)) {
            dealFailed(0, "收到的数据有问题");
            return;
        }
        try {
            byte[] receByte = ByteUtil.hexStringToBytes(allValue);
            if (null != receByte) {
                // A value that does not start with the START pair waits without setting
                // isWaitingMult.
                if (receByte[0] != BleControllerCmd.START[0] || receByte[1] != BleControllerCmd.START[1]) {
                    updateRemoteDelayTimeout();
                    dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
                    return;
                }
                int receByteLen = receByte.length;
                if (receByteLen <= 7) {
                    isWaitingMult = true;
                    updateRemoteDelayTimeout();
                    dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
                    return;
                }
                int len = 0;
                byte canCode = receByte[4];
                boolean isCanCode = false;
                int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
                // CAN-code framing is used only when getVciParam02 returns -127 and both ids are
                // set. Each frame then carries 4 CAN-code bytes after the mode byte, whose hex is
                // compared against resId in upper case with % removed.
                if (vciParam02 == -127 && !TextUtils.isEmpty(resId) && !TextUtils.isEmpty(reqId)) {
                    resId = resId.replace("%", "");
                    resId = resId.toUpperCase();
                    len = 4;
                    isCanCode = true;
                }
                byte firstContentByte;
                // The byte tested is the first one after the mode byte, and after the 4 code bytes
                // with CAN-code framing; before it can be read the value must be longer than 9
                // bytes, or the call waits.
                if (isCanCode) {
                    if (receByteLen <= 9) {
                        waitingReceiveBleValue(timeout);
                        return;
                    }
                    firstContentByte = receByte[9];
                } else {
                    firstContentByte = receByte[5];
                }
                if (!ByteUtil.isHighByValue(firstContentByte)) {
                    // Each frame is a START pair, its length realLen, the mode byte, the optional
                    // 4 CAN-code bytes, a data-length byte, the data, and END at header+4+realLen.
                    // Without a CAN code, a header at 0 with realLen 5 has length byte 3 at 5,
                    // data at 6-8, END at 9, and the next frame starts at 10.
                    while (curIndex < receByteLen - 1) {
                        // Removed on every pass because checkNegativeRes may have armed it for an
                        // earlier frame of the same buffer; it survives only when no further pass
                        // runs.
                        dealHandler.removeCallbacks(receiveTimeOut);
                        if (receByte[curIndex] == BleControllerCmd.START[0] && receByte[curIndex + 1] == BleControllerCmd.START[1]) {
                            curIndex = curIndex + 2;
                            //判断curIndex越界的情况
                            if (curIndex >= receByteLen - 1) {
                                parseState = 0;
                                break;
                            }
                            // 获取每个包的数据长
                            int realLen = ByteUtil.bytesToIntHighAhead(receByte, curIndex);

                            //增加CAN码判断
                            curIndex += 2;
                            if (isCanCode) {
                                if (curIndex >= receByteLen - 4) {
                                    parseState = 0;
                                    break;
                                }
                                byte[] canCodeByte = new byte[len];
                                System.arraycopy(receByte, curIndex + 1, canCodeByte, 0, len);
                                String curResId = ByteUtil.bytesToHex(canCodeByte);
                                // A frame for another CAN id is skipped whole: realLen+1 from the
                                // mode byte lands on the next header.
                                if (!TextUtils.isEmpty(curResId) && !curResId.contains(resId)) {
                                    curIndex += (realLen + 1);
                                    parseState = 0;
                                    continue;
                                }
                                curIndex += len;
                            }

                            if (curIndex >= receByteLen - 1) {
                                parseState = 0;
                                break;
                            }
                            int receLen = receByte[curIndex + 1] & 0xff;
                            //数据包结尾的位置
                            int index = curIndex + realLen - len;
                            // END would lie beyond the bytes received, so the call keeps waiting
                            // for the rest of the frame.
                            if (index >= receByteLen) {
                                parseState = 0;
                                break;
                            }
                            //判断结尾部分是否正确
                            if (receByte[index] == BleControllerCmd.END) {
                                byte[] valueByte = new byte[receLen];
                                curIndex = curIndex + 2;
                                System.arraycopy(receByte, curIndex, valueByte, 0, receLen);
                                curIndex = curIndex + realLen - 1 - len;
                                //判断返回值是否是负响应，如果是再继续等待一定时间，如果收到的还是负响应就返回失败
                                if (checkNegativeRes(valueByte)) {
                                    // A three-byte reply starting with ECU_7F is dealt with by
                                    // checkNegativeRes. With ECU_78 the walk goes on to any later
                                    // frame in the same buffer; with any other third byte it stops
                                    // there.
                                    parseState = 1;
                                    if (valueByte[0] == BleControllerCmd.ECU_7F && valueByte[2] == BleControllerCmd.ECU_78) {
                                        continue;
                                    }
                                    break;
                                }
                                if (parseReceiveContent(valueByte, style, res, canCode, calculate, start, size, receLen)) {
                                    parseState = 1;
                                    break;
                                }
                            }
                        }
                        // Reached when a frame lacks END, does not match res, or a header is
                        // missing where one was expected; the whole call then fails with code 0.
                        parseState = 2;
                        break;
                    }
                    // 1 returns with the result already reported or a wait armed, 0 waits with the
                    // given timeout, and 2 falls through to the failure at the end.
                    if (parseState == 1) {
                        return;
                    } else if (parseState == 0) {
                        waitingReceiveBleValue(timeout);
                        return;
                    }
                } else {
                    boolean isSuccessMul = parseMultiplePkg(res, style, calculate, reqId, resId, start, size, timeout, receByte, receByteLen, canCode);
                    if (isSuccessMul) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dealFailed(0, "收到的数据有问题");
    }

    /**
     * 处理不只一条多数据包
     */
    private boolean parseMultiplePkg(String res, String style, String calculate, String reqId, String resId, int start, int size, long timeout, byte[] receByte, int receByteLen, byte canCode) {
        // An incomplete buffer still returns true, which keeps the caller from reporting failure
        // while the timeout waits for more data.
        boolean checkPkg = checkPkg(receByte);
        if (!checkPkg) {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
            return true;
        }
        //每帧CAN码占用字符串个数
        int canCodeLen = 0;
        int contentStart = 5;
        boolean isCanCode = false;
        int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
        String canCodeResId = resId;

        if (vciParam02 == -127 && !TextUtils.isEmpty(canCodeResId) && !TextUtils.isEmpty(reqId)) {
            isCanCode = true;
            canCodeLen = 4;
            canCodeResId = canCodeResId.replace("%", "");
            canCodeResId = canCodeResId.toUpperCase();
            contentStart = contentStart + canCodeLen;
        }
        //获取返回数据总长度值
        int lenValue = ByteUtil.getIntLen(receByte, contentStart);
        // lenValue is the total data length carried by the first frame right after the mode byte
        // and CAN code. Full frames are 14 bytes, 18 with CAN code. The first carries 2 length
        // bytes and 6 data bytes, and each later one a sequence byte and 7 data bytes, so n full
        // frames hold 7n-1 data bytes; three hold 20.
        int pkgSize = 14 + canCodeLen;
        //每个数据包长度 默认14个，
        int pkgAllSize = receByteLen / pkgSize;
        //每个有效数据段为8，其他五个是包的格式
        int onePkgContentLen = pkgAllSize * 7 - 1;
        //判断是否有余数
        int left = receByteLen % pkgSize;
        // A trailing partial frame adds its data: 6 bytes of overhead are subtracted when its own
        // length field says it is cut short, 7 otherwise. For example, 25 bytes make one full
        // frame plus an 11-byte remainder whose length field is 6; 11 is not below 6+5, so 4 bytes
        // are added, giving 10.
        if (left != 0) {
            byte[] leftByte = new byte[left];
            System.arraycopy(receByte, pkgAllSize * pkgSize, leftByte, 0, left);
            if (left > 6) {
                //表明发过来的包中的数据包长度
                int pkgLen = ByteUtil.bytesToIntHighAhead(leftByte, 2);
                if (left < pkgLen + 5) {
                    onePkgContentLen += (left - 6);
                } else {
                    //这个包中不全是数据
                    onePkgContentLen += (left - 7);
                }
                onePkgContentLen -= canCodeLen;
            }
            ++pkgAllSize;
        }

        //表示有效数据长度小于发送过来的有效数据包长度，表示是多包
        if (lenValue > onePkgContentLen) {
            // More data is announced than has arrived, or the buffer does not end with END, so the
            // call waits again with the same timeout.
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
            return true;
        }
        if (receByte[receByteLen - 1] != BleControllerCmd.END) {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
            return true;
        }
        isWaitingMult = false;
        //最终数据内容Byte
        byte[] allPkgByte = null;
        //结尾部分
        int index = receByteLen - 1;
        boolean isError = receByte[index] != BleControllerCmd.END;
        if (!isError) {
            allPkgByte = new byte[lenValue];
            //处理数据
            int lastLen = 0;
            // Copies each frame's data into allPkgByte in order. Frame 0 gives 6 bytes from byte 7
            // (11 with CAN code), later frames give 7 bytes from the byte after the sequence byte,
            // and the last frame only what remains of lenValue. With lenValue 20 and three full
            // frames the copies are 6, 7 and 7. Frames failing checkPkg or carrying another CAN id
            // are skipped without moving lastLen.
            for (int i = 0; i < pkgAllSize; i++) {
                if (lastLen < lenValue) {
                    byte[] onePkgByte;
                    //判断每个数据包数据是多长
                    int realPkgSize;
                    if (i == pkgAllSize - 1 && left != 0) {
                        realPkgSize = receByteLen - (i * pkgSize);
                    } else {
                        realPkgSize = pkgSize;
                    }
                    onePkgByte = new byte[realPkgSize];
                    //先获取每一个数据包,取一个数据包第一个字符索引
                    int firstIndex = i * pkgSize;
                    System.arraycopy(receByte, firstIndex, onePkgByte, 0, realPkgSize);
                    boolean allPkg = checkPkg(onePkgByte);
                    if (!allPkg) {
                        continue;
                    }

                    int startIndex;
                    int curCount;
                    if (isCanCode) {
                        startIndex = contentStart;
                        byte[] canCodeByte = new byte[canCodeLen];
                        System.arraycopy(onePkgByte, 5, canCodeByte, 0, canCodeLen);
                        String curCanCode = ByteUtil.bytesToHex(canCodeByte);
                        if (!TextUtils.isEmpty(curCanCode) && !curCanCode.contains(canCodeResId)) {
                            continue;
                        }
                    } else {
                        startIndex = 5;
                    }
                    if (i == 0) {
                        startIndex += 2;
                        curCount = realPkgSize - 8 - canCodeLen;
                    } else {
                        startIndex += 1;
                        curCount = i == pkgAllSize - 1 ? lenValue - lastLen : realPkgSize - 7 - canCodeLen;
                    }
                    System.arraycopy(onePkgByte, startIndex, allPkgByte, lastLen, curCount);
                    lastLen += curCount;
                }
            }
        }
        if (!isError) {
            return parseReceiveContent(allPkgByte, style, res, canCode, calculate, start, size, lenValue);
        } else {
            return false;
        }
    }

    /**
     * 判断数据包是否完整
     */
    public boolean checkPkg(byte[] receByte) {
        // Needs more than 5 bytes, so the smallest frame accepted has one content byte. Each
        // START[0] met resets the verdict: it becomes true only if START[1] follows and END sits
        // at header+4+length, and the scan then resumes after that END. The verdict of the last
        // header reached is returned. Example: 9 bytes with length 4 put END at index 8 and pass.
        if (null == receByte || receByte.length <= 5) {
            return false;
        } else {
            try {
                boolean isComplete = false;
                int receByteLen = receByte.length;
                for (int i = 0; i < receByteLen; i++) {
                    if (receByte[i] == BleControllerCmd.START[0]) {
                        ++i;
                        if (i >= receByteLen) {
                            return false;
                        }
                        if (receByte[i] == BleControllerCmd.START[1]) {
                            ++i;
                            if (i >= receByteLen - 1) {
                                return false;
                            }
                            int len = ByteUtil.bytesToIntHighAhead(receByte, i);
                            i += 2;
                            i += len;
                            isComplete = receByteLen > i && receByte[i] == BleControllerCmd.END;
                        } else {
                            isComplete = false;
                        }
                    }
                }
                return isComplete;
            } catch (Exception e) {
                LogUtil.e(TAG, "checkPkg err: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 提取发送的数据包，处理当存在多条数据包但中间某条数据包发送有问题
     */
    public String getSingleStructPkg(byte[] receByte) {
        // Cuts a buffer of back-to-back complete frames into their hex strings joined by commas.
        // It stops at the first position that is not a header, or at a frame whose END is missing
        // or out of range, and drops everything after it. Two frames of length 3 give two 8-byte
        // hex strings separated by a comma; null or short input gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (null != receByte) {
            try {
                int receByteLen = receByte.length;
                if (receByteLen > 5) {
                    for (int i = 0; i < receByteLen; ) {
                        if (i < receByteLen - 5 && receByte[i] == BleControllerCmd.START[0] && receByte[i + 1] == BleControllerCmd.START[1]) {
                            i = i + 2;
                            if (i >= receByteLen - 1) {
                                break;
                            }
                            int len = ByteUtil.bytesToIntHighAhead(receByte, i);
                            int index = i + len + 2;
                            if (index >= receByteLen) {
                                break;
                            }
                            if (receByte[index] != BleControllerCmd.END) {
                                break;
                            } else {
                                if (!TextUtils.isEmpty(sb.toString())) {
                                    sb.append(",");
                                }
                                byte[] allReceByte = new byte[len + 5];
                                //当前包的起始位置
                                int lastIndex = i - 2;
                                System.arraycopy(receByte, lastIndex, allReceByte, 0, len + 5);
                                String value = ByteUtil.bytesToHex(allReceByte);
                                i = index + 1;
                                sb.append(value);
                            }
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getSingleStructPkg err: " + e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * 处理诊断、自识别、故障码的返回
     */
    public void parseSpecialCommand(String s, String reqValue) {
        // Parses replies to diagnosis, self-identification, scan and hardware requests; reqValue
        // is the request hex and picks the branch. Waits here use 5000 ms plus the remote delay.
        dealHandler.removeCallbacks(receiveTimeOut);
        if (TextUtils.isEmpty(s)) {
            dealFailed(0, "收到的数据有问题");
            return;
        }
        try {
            byte[] receByte = ByteUtil.hexStringToBytes(s);
            if (null != receByte) {
                boolean isRight = checkPkg(receByte);
                if (!isRight) {
                    //表示数据包不全
                    isWaitingMult = true;
                    updateRemoteDelayTimeout();
                    dealHandler.postDelayed(receiveTimeOut, 5000 + delayTimeout);
                    return;
                }
                isWaitingMult = false;
                int len = receByte.length;
                if (len >= 7) {
                    String string = ByteUtil.bytesToHex(BleControllerCmd.DIAGNOSIS_SYSTEM);
                    boolean isEquals = string.equals(reqValue);
                    int index = 0;
                    if (isEquals) {
                        //0-数据不全继续等待，1-成功，2-自识别失败
                        int state = 0;
                        // For the DIAGNOSIS_SYSTEM request, each frame's first byte after the mode
                        // byte is checked. 0 skips to the next frame, 2 means success, any other
                        // value fails self-identification, and reaching the end without a verdict
                        // waits. index is left on the deciding byte.
                        while (index < len) {
                            if (receByte[index] != BleControllerCmd.START[0]) {
                                index++;
                                continue;
                            }
                            if (++index >= len) {
                                break;
                            }
                            if (receByte[index] != BleControllerCmd.START[1]) {
                                index++;
                                continue;
                            }
                            index++;
                            if (index >= len - 1) {
                                break;
                            }
                            int curLen = ByteUtil.bytesToIntHighAhead(receByte, index);
                            index = index + 3;
                            if (index >= len) {
                                break;
                            }
                            if (receByte[index] == 0x0) {
                                index = index + curLen;
                                continue;
                            }
                            state = 2 == receByte[index] ? 1 : 2;
                            break;
                        }
                        if (state == 0) {
                            isWaitingMult = true;
                            updateRemoteDelayTimeout();
                            dealHandler.postDelayed(receiveTimeOut, 5000 + delayTimeout);
                            return;
                        }
                        if (state == 2) {
                            dealFailed(0, "自识别失败");
                            return;
                        }
                    }
                    if (receByte[0] == BleControllerCmd.START[0] && receByte[1] == BleControllerCmd.START[1]) {
                        //表示正确结果
                        byte result = receByte[5];
                        // Byte 5, the first byte after the mode byte of the first frame, is the
                        // result code for the checks below.
                        String primaryDiagnosis = ByteUtil.bytesToHex(BleControllerCmd.RE_DIAGNOSIS_SYSTEM);
                        List<DiagnosisInfo> diagnosisInfos = null;
                        if (primaryDiagnosis.equals(reqValue)) {
                            //处理重新诊断
                            if (result == 0x01) {
                                dealSuccess(null);
                            } else {
                                dealFailed(0, "接收数据错误了");
                            }
                            return;
                        }
                        String readHardwareData = ByteUtil.bytesToHex(BleControllerCmd.READ_HARDWARE_DATA);
                        boolean isReadHardWare = readHardwareData.equals(reqValue);
                        //0表示命令成功，继续等待返回结果
                        if (!isReadHardWare && result == 0x00 && !isEquals) {
                            // A 0 result on requests other than hardware read and diagnosis only
                            // arms a new wait.
                            updateRemoteDelayTimeout();
                            dealHandler.postDelayed(receiveTimeOut, 5000 + delayTimeout);
                            return;
                        }
                        byte[] reqByte = ByteUtil.hexStringToBytes(reqValue);
                        int scanNum = 4;
                        // A reply is accepted when its mode byte equals the request's, when the
                        // result is 2, or for a hardware read. The loop then reads a type byte at
                        // index+1, starting after byte 5 except for DIAGNOSIS_SYSTEM.
                        if (receByte[4] == reqByte[4] || result == 0x02 || isReadHardWare) {
                            int allFeedbackLen = ByteUtil.bytesToIntHighAhead(receByte, 2); // 返回值字节长度
                            if (!isEquals) {
                                index = 5;
                            }
                            //是否已经返回结果
                            boolean isHandled = false;
                            while (true) {
                                int i = index + 1;
                                if (i < 0 || i > len - 1) {
                                    break;
                                }
                                if (ByteUtil.bytesToHex(BleControllerCmd.BROADCAST_SCAN_DATA).equals(reqValue)) {
                                    // In a scan reply, an FF byte is followed by a count, 4 if it
                                    // is missing, and then pin and baud pairs: FF 02 p1 b1 p2 b2
                                    // gives two entries. Without the FF nothing is found, and null
                                    // is reported.
                                    if (receByte[i] == -1) {
                                        int pos = i + 1;
                                        if (pos < len - 1) {
                                            scanNum = receByte[pos] & 0xff;
                                        }
                                        List<DiagnosisInfo> scanInfos = new ArrayList<>();
                                        for (int j = 0; j < scanNum && ++pos < len - 1; j++) {
                                            DiagnosisInfo info = new DiagnosisInfo();
                                            info.setPin(receByte[pos]);
                                            pos++;
                                            info.setBaud(receByte[pos]);
                                            scanInfos.add(info);
                                        }
                                        dealSuccess(scanInfos);
                                        isHandled = true;
                                    }
                                    break;
                                }
                                // A hardware read takes the frame's content after the mode byte,
                                // length minus one bytes from index 5, converted from hex to ASCII
                                // text.
                                if (isReadHardWare) {
                                    // 读硬件信息
                                    int hardwareLen = allFeedbackLen - 1;
                                    byte[] readData = new byte[hardwareLen];
                                    System.arraycopy(receByte, 5, readData, 0, hardwareLen);
                                    String convertHexToASC = ByteUtil.convertHexToASC(ByteUtil.bytesToHex(readData));
                                    dealSuccess(convertHexToASC);
                                    isHandled = true;
                                    break;
                                }
                                // Which types start the diagnosis data depends on the build: 1 or
                                // 2 for the kxspirit build, otherwise F0 or 1 to 0x1C. The rest of
                                // the buffer, up to but not including its last byte, is parsed
                                // from there.
                                if (BuildType.kxspirit == Service.getBuildType()) {
                                    if (receByte[i] >= 0x01 && receByte[i] <= 0x02) {
                                        diagnosisInfos = getDiagnosisInfo(receByte, i, (len - i - 1));
                                        break;
                                    }
                                } else if ((receByte[i] & 0xff) == 0xF0 || receByte[i] >= 0x01 && receByte[i] <= 0x1c) {
                                    diagnosisInfos = getDiagnosisInfo(receByte, i, (len - i - 1));
                                    break;
                                }
                                // Any other type is followed by a count of 15-byte records to
                                // skip: a type at i with count 2 at i+1 puts the next type at
                                // i+32.
                                ++i;
                                if (i > len - 1) {
                                    break;
                                }
                                // 如果不是发动机数据，获取长度后直接跳过去
                                index = i + (receByte[i] & 0xff) * 15;
                            }
                            // When no diagnosis type was found, success is reported with null.
                            if (!isHandled) {
                                dealSuccess(diagnosisInfos);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dealFailed(0, "收到的数据有问题");
    }

    /**
     * 解析车辆数据
     */
    public List<CDSInfo> parseVehicleData(String s, Map<String, Object> registerCmdMap) {
        // Decodes back-to-back frames into CDSInfo entries. Each frame gives its length at +2, a
        // two-byte code at +6 and length-5 data bytes from +9, and the next frame starts at
        // length+5. Only codes found by substring search in the fixed list and present in
        // registerCmdMap are decoded; the map value goes through a JSON round trip into a new
        // CDSInfo before DataParseUtil fills it. Empty input returns null; otherwise the returned
        // list may be empty.
        List<CDSInfo> cdsInfos = null;
        try {
            if (!TextUtils.isEmpty(s) && null != registerCmdMap && !registerCmdMap.isEmpty()) {
                byte[] bytes = ByteUtil.hexStringToBytes(s);
                if (null != bytes && bytes.length > 10) {
                    cdsInfos = new ArrayList<>();
                    int allLen = bytes.length;
                    for (int i = 0; i < allLen - 10; ) {
                        int valueLen = ByteUtil.bytesToIntHighAhead(bytes, i + 2);
                        byte[] needBytes = new byte[2];
                        System.arraycopy(bytes, i + 6, needBytes, 0, 2);
                        String matchStr = ByteUtil.bytesToHex(needBytes);
                        LogUtil.d(TAG,"parseVehicleData matchStr: " + matchStr);
                        String recCanId = "FEEE,FE56,FEB1,FEEF,FEF7,FEFC";
                        i = i + 9;
                        if (recCanId.contains(matchStr)) {
                            byte[] specialBytes = new byte[valueLen - 5];
                            System.arraycopy(bytes, i, specialBytes, 0, valueLen - 5);
                            String specialStr = ByteUtil.bytesToHex(specialBytes);
                            Object o = registerCmdMap.get(matchStr);
                            if (null != o) {
                                CDSInfo cdsInfo1 = JSON.parseObject(JSON.toJSONString(o), CDSInfo.class);
                                CDSInfo cdsInfo = DataParseUtil.getSingleInstance().getCDSInfoByValue(matchStr, specialStr, cdsInfo1);
                                if (null != cdsInfo) {
                                    LogUtil.d(TAG,"parseVehicleData cdsInfo: " + cdsInfo);
                                    cdsInfos.add(cdsInfo);
                                }
                            }
                        }
                        i = i + valueLen - 4;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cdsInfos;
    }

    /**
     * 获取关于诊断系统信息
     */
    private List<DiagnosisInfo> getDiagnosisInfo(byte[] receByte, int index, int len) {
        byte[] diagnosisByte = new byte[len];
        System.arraycopy(receByte, index, diagnosisByte, 0, len);
        return DataParseUtil.getSingleInstance().parseDiagnosisResult(diagnosisByte);
    }

    /**
     * 判断负响应是否需要等待
     */
    private boolean checkNegativeRes(byte[] receByte) {
        // Only three-byte replies starting with ECU_7F count as negative, and their third byte
        // decides: ECU_78 waits 15000 ms; ECU_21, ECU_23 and ECU_FB wait 60000 ms; ECU_31 waits
        // 100 ms; ECU_37 and ECU_36 fail with their own codes; anything else fails with code 0.
        // Each wait adds the remote delay, and true tells the walk that the frame is dealt with.
        boolean isHandled;
        if (receByte.length == 3 && receByte[0] == BleControllerCmd.ECU_7F) {
            if (receByte[2] == BleControllerCmd.ECU_78) {
                //表示需要继续等待正确返回
                updateRemoteDelayTimeout();
                dealHandler.postDelayed(receiveTimeOut, delayMillis + delayTimeout);
                isHandled = true;
            } else if (receByte[2] == BleControllerCmd.ECU_21 || receByte[2] == BleControllerCmd.ECU_23 || receByte[2] == BleControllerCmd.ECU_FB) {
                //表示需要继续等待60s
                updateRemoteDelayTimeout();
                dealHandler.postDelayed(receiveTimeOut, 60000 + delayTimeout);
                isHandled = true;
            } else if (receByte[2] == BleControllerCmd.ECU_37) {
                dealFailed(BleErrorCode.SEND_PRE_COMMAND_AGAIN, "再次发送等待接收");
                isHandled = true;
            } else if (receByte[2] == BleControllerCmd.ECU_31) {
                updateRemoteDelayTimeout();
                dealHandler.postDelayed(receiveTimeOut, 100 + delayTimeout);
                isHandled = true;
            } else if (receByte[2] == BleControllerCmd.ECU_36) {
                dealFailed(BleErrorCode.SEND_COMMAND_ECU_LOCK_TIP, "提示ECU保护状态，请重新上电。");
                isHandled = true;
            } else {
                //表示负响应
                dealFailed(0, "负响应");
                isHandled = true;
            }
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * 处理数据
     */
    private boolean parseReceiveContent(byte[] dataByte, String style, String matchStr, byte nrFlag, String calculate, int start, int size, int receLen) {
        // Matching uses the hex of the whole content. A size of 0, or one larger than what follows
        // start, is cut to receLen-start: receLen 8 and start 2 give 6 whether size is 0 or 10,
        // while size 3 stays 3. The result is reported as a PackageInfo with that size, nrFlag as
        // mode, the computed value as content and the raw hex as res.
        String content = ByteUtil.bytesToHex(dataByte);
        if (isMatchStrByStyle(content, matchStr, style)) {
            if (size > (receLen - start) || size == 0) {
                size = receLen - start;
            }
            String fitResult = DataParseUtil.getSingleInstance().getCalculateValue(dataByte, calculate, "", start, size);
            receiveWholePackage(size, nrFlag, fitResult, content, 0);
            return true;
        }
        return false;
    }

    /**
     * 接收硬件盒子返回的数据
     */
    public void parseVciPkgData(String allValue, String matchStr, String style, int start, int size) {
        // VCI frames carry no mode byte: the content runs from offset 4 for length bytes, with END
        // after it. Chunks pass through receiveQueue under the isRunningParse guard. The frames of
        // a chunk are walked in turn, each matched as hex; a match clears the queue and stops.
        // Without a match receiveVciTimeOut is armed for 800 ms, so a reply that does not match
        // ends in a timeout rather than a direct failure.
        if (null == receiveQueue) {
            receiveQueue = new LinkedList<>();
        }
        receiveQueue.offer(allValue);
        if (isRunningParse) return;
        isRunningParse = true;
        boolean isSuccess = false;
        // Cleared on each call, so only the frames walked by the latest call decide the lock state
        // the timeout sees.
        isLockVci = false;
        dealHandler.removeCallbacks(receiveVciTimeOut);
        while (null != receiveQueue && !receiveQueue.isEmpty()) {
            String value = receiveQueue.poll();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            byte[] receByte = ByteUtil.hexStringToBytes(value);
            // A chunk shorter than 6 bytes stops the drain; chunks still in the queue wait there
            // for the next call.
            if (null == receByte || receByte.length < 6) {
                isWaitingMult = true;
                break;
            }
            int len = receByte.length;
            //获取当前数据内容中有效数据长度
            int curLen = ByteUtil.bytesToIntHighAhead(receByte, 2);
            if (checkPkg(receByte)) {
                //从数据内容开始算
                int index = 0;
                // The loop condition keeps END, at index+curLen+4, inside the chunk. Example:
                // frames with 1 and 2 content bytes (6 and 7 bytes long) put the second header at
                // 6 and its END at 12.
                while (len > (index + curLen + 4)) {
                    if (receByte[index] == BleControllerCmd.START[0] && receByte[index + 1] == BleControllerCmd.START[1] && receByte[index + curLen + 4] == BleControllerCmd.END) {
                        byte[] dataContentByte = new byte[curLen];
                        System.arraycopy(receByte, index + 4, dataContentByte, 0, curLen);// 内容
                        isSuccess = parseReceiveContent(dataContentByte, style, matchStr, (byte) 0, "hex", start, size, curLen);
                        if (isSuccess) {
                            receiveQueue.clear();
                            break;
                        }
                        // Set only when the frame just walked has exactly one content byte and it
                        // is FF.
                        isLockVci = curLen == 1 && (dataContentByte[0] & 0xff) == 0xff;
                        index = index + curLen + 5;
                        if (len > (index + 4)) {
                            curLen = ByteUtil.bytesToIntHighAhead(receByte, index + 2);
                        } else {
                            break;
                        }
                    } else {
                        isWaitingMult = true;
                        break;
                    }
                }
            } else {
                isWaitingMult = true;
            }
            if (isSuccess) break;
        }
        if (!isSuccess) {
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveVciTimeOut, 800 + delayTimeout);
        }
        isRunningParse = false;
    }

    /**
     *vci读取日志
     */
    public void parseVciLogPkgData() {
        // Parses nothing itself: it marks a multi-chunk wait and arms the generic timeout for 1000
        // ms plus the remote delay.
        isWaitingMult = true;
        dealHandler.removeCallbacks(receiveTimeOut);
        updateRemoteDelayTimeout();
        dealHandler.postDelayed(receiveTimeOut, delayTimeout + 1000);
    }

    /**
     * 远程模式下增加等待时间
     */
    private void updateRemoteDelayTimeout() {
        // Reads the saved remoteState on every call; the value 1 adds 2000 ms to the next wait,
        // and any other value adds nothing.
        int remoteState = SPUtils.getInstance().getInt("remoteState");
        delayTimeout = 0;
        if (remoteState == 1) {
            delayTimeout = 2000;
        }
    }

    /**
     * 解析原始数据包
     */
    public void parseOriginalPkgData(String value, String matchStr, String style, String calculate,
                                     String reqid, String resid, int start, int size, long timeout) {
        // Parses a single canOriginal reply with a default wait of 500 ms. The data is the first
        // frame's content after the mode byte, and after the 4 CAN-code bytes when CAN-code
        // framing is active; a CAN id that does not contain resId waits instead of failing.
        // Example: frame length 9 with a CAN code gives 4 data bytes from index 9. The mode byte
        // is reported as mode, and a reply that does not match fails with code 0.
        isRunningParse = false;
        dealHandler.removeCallbacks(receiveTimeOut);
        LogUtil.d(TAG, "resId :" + resid);
        if (timeout == 0) {
            timeout = 500;
        }
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        boolean checkPkg = checkPkg(receByte);
        if (checkPkg) {
            int receByteLen = receByte.length;
            int oneContentLen = ByteUtil.bytesToIntHighAhead(receByte, 2);
            //表示数据包长度越界
            if (oneContentLen > receByteLen - 5) {
                dealFailed(0, "解析数据包错误");
                return;
            }

            boolean isCanCode = false;
            int canCodeLen = 0;
            int valueLen = oneContentLen - 1;
            int valueIndex = 5;
            int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
            String resId = resid;
            if (vciParam02 == -127 && !TextUtils.isEmpty(resid) && !TextUtils.isEmpty(reqid)) {
                isCanCode = true;
                canCodeLen = 4;
                resId = resid.replace("%", "");
                resId = resId.toUpperCase();
            }
            if (isCanCode) {
                byte[] canCodeByte = new byte[canCodeLen];
                System.arraycopy(receByte, valueIndex, canCodeByte, 0, canCodeLen);
                //CAN码不匹配时继续等待
                String curResId = ByteUtil.bytesToHex(canCodeByte);
                if (!TextUtils.isEmpty(curResId) && !curResId.contains(resId)) {
                    updateRemoteDelayTimeout();
                    dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
                    return;
                }
                valueIndex += canCodeLen;
            }
            valueLen = valueLen - canCodeLen;
            byte[] contentByte = new byte[valueLen];
            System.arraycopy(receByte, valueIndex, contentByte, 0, valueLen);
            boolean isSuccess = parseReceiveContent(contentByte, style, matchStr, receByte[4], calculate, start, size, valueLen);
            if (isSuccess) {
                return;
            }
            dealFailed(0, "解析数据包错误");
        } else {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
        }
    }

    /**
     * 为eaton车型特殊处理
     */
    public void parseOriginalPkgEATON(String value, String matchStr, String style, String calculate, int start, int size, long timeout, String sendId) {
        // Two kinds of reply are told apart by the second content byte after the mode byte. D4
        // carries a key whose length is at content index 4 and whose bytes start at index 6; its
        // hex goes through AlgorithmUtil.calculateValueByType, and the answer frame from
        // getOriginalPkgEATONByValue is reported with flag 1. D7 is matched like a normal reply.
        // Anything else, or a key shorter than announced, fails.
        isRunningParse = false;
        dealHandler.removeCallbacks(receiveTimeOut);
        if (timeout == 0) {
            timeout = 500;
        }
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        boolean checkPkg = checkPkg(receByte);
        if (checkPkg) {
            //获取总长度
            int dataLen = ByteUtil.bytesToIntHighAhead(receByte, 2);
            LogUtil.d(TAG, "parseOriginalPkgEATON dataLen: " + dataLen);
            if (dataLen < 1) {
                dealFailed(0, "接收数据问题");
                return;
            }
            byte[] curContentByte = new byte[dataLen - 1];
            System.arraycopy(receByte, 5, curContentByte, 0, curContentByte.length);
            if (curContentByte.length > 4) {
                // Content bytes are signed, hence the casts on both compared values.
                if (curContentByte[1] == (byte) 0xd4) {
                    int len = curContentByte[4] & 0xff;
                    LogUtil.d(TAG, "parseOriginalPkgEATON len: " + len);
                    if (curContentByte.length >= 6 + len) {
                        byte[] keyByte = new byte[len];
                        System.arraycopy(curContentByte, 6, keyByte, 0, len);
                        String keyByteStr = ByteUtil.bytesToHex(keyByte);
                        Object eaton = AlgorithmUtil.calculateValueByType(keyByteStr, "twelveToTwentyTwo", 0x10f4);
                        if (null == eaton || TextUtils.isEmpty(eaton.toString())) {
                            dealFailed(0, "parseOriginalPkgEATON key 数据问题");
                            return;
                        }
                        String eatonTxt = eaton.toString();
                        LogUtil.d(TAG, "parseOriginalPkgEATON key: " + eatonTxt);
                        byte[] keyResSendByte = getOriginalPkgEATONByValue(eatonTxt, BleControllerCmd.CAN_CMD, sendId);
                        String eatonResSend = ByteUtil.bytesToHex(keyResSendByte);
                        receiveWholePackage(dataLen - 1, receByte[4], eatonResSend, eatonResSend, 1);
                        return;
                    }
                } else if (curContentByte[1] == (byte) 0xd7 && parseReceiveContent(curContentByte, style, matchStr, receByte[4], calculate, start, size, dataLen - 1)) {
                    return;
                }
            }
            dealFailed(0, "接收数据问题");
        } else {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
        }
    }

    /**
     * Arms the generic receiveTimeOut, which reports BleWriteTimeOut when it fires. Every parser
     * removes it before deciding, so only the wait armed last can fire.
     */
    private void waitingReceiveBleValue(long timeout) {
        isWaitingMult = true;
        updateRemoteDelayTimeout();
        dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
    }

    /**
     * 解析不带模式字节的原始数据包
     */
    public void parseOriginalPkgNo30Data(String value, String matchStr, String style, String calculate, int start, int size) {
        // Works like parseOriginalPkgData, but the content is taken from index 4, mode byte
        // included, with no CAN-code handling; CAN_CMD is reported as the mode, and the wait is
        // fixed at 500 ms.
        isRunningParse = false;
        dealHandler.removeCallbacks(receiveTimeOut);
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        boolean checkPkg = checkPkg(receByte);
        if (checkPkg) {
            int receByteLen = receByte.length;
            int oneContentLen = ByteUtil.bytesToIntHighAhead(receByte, 2);
            //表示数据包长度越界
            if (oneContentLen > receByteLen - 5) {
                dealFailed(0, "解析数据包错误");
                return;
            }
            byte[] contentByte = new byte[oneContentLen];
            System.arraycopy(receByte, 4, contentByte, 0, oneContentLen);
            boolean isSuccess = parseReceiveContent(contentByte, style, matchStr, BleControllerCmd.CAN_CMD, calculate, start, size, oneContentLen);
            if (isSuccess) {
                return;
            }
            dealFailed(0, "解析数据包错误");
        } else {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, 500 + delayTimeout);
        }
    }

    /**
     * 解析故障码原始数据包
     */
    public void parseTroubleOriginalPkgData(String value, String matchStr, String style) {
        // The content from index 4, mode byte included, is matched by style. On a match, its bytes
        // 2 and 3 become the counters used by the next trouble request, and the whole hex is
        // reported as both content and res with mode 0.
        isRunningParse = false;
        dealHandler.removeCallbacks(receiveTimeOut);
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        boolean checkPkg = checkPkg(receByte);
        if (checkPkg) {
            int receByteLen = receByte.length;
            int oneContentLen = ByteUtil.bytesToIntHighAhead(receByte, 2);
            //表示数据包长度越界
            if (oneContentLen > receByteLen - 5) {
                dealFailed(0, "解析数据包错误");
                return;
            }
            byte[] contentByte = new byte[oneContentLen];
            System.arraycopy(receByte, 4, contentByte, 0, oneContentLen);
            String curReceData = ByteUtil.bytesToHex(contentByte);
            boolean isSuccess = isMatchStrByStyle(curReceData, matchStr, style);
            if (isSuccess) {
                //第二个字符表示相应First Frame Counter
                if (oneContentLen > 2) {
                    mCounter20 = contentByte[2] & 0xff;
                }
                //第三个字符表示相应Consecutive Frame Counter
                if (oneContentLen > 3) {
                    mCounter01 = contentByte[3] & 0xff;
                }
                receiveWholePackage(oneContentLen, (byte) 0x00, curReceData, curReceData, 0);
                return;
            }
            dealFailed(0, "解析数据包错误");
        } else {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, 500 + delayTimeout);
        }
    }

    /**
     * 解析读取CAN口通讯协议
     */
    public void parseReadSupportPGNPkgData(String value, long timeout) {
        // Chunks are appended to receiveBuilder, and the accumulated hex is checked as a whole
        // each time. Once it is complete, frames are read from curFunIndex on and each is reported
        // separately: its length minus one, and the hex of a 0 byte followed by content bytes 1
        // and 2 after the mode byte, so M X A B gives 00AB. A call that reports no frame fails
        // with an empty message, and an incomplete buffer arms the timeout.
        dealHandler.removeCallbacks(receiveTimeOut);
        if (null == receiveBuilder) receiveBuilder = new StringBuilder();
        receiveBuilder.append(value);
        if (isRunningParse) return;
        isRunningParse = true;
        final String s = receiveBuilder.toString();
        LogUtil.d(TAG, "parseReadSupportPGNPkgData s: " + s);
        byte[] bytes = ByteUtil.hexStringToBytes(s);
        boolean checkPkg = checkPkg(bytes);
        boolean isSuccess = false;
        if (checkPkg) {
            //总数据长度
            int receByteLen = bytes.length;
            LogUtil.d(TAG, "parseReadSupportPGNPkgData length: " + receByteLen);
            while (true) {
                if (receByteLen <= curFunIndex + 1) {
                    break;
                }
                if (bytes[curFunIndex] != BleControllerCmd.START[0] || bytes[curFunIndex++] != BleControllerCmd.START[1]) {
                    curFunIndex = 0;
                    break;
                }
                // Together with the post-increment in the header test, this puts curFunIndex two
                // bytes past the frame start, on the length field.
                curFunIndex = curFunIndex + 1;
                if (receByteLen <= curFunIndex + 1) {
                    curFunIndex = 0;
                    break;
                }
                int curLen = ByteUtil.bytesToIntHighAhead(bytes, curFunIndex);
                curFunIndex = curFunIndex + 2;
                if (receByteLen <= (curFunIndex + curLen) || bytes[curFunIndex + curLen] != BleControllerCmd.END) {
                    curFunIndex = 0;
                    break;
                }
                curFunIndex = curFunIndex + 1;
                String curMsg = "";
                if (curLen > 3) {
                    byte[] recByte = new byte[3];
                    System.arraycopy(bytes, curFunIndex + 1, recByte, 1, 2);
                    curMsg = ByteUtil.bytesToHex(recByte);
                }
                // Skips the frame's content and END, landing on the next header at start+5+curLen.
                curFunIndex = curFunIndex + curLen;
                receiveWholePackage(curLen - 1, BleControllerCmd.CAN_CMD, curMsg, curMsg, 0);
                isSuccess = true;
            }
            if (!isSuccess) {
                dealFailed(0, "");
            }
        } else {
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, timeout + delayTimeout);
        }
        isRunningParse = false;
    }

    public void parseOriginalMultiPkgData(String value, String matchStr, String style, String calculate, byte canCode, int start, int size, String reqid, String resid) {
        // Parses a finished dense reply in one go. It drops queued chunks, joins the content of
        // all complete frames that match the CAN id through getOriginalDataContentPkg, and parses
        // that; an incomplete buffer waits 500 ms with the generic timeout.
        if (null != receiveQueue) {
            receiveQueue.clear();
        }
        dealHandler.removeCallbacks(receiveTimeOut);
        isRunningParse = false;
        LogUtil.d(TAG, "parseOriginalMultiPkgData value: " + value);
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        boolean checkPkg = checkPkg(receByte);
        if (checkPkg) {
            String originalDataContentPkg = getOriginalDataContentPkg(receByte, reqid, resid);
            boolean isSuccess = parseOriginalMultiData(originalDataContentPkg, matchStr, style, calculate, canCode, start, size);
            if (isSuccess) {
                return;
            }
            dealFailed(0, "解析数据包错误");
        } else {
            isWaitingMult = true;
            updateRemoteDelayTimeout();
            dealHandler.postDelayed(receiveTimeOut, 500 + delayTimeout);
        }
    }

    /**
     * 解析密集发送返回原始数据
     */
    public void parseOriginalMultiContent(String value, String matchStr, String style, String calculate, byte canCode, int start, int size) {
        // Used by both finishing paths of the dense-reply parser and by its timeout. An empty
        // value, as when no complete frame was ever seen, fails.
        if (null != receiveQueue) {
            receiveQueue.clear();
        }
        isRunningParse = false;
        LogUtil.d(TAG, "parseOriginalMultiContent value: " + value);
        if (!TextUtils.isEmpty(value) && parseOriginalMultiData(value, matchStr, style, calculate, canCode, start, size)) {
            return;
        }
        dealFailed(0, "解析数据包错误");
    }

    private boolean parseOriginalMultiData(String value, String matchStr, String style, String calculate, byte canCode, int start, int size) {
        isRunningParse = false;
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        byte[] receByte = ByteUtil.hexStringToBytes(value);
        if (null == receByte) {
            return false;
        }
        // The content's full length serves as receLen, so a size of 0 means everything after
        // start.
        return parseReceiveContent(receByte, style, matchStr, canCode, calculate, start, size, receByte.length);
    }

    /**
     * 拿到需要的数据包内容
     */
    private String getOriginalDataContentPkg(byte[] bytes, String reqId, String resId) {
        // Joins the data of every complete frame, without its mode byte, CAN-code bytes and END,
        // into one hex string, skipping frames for another CAN id. Two frames of length 5 without
        // a CAN code give 4+4 bytes, 16 hex characters. Fewer than 6 bytes give an empty string.
        if (bytes == null || bytes.length < 6) {
            return "";
        }
        LogUtil.d(TAG, "reqId :" + reqId);

        int allLen = bytes.length;
        StringBuilder resBuilder = new StringBuilder();
        //每帧CAN码占用字符串个数
        int canCodeLen = 0;
        int i = 0;
        boolean isCanCode = false;
        int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
        if (vciParam02 == -127 && !TextUtils.isEmpty(resId) && !TextUtils.isEmpty(reqId)) {
            isCanCode = true;
            canCodeLen = 4;
            resId = resId.replace("%", "");
            resId = resId.toUpperCase();
        }
        try {
            while (i < allLen) {
                if (bytes[i] != BleControllerCmd.START[0] || i >= allLen - 1) {
                    ++i;
                    continue;
                }
                int next = i + 1;
                if (bytes[i] != BleControllerCmd.START[1]) {
                    i = next;
                    continue;
                }

                // i now points at the length field, two bytes past the header start.
                i = next + 1;
                if (i >= allLen - 2) {
                    continue;
                }

                //返回数据总长度值
                int dataLen = ByteUtil.bytesToIntHighAhead(bytes, i);
                i = i + 2;
                int maxIndex = allLen - dataLen;
                //判断数据包是否完整
                if (i < maxIndex && bytes[i + dataLen] == BleControllerCmd.END && ++i <= maxIndex) {
                    // END has been found at header+4+dataLen, and the pre-increment in the test
                    // moved i past the mode byte onto the data.
                    if (isCanCode) {
                        byte[] canCodeByte = new byte[canCodeLen];
                        System.arraycopy(bytes, i, canCodeByte, 0, canCodeLen);
                        String curCanCode = ByteUtil.bytesToHex(canCodeByte);
                        if (!TextUtils.isEmpty(curCanCode) && !curCanCode.contains(resId)) {
                            i += dataLen;
                            continue;
                        }
                        i += canCodeLen;
                    }

                    int contentLen = dataLen - 1 - canCodeLen;
                    byte[] valueByte = new byte[contentLen];
                    System.arraycopy(bytes, i, valueByte, 0, contentLen);
                    String curKey = ByteUtil.bytesToHex(valueByte);
                    resBuilder.append(curKey);
                }
                // From the data start, after the CAN code when there is one, this lands on the
                // next header; a frame that failed the check is skipped by its announced length.
                i += (dataLen - canCodeLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resBuilder.toString();
    }

    private void parseOriginalCcpContentPkg(byte[] dataByte, int curChannel) {
        // Same frame walk as getOriginalDataContentPkg, but only frames of length 9 are used: the
        // byte after the mode byte is the key and the next 7 bytes are its value. A new or changed
        // value is stored, and the listener is told once the map holds more than 2 keys, or more
        // than 10 on channel 18. Example: a third distinct key on channel 1 brings the size to 3
        // and triggers the first notification.
        if (dataByte == null || dataByte.length < 6) {
            return;
        }

        int allLen = dataByte.length;
        int i = 0;
        //缓存的数据条数超过该值才通知变化
        int maxSize = 2;
        if (curChannel == 18) {
            maxSize = 10;
        }
        try {
            while (i < allLen) {
                if (dataByte[i] != BleControllerCmd.START[0] || i >= allLen - 1) {
                    ++i;
                    continue;
                }
                int next = i + 1;
                if (dataByte[i] != BleControllerCmd.START[1]) {
                    i = next;
                    continue;
                }

                i = next + 1;
                if (i >= allLen - 2) {
                    continue;
                }

                //返回数据总长度值
                int dataLen = ByteUtil.bytesToIntHighAhead(dataByte, i);
                i = i + 2;
                int maxIndex = allLen - dataLen;
                //数据包完整且长度为9
                if (i < maxIndex && dataByte[i + dataLen] == BleControllerCmd.END && ++i <= maxIndex && dataLen == 0x09) {
                    byte[] valueByte = new byte[dataLen - 2];
                    System.arraycopy(dataByte, i + 1, valueByte, 0, dataLen - 2);
                    if (ccpBroadcastRecvMap != null) {
                        byte key = dataByte[i];
                        String oldValue = ccpBroadcastRecvMap.get(key);
                        String newValue = ByteUtil.bytesToHex(valueByte);
                        if (TextUtils.isEmpty(oldValue) || !oldValue.equalsIgnoreCase(newValue)) {
                            ccpBroadcastRecvMap.put(key, newValue);
                            if (ccpBroadcastRecvMap.size() > maxSize && null != ccpChangeListener) {
                                ccpChangeListener.onChange(ccpBroadcastRecvMap);
                            }
                        }
                    }
                }
                // From the key byte, dataLen more bytes reach the next header.
                i += dataLen;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据包
     */
    public byte[] getPkgDataByValue(CDBInfo curCDBInfo, String allValue, String reqBeforeValue) {
        // Starting a request removes both timeouts, clears the waiting and parsing flags, and
        // empties the queue, so chunks left from an earlier reply cannot complete this one. A null
        // info returns null.
        dealHandler.removeCallbacks(receiveTimeOut);
        dealHandler.removeCallbacks(receiveVciTimeOut);
        if (null == curCDBInfo) {
            return null;
        }
        isWaitingMult = false;
        isRunningParse = false;

        if (null != receiveQueue) {
            receiveQueue.clear();
        }

        String reqid = "";
        String resid = "";
        int canCode = BleControllerCmd.CAN_CMD;
        //按VCI设置组装数据
        boolean isVciSetting = false;
        //直接组装VCI数据包
        boolean isVciPkg = false;
        boolean isCanOriginal = false;
        boolean isCumminsMode = false;
        String mode = curCDBInfo.getMode();
        String style = curCDBInfo.getStyle();
        // The mode picks the frame. vciSetting and setPackageSizeAndTime build VCI frames with no
        // mode byte; canStandard and canOriginal use CAN_CMD; the TPCMRTS_Cummins style, when no
        // mode above applied, builds the first 18-byte TPCMRTS frame; keep uses LINK_CMD; any
        // other mode, an empty one included, uses mode byte 0.
        if ("vciSetting".equals(mode)) {
            isVciSetting = true;
            canCode = 0;
        } else if (!"canStandard".equals(mode)) {
            if ("setPackageSizeAndTime".equals(mode)) {
                isVciPkg = true;
                canCode = 0;
            } else if (!TextUtils.isEmpty(mode) && mode.contains("canOriginal")) {
                isCanOriginal = true;
            } else if ("TPCMRTS_Cummins".equals(style)) {
                isCumminsMode = true;
            } else if ("keep".equals(mode)) {
                canCode = BleControllerCmd.LINK_CMD;
            } else {
                canCode = 0;
            }
        }

        String reqValue = "";
        Param param = curCDBInfo.getParam();
        if (null != param) {
            reqValue = param.getReq();
            reqid = param.getReqid();
            resid = param.getResid();
            ResValue reqValueInfo = param.getReqValue();
            if (null != reqValueInfo && !TextUtils.isEmpty(allValue)) {
                int start = reqValueInfo.getStart();
                int size = reqValueInfo.getSize();
                String calculate = reqValueInfo.getCalculate();

                // allValue is taken as text bytes when the calculate expression contains CDBD0,
                // and as hex otherwise. For expressions containing CDB, or any non-empty
                // expression when the request has a %, these bytes are replaced by the value
                // getCalculateValue computes with reqBeforeValue.
                byte[] codeByte;
                if ((!TextUtils.isEmpty(calculate) && calculate.contains("CDBD0"))) {
                    codeByte = allValue.getBytes();
                } else {
                    codeByte = ByteUtil.hexStringToBytes(allValue);
                }
                int codeByteLen = codeByte.length;
                String reqValueStr = "";
                if (!TextUtils.isEmpty(calculate) && (calculate.contains("CDB") || reqValue.contains("%"))) {
                    reqValueStr = DataParseUtil.getSingleInstance().getCalculateValue(codeByte, calculate, reqBeforeValue, 0, codeByteLen);
                    if (!TextUtils.isEmpty(reqValueStr)) {
                        byte[] bytes = ByteUtil.hexStringToBytes(reqValueStr);
                        if (null != bytes) {
                            codeByteLen = bytes.length;
                        }
                        codeByte = bytes;
                    }
                }
                // With a %, the placeholder takes the computed text, or nothing when none was
                // computed; without one, the bytes are copied into the request at start. Example:
                // a 4-byte request, start 1, size 0 and 2 value bytes: size becomes 3, then 2, and
                // request bytes 1 and 2 are replaced.
                if (reqValue.contains("%")) {
                    reqValue = reqValue.replace("%", reqValueStr);
                } else {
                    try {
                        byte[] reqValueByte = ByteUtil.hexStringToBytes(reqValue);
                        if (null != reqValueByte && null != codeByte) {
                            int reqLen = reqValueByte.length;
                            int maxSize = reqLen - start;
                            if (size > maxSize || size == 0) {
                                size = maxSize;
                            }
                            if (size > codeByteLen) {
                                size = codeByteLen;
                            }
                            if (start < reqLen) {
                                System.arraycopy(codeByte, 0, reqValueByte, start, size);
                            }
                        }
                        reqValue = ByteUtil.bytesToHex(reqValueByte);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (isVciSetting) {
            byte pin = curCDBInfo.getPin();
            byte baud = curCDBInfo.getBaud();
            String recvCanId = curCDBInfo.getRecvCanId();
            String sendCanId = curCDBInfo.getSendCanId();
            String canIDAM = curCDBInfo.getCanIDAM();
            String vciBySetting = DataParseUtil.getSingleInstance().getVciBySetting(reqValue, baud, pin, canIDAM, sendCanId, recvCanId, 0);
            return getVciPkgDataByValue(vciBySetting);
        } else if (isCanOriginal) {
            if (param != null) {
                // With a ReqChecksum, the byte at csIndex is replaced by the checksum
                // AlgorithmUtil computes over size bytes from start, using the negation variant
                // for checksum_negation and the plain one otherwise, provided both ranges fit in
                // the request.
                ReqChecksum reqChecksum = param.getReqChecksum();
                if (null != reqChecksum) {

                    String algorithm = reqChecksum.getCsCalculate();
                    if (!TextUtils.isEmpty(algorithm) && !TextUtils.isEmpty(reqValue)) {
                        int start = reqChecksum.getStart();
                        int size = reqChecksum.getSize();
                        byte[] reqByte = ByteUtil.hexStringToBytes(reqValue);
                        if (null != reqByte && reqByte.length >= (start + size)) {
                            byte reqSum;
                            if ("checksum_negation".equalsIgnoreCase(algorithm)) {
                                reqSum = AlgorithmUtil.getChecksumNegationByCalculate(reqByte, start, size);
                            } else {
                                reqSum = AlgorithmUtil.getChecksumByCalculate(reqByte, start, size);
                            }
                            int csIndex = reqChecksum.getCsIndex();
                            if (reqByte.length > csIndex) {
                                reqByte[csIndex] = reqSum;
                                reqValue = ByteUtil.bytesToHex(reqByte);
                            }
                        }
                    }
                }
                // The dense-reply parser drops chunks until the queue and builder exist, so they
                // are reset here, before the request goes out.
                if ("canOriginal_checksum_resMulti".equalsIgnoreCase(mode)) {
                    resetRecvOriginalMultiData();
                }
            }
            return getOriginalPkgDataByValue(reqValue, (byte) canCode, reqid, resid);
        } else if (isCumminsMode) {
            //First Frame Counter
            if (mCounter20 < 0) {
                // Counters start at 0 the first time; getCumminsFirstDataPkg advances them from
                // there.
                mCounter20 = 0;
            }
            //Consecutive Frame Counter
            if (mCounter01 < 0) {
                mCounter01 = 0;
            }
            return getFirstCumminsPkg(reqValue);
        } else if (isVciPkg) {
            return getVciPkgDataByValue(reqValue);
        } else {
            return getCommonPkgDataByValue(reqValue, (byte) canCode, reqid, resid);
        }
    }

    public void resetRecvOriginalMultiData() {
        // Gives the queue-based parsers an empty builder and an empty queue; an existing queue
        // object is kept and cleared.
        receiveBuilder = new StringBuilder();
        if (null == receiveQueue) {
            receiveQueue = new LinkedList<>();
        } else {
            receiveQueue.clear();
        }
    }

    /**
     * 康明斯组装第一个请求数据包
     */
    public byte[] getFirstCumminsPkg(String allValue) {
        // size is the request's byte count, taken from its hex length; it goes into the
        // announcement's length and frame-count fields.
        int size = 0;
        if (!TextUtils.isEmpty(allValue)) {
            size = allValue.length() / 2;
        }

        // The TPCMRTS exchange starts over at step 0 with no data frames, so the next 0x11 reply
        // builds them anew.
        sendFlag = 0;
        cumminsAllPkgData = null;
        return getCumminsSingleBytes(getCumminsReqPkgData(BleControllerCmd.CUMMINS_SEND_ECU, (byte) 0x10, size));
    }

    /**
     * 康明斯请求控制数据
     */
    public byte[] getCumminsReqPkgData(byte[] cmdByte, byte controlByte, int size) {
        // 12-byte announcement payload: the command template, byte 2 from sendCanId, the control
        // byte at 4, the total length low byte first at 5-6, the frame count at 7, FF at 8, then
        // the PGN. The total is size+7 because the first data frame carries 7 fixed bytes, so a
        // 10-byte request gives 17 and 3 frames.
        byte[] reqData = new byte[12];
        System.arraycopy(cmdByte, 0, reqData, 0, cmdByte.length);
        if (null != sendCanId && sendCanId.length > 3) {
            reqData[2] = sendCanId[2];
        }
        reqData[4] = controlByte;
        //数据总长度，低位在前
        int allLen = size + 7;
        System.arraycopy(ByteUtil.intToBytesLowAhead(allLen), 0, reqData, 5, 2);
        //数据包个数，每包7个字节
        int num = allLen / 7;
        reqData[7] = (byte) (allLen % 7 != 0 ? num + 1 : num);
        reqData[8] = -1;
        System.arraycopy(BleControllerCmd.PGN, 0, reqData, 9, BleControllerCmd.PGN.length);
        return reqData;
    }

    /**
     * 康明斯接收应答数据
     */
    public byte[] getCumminsSendPkgData(byte controlByte, int num) {
        // 12-byte acknowledgement payload: the CUMMINS_REC_ECU template, byte 2 from sendCanId,
        // the control byte at 4, num at 5, 1 at 6, FF at 7 and 8, then the PGN.
        byte[] sendData = new byte[12];
        System.arraycopy(BleControllerCmd.CUMMINS_REC_ECU, 0, sendData, 0, BleControllerCmd.CUMMINS_REC_ECU.length);
        if (null != sendCanId && sendCanId.length > 3) {
            sendData[2] = sendCanId[2];
        }
        sendData[4] = controlByte;
        sendData[5] = (byte) num;
        sendData[6] = 1;
        sendData[7] = -1;
        sendData[8] = -1;
        System.arraycopy(BleControllerCmd.PGN, 0, sendData, 9, BleControllerCmd.PGN.length);
        return sendData;
    }

    /**
     * 获取康明斯的数据帧，也就是所有的数据包
     */
    public byte[] getCumminsAllPkgData(String allValue, String req0181, String counter20, String counter01, int size) {
        // Builds up to size frames of 18 bytes each and joins them. The first comes from
        // getCumminsFirstDataPkg; each later one is a 12-byte payload with sequence number i+1 at
        // byte 4 and the next 7 request bytes from byte 5, leaving unused template bytes as they
        // are. It stops early when the request runs out. Example: 10 request bytes and size 3 give
        // the fixed frame, then 7 bytes numbered 2, then 3 bytes numbered 3.
        isWaitingMult = false;
        byte[] reqByte = null;
        if (!TextUtils.isEmpty(allValue)) {
            reqByte = ByteUtil.hexStringToBytes(allValue);
        }
        int allLen = 0;
        if (null != reqByte) {
            allLen = reqByte.length;
        }

        StringBuilder sender = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                byte[] sendBytes = getCumminsSingleBytes(getCumminsFirstDataPkg(req0181, counter20, counter01));
                sender.append(ByteUtil.bytesToHex(sendBytes));
            } else if ((null == reqByte || allLen < 1)) {
                break;
            } else {
                byte[] resByte = new byte[]{(byte) 0x98, (byte) 0xEB, 0x00, (byte) 0xF9, (byte) 0xFF, (byte) 0xFF, (byte)
                        0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                if (null != sendCanId && sendCanId.length > 3) {
                    resByte[2] = sendCanId[2];
                }
                byte currentNum = (byte) (i + 1);
                resByte[4] = currentNum;
                byte[] contentByte;
                int index = (i - 1) * 7;
                if (allLen <= index) {
                    break;
                } else if ((allLen - index) <= 7) {
                    contentByte = new byte[allLen - index];
                } else {
                    contentByte = new byte[7];
                }
                System.arraycopy(reqByte, index, contentByte, 0, contentByte.length);
                System.arraycopy(contentByte, 0, resByte, 5, contentByte.length);
                sender.append(ByteUtil.bytesToHex(getCumminsSingleBytes(resByte)));
            }
        }
        return ByteUtil.hexStringToBytes(sender.toString());
    }

    /**
     * 获取康明斯的第一帧设置数据
     * 第一个字节代表传输的数据类型
     * 第二个字节代表周期计数器
     * 第三个字节代表重复计数器
     */
    private byte[] getCumminsFirstDataPkg(String req0181, String counter20, String counter01) {
        byte[] sigData = new byte[12];
        //开始发送SEND_ECU_DATA属于固定值，主要先初始化常量
        System.arraycopy(BleControllerCmd.CUMMINS_SEND_ECU_DATA, 0, sigData, 0, BleControllerCmd.CUMMINS_SEND_ECU_DATA.length);
        if (null != sendCanId && sendCanId.length > 3) {
            sigData[2] = sendCanId[2];
        }
        // Sequence number 1. Byte 5 is set to -127, and bytes 6, 8, 9 and 10 take the first four
        // bytes of req0181, using a fixed default when req0181 is empty.
        sigData[4] = 0x01;

        byte[] calculateByte = ByteUtil.hexStringToBytes(TextUtils.isEmpty(req0181) ? "00000110" : req0181);
        int dataLen = 0;
        if (null != calculateByte) {
            dataLen = calculateByte.length;
        }
        //发送的数据类型
        sigData[5] = -127;
        //数据内容
        if (dataLen > 0) {
            sigData[6] = calculateByte[0];
        }
        //周期计数器，数据长度为一个字节
        if ("auto".equalsIgnoreCase(counter20)) {
            // "auto", or a value for which ByteUtil.convertStrToDecimal returns an empty string,
            // adds 32 to the stored counter; any other value replaces it. Only the low byte is
            // sent, so a stored 224 becomes 256 and is sent as 0.
            mCounter20 = mCounter20 + 32;
        } else {
            //将16进制转换成10进制
            String s = ByteUtil.convertStrToDecimal(counter20);
            if (TextUtils.isEmpty(s)) {
                mCounter20 = mCounter20 + 32;
            } else {
                mCounter20 = Integer.parseInt(s);
            }
        }
        sigData[7] = (byte) (mCounter20);
        if (dataLen > 1) {
            sigData[8] = calculateByte[1];
        }
        if (dataLen > 2) {
            sigData[9] = calculateByte[2];
        }
        if (dataLen > 3) {
            sigData[10] = calculateByte[3];
        }
        //重复计数器，数据长度为一个字节
        if ("auto".equalsIgnoreCase(counter01)) {
            // Same rule with a step of 1: a stored 255 plus 1 is sent as 0.
            mCounter01 += 1;
        } else {
            //将16进制转换成10进制
            String s = ByteUtil.convertStrToDecimal(counter01);
            if (TextUtils.isEmpty(s)) {
                mCounter01 += 1;
            } else {
                mCounter01 = Integer.parseInt(s);
            }
        }
        sigData[11] = (byte) (mCounter01);
        return sigData;
    }

    /**
     * 获取其他品牌的数据包
     */
    public byte[] getCommonPkgDataByValue(String value, byte canCode, String reqid, String resid) {
        // Requests of up to 7 bytes, empty ones included, fit one 14-byte frame, or 18 bytes with
        // a CAN code; longer ones are split by getMultiPkgBytes.
        dealHandler.removeCallbacks(receiveTimeOut);
        //创建变量来接收value的有效位
        int allByteLen = 0;
        byte[] reqByte = null;
        isWaitingMult = false;
        if (!TextUtils.isEmpty(value)) {
            reqByte = ByteUtil.hexStringToBytes(value);
            if (null != reqByte) {
                allByteLen = reqByte.length;
            }
        }
        LogUtil.d(TAG, "reqId :" + reqid);

        if (allByteLen <= 7) {
            return getSingleBytes(reqByte, allByteLen, canCode, reqid, resid);
        }
        return getMultiPkgBytes(canCode, allByteLen, reqByte, reqid, resid);
    }

    /**
     * 获取多个数据包
     */
    private byte[] getMultiPkgBytes(byte canCode, int allByteLen, byte[] reqByte, String reqId, String resId) {
        //第一包放6个字节，之后每包7个字节
        int restLen = allByteLen - 6;
        // The frame count is 1 plus the remaining bytes divided by 7, rounded up: 20 bytes give 3
        // and 10 bytes give 2. All frames share one START header and each takes 8 bytes after it,
        // so the total is num*8+6, plus 4 with a CAN code.
        int originNum = restLen / 7 + 1;
        int num;
        if (restLen % 7 != 0) {
            num = originNum + 1;
        } else {
            num = originNum;
        }
        int pkgContentLen = num * 8;
        int allLen = pkgContentLen + 6;
        byte[] canIdBytes = getCanIdBytes(reqId, resId);
        boolean isCanCode;
        if (null != canIdBytes) {
            allLen += 4;
            isCanCode = true;
        } else {
            isCanCode = false;
        }
        //保存最终的返回值
        byte[] allByte = new byte[allLen];
        //标识数据包的顺序
        byte npci = 0x20;
        for (int i = 0; i < num; i++, npci++) {
            if (i == 0) {
                int firstLen = pkgContentLen + 1;
                if (isCanCode) {
                    firstLen += 4;
                }
                byte[] onePkgByte = getMultiFirstPkg(reqByte, allByteLen, firstLen, canCode, canIdBytes, isCanCode);
                System.arraycopy(onePkgByte, 0, allByte, 0, onePkgByte.length);
            } else {
                // Frame i takes request bytes from 7i-1, after its sequence byte; the last frame
                // takes what is left, 4 bytes for a 10-byte request, and its unused bytes stay 0.
                int srcIndex = i * 7 - 1;
                int copyLen = i == num - 1 ? allByteLen - (i - 1) * 7 - 6 : 7;
                int destIndex;
                if (isCanCode) {
                    // Frame i starts right after the first frame's 13 (or 17) bytes. So frame 1
                    // writes its sequence byte over the last, unused byte of the block built by
                    // getMultiFirstPkg.
                    destIndex = i * 8 + 9;
                } else {
                    destIndex = i * 8 + 5;
                }
                // npci advances in the for-update, so frame 1 gets 0x21; the numbers run up to
                // 0x2F, and frame 16 starts again at 0x20.
                if (i % 16 == 0) {
                    npci = 0x20;
                }
                allByte[destIndex] = npci;
                System.arraycopy(reqByte, srcIndex, allByte, destIndex + 1, copyLen);
            }
        }
        //给最终数据结尾处加上0x55
        allByte[allLen - 1] = BleControllerCmd.END;
        return allByte;
    }

    /**
     * 获取多包中的第一包
     */
    private byte[] getMultiFirstPkg(byte[] reqByte, int allByteLen, int pkgLen, byte canCode, byte[] canIdBytes, boolean isCanCode) {
        // Only the first 13 bytes (17 with CAN code) are kept by getMultiPkgBytes; the last byte is
        // overwritten by the next frame's sequence byte.
        byte[] pkgBytes = new byte[isCanCode ? 18 : 14];
        // The length field counts the mode byte, the CAN code and all num*8 frame bytes. The CAN
        // id is right-aligned to end at byte 8, followed by the total data length from
        // ByteUtil.getMulByteByLen and the first 6 request bytes.
        try {
            System.arraycopy(BleControllerCmd.START, 0, pkgBytes, 0, 2);
            System.arraycopy(ByteUtil.intToBytesHighAhead(pkgLen), 0, pkgBytes, 2, 2);
            pkgBytes[4] = canCode;
            int start = 5;
            //设置CAN口码
            if (isCanCode && null != canIdBytes) {
                int copyLen = Math.min(canIdBytes.length, 4);
                start = 9;
                System.arraycopy(canIdBytes, 0, pkgBytes, 9 - copyLen, copyLen);
            }
            //数据总长度
            System.arraycopy(ByteUtil.getMulByteByLen(allByteLen), 0, pkgBytes, start, 2);
            System.arraycopy(reqByte, 0, pkgBytes, start + 2, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgBytes;
    }

    /**
     * 获取单个数据包
     */
    private byte[] getSingleBytes(byte[] reqByte, int allByteLen, byte canCode, String reqId, String resId) {
        // Layout: START pair, fixed length field, mode byte, the optional CAN id right-aligned to
        // end at byte 8, a request-length byte, the request, zero padding, and END in the last
        // byte. A 3-byte request without a CAN code puts 3 at byte 5, data at 6-8, zeros at 9-12
        // and END at 13.
        byte[] sigData;
        boolean isCanCode;
        byte[] canCodeByte = getCanIdBytes(reqId, resId);

        if (null != canCodeByte) {
            isCanCode = true;
            sigData = new byte[18];
        } else {
            isCanCode = false;
            sigData = new byte[14];
        }

        try {
            //固定前四个数组
            System.arraycopy(BleControllerCmd.START, 0, sigData, 0, 2);
            if (isCanCode) {
                //数据总长度
                System.arraycopy(BleControllerCmd.CUMMINS_LEN, 0, sigData, 2, 2);
            } else {
                System.arraycopy(BleControllerCmd.LEN, 0, sigData, 2, 2);
            }

            sigData[4] = canCode;

            int start = 5;
            //设置CAN口码
            if (isCanCode) {
                start = 9;
                int copyLen = Math.min(canCodeByte.length, 4);
                System.arraycopy(canCodeByte, 0, sigData, (start - copyLen), copyLen);
            }

            if (allByteLen > 0) {
                sigData[start] = (byte) allByteLen;
                System.arraycopy(reqByte, 0, sigData, start + 1, reqByte.length);
            }

            //获取结尾的位置
            int index = sigData.length - 1;
            sigData[index] = BleControllerCmd.END;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sigData;
    }

    /**
     * 获取康明斯单包数据
     */
    private byte[] getCumminsSingleBytes(byte[] reqByte) {
        // Wraps a 12-byte payload into 18 bytes: START, a fixed length, CAN_CMD at 4, the payload
        // at 5-16 and END at 17; a null payload leaves zeros.
        isWaitingMult = false;
        byte[] sigData = new byte[18];
        try {
            //固定前两个数组
            System.arraycopy(BleControllerCmd.START, 0, sigData, 0, 2);
            //数据总长度
            System.arraycopy(BleControllerCmd.CUMMINS_LEN, 0, sigData, 2, 2);
            sigData[4] = BleControllerCmd.CAN_CMD;
            if (null != reqByte) {
                System.arraycopy(reqByte, 0, sigData, 5, reqByte.length);
            }
            //获取结尾的位置
            int index = sigData.length - 1;
            sigData[index] = BleControllerCmd.END;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sigData;
    }


    /**
     * 获取硬件盒子数据包
     */
    public byte[] getVciPkgDataByValue(String value) {
        // Removes both timeouts and clears the lock flag, so a lock seen for the previous request
        // no longer steers the VCI timeout.
        dealHandler.removeCallbacks(receiveTimeOut);
        dealHandler.removeCallbacks(receiveVciTimeOut);
        isLockVci = false;
        isWaitingMult = false;
        byte[] resByte = null;
        if (!TextUtils.isEmpty(value)) {
            resByte = ByteUtil.hexStringToBytes(value);
        }
        return getVciBytes(resByte);
    }


    /**
     * 获取硬件盒子数据包数组
     */
    private byte[] getVciBytes(byte[] resByte) {
        // VCI frame without a mode byte: START, the content length, the content and END, n+5 bytes
        // in all. Null content gives a 5-byte frame.
        int resByteLen = 0;
        if (null != resByte) {
            resByteLen = resByte.length;
        }
        byte[] allByte = new byte[5 + resByteLen];
        try {
            System.arraycopy(BleControllerCmd.START, 0, allByte, 0, 2);
            byte[] allLen = ByteUtil.intToBytesHighAhead(resByteLen);
            System.arraycopy(allLen, 0, allByte, 2, allLen.length);
            if (resByteLen > 0) {
                System.arraycopy(resByte, 0, allByte, 4, resByte.length);
            }
            allByte[allByte.length - 1] = BleControllerCmd.END;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allByte;
    }

    /**
     * 获取发送发动机或者ECM的数据包
     */
    public byte[] getOriginalPkgDataByValue(String allValue, byte canCode, String reqId, String resId) {
        // Layout: START, a length covering the mode byte, the optional 4 CAN bytes and the data,
        // then the mode byte, the CAN id right-aligned in the 4 bytes after it, the data and END.
        // Three data bytes give 9 bytes with length 4 without a CAN code, and 13 bytes with length
        // 8 with one.
        dealHandler.removeCallbacks(receiveTimeOut);
        isWaitingMult = false;
        isRunningParse = false;
        byte[] resByte = null;
        int allByteLen = 0;
        if (!TextUtils.isEmpty(allValue)) {
            resByte = ByteUtil.hexStringToBytes(allValue);
            if (null != resByte) {
                allByteLen = resByte.length;
            }
        }
        byte[] canCodeByte = getCanIdBytes(reqId, resId);
        byte[] allByte;
        boolean isCanCode;
        if (null != canCodeByte) {
            isCanCode = true;
            //数据包总长度
            allByte = new byte[10 + allByteLen];
        } else {
            isCanCode = false;
            allByte = new byte[6 + allByteLen];
        }

        try {
            System.arraycopy(BleControllerCmd.START, 0, allByte, 0, 2);
            byte[] allLen;
            if (isCanCode) {
                allLen = ByteUtil.intToBytesHighAhead(allByteLen + 5);
            } else {
                allLen = ByteUtil.intToBytesHighAhead(allByteLen + 1);
            }
            int lenPosition = allLen.length;
            System.arraycopy(allLen, 0, allByte, 2, lenPosition);

            int canStart = 2 + lenPosition;
            allByte[canStart] = canCode;

            int start = canStart + 1;
            if (isCanCode) {
                int copyLen = Math.min(canCodeByte.length, 4);
                start = start + 4;
                System.arraycopy(canCodeByte, 0, allByte, (start - copyLen), copyLen);
            }

            if (allByteLen > 0) {
                System.arraycopy(resByte, 0, allByte, start, allByteLen);
            }
            allByte[allByte.length - 1] = BleControllerCmd.END;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allByte;
    }

    /**
     * 为eaton的车型处理拼接密钥的数据
     *
     * @param keyByte 密钥
     */
    public byte[] getOriginalPkgEATONByValue(String keyByte, byte canCode, String reqid) {
        // The key is spread over 8-byte frames, each a sequence number plus 7 bytes. The first
        // frame holds the key length, a 1 and key bytes 0-4, which is why 2 is added before
        // counting frames. An 11-byte key needs 2 frames: 01 0B 01 k0-k4, then 02 k5-k10 FF.
        dealHandler.removeCallbacks(receiveTimeOut);
        isWaitingMult = false;
        isRunningParse = false;
        byte[] keyPkg = null;
        byte[] reqByte = null;
        int reqLen = 0;
        if (!TextUtils.isEmpty(keyByte)) {
            reqByte = ByteUtil.hexStringToBytes(keyByte);
            if (null != reqByte) {
                reqLen = reqByte.length;
            }
        }
        int keyPkgLen = 0;
        if (reqLen > 0) {
            int contentLen = reqLen + 2;
            //算出所有数据包的个数，每包7个有效字节
            int num = contentLen / 7;
            if (contentLen % 7 != 0) {
                num = num + 1;
            }
            keyPkgLen = num * 8;
            //密钥字节数组
            keyPkg = new byte[keyPkgLen];
            int curPkgSize = 0;
            for (int i = 0, j = 1; j <= num && i < keyPkgLen; i += curPkgSize, j++) {
                keyPkg[i] = (byte) j;
                i = i + 1;
                if (j == 1) {
                    //第一包：序号、密钥长度、固定值1和前5个字节
                    keyPkg[i] = (byte) reqByte.length;
                    i = i + 1;
                    keyPkg[i] = 1;
                    curPkgSize = 5;
                    i = i + 1;
                    System.arraycopy(reqByte, 0, keyPkg, i, 5);
                } else {
                    int srcIndex = (j - 1) * 7 - 2;
                    if (j == num) {
                        int lastLen = reqByte.length - srcIndex;
                        System.arraycopy(reqByte, srcIndex, keyPkg, i, lastLen);
                        if (7 > lastLen) {
                            i = i + lastLen;
                            //不足7个字节补0xFF
                            for (int k = 0; k < 7 - lastLen && i < keyPkgLen; i++, k++) {
                                keyPkg[i] = -1;
                            }
                        }
                    } else {
                        System.arraycopy(reqByte, srcIndex, keyPkg, i, 7);
                    }
                    curPkgSize = 7;
                }
            }
        }

        //进行第一个数据包发送拼接
        byte[] sendEatonKey = BleControllerCmd.SEND_EATON_KEY;
        // sendEatonKey is the shared constant array itself, so the CAN id bytes written into it
        // remain there for later calls.
        byte[] canId = ByteUtil.hexStringToBytes(reqid);
        if (null != canId && canId.length > 3) {
            sendEatonKey[2] = canId[2];
            sendEatonKey[3] = canId[3];
            sendEatonKey[14] = canId[2];
            sendEatonKey[15] = canId[3];
        }
        int oneLen = sendEatonKey.length + keyPkgLen;
        byte[] oneByteAll = new byte[oneLen];
        System.arraycopy(sendEatonKey, 0, oneByteAll, 0, sendEatonKey.length);
        if (null != keyPkg && keyPkgLen > 0) {
            System.arraycopy(keyPkg, 0, oneByteAll, sendEatonKey.length, keyPkgLen);
        }
        // Final frame: START, a length covering the content plus the mode byte, the mode, the
        // template followed by the key frames, and END.
        byte[] allByte = new byte[oneLen + 6];
        try {
            System.arraycopy(BleControllerCmd.START, 0, allByte, 0, 2);
            byte[] allLenByte = ByteUtil.intToBytesHighAhead(oneLen + 1);
            System.arraycopy(allLenByte, 0, allByte, 2, allLenByte.length);
            int canIdIndex = 2 + allLenByte.length;
            allByte[canIdIndex] = canCode;
            int contentIndex = canIdIndex + 1;
            if (oneLen > 0) {
                System.arraycopy(oneByteAll, 0, allByte, contentIndex, oneLen);
            }
            allByte[allByte.length - 1] = BleControllerCmd.END;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allByte;
    }


    /**
     * 获取CANID 字节码
     */
    private byte[] getCanIdBytes(String reqId, String resId) {
        // Returns the reqId bytes only when resId and reqId are both non-empty, getVciParam02
        // returns -127 and the hex decodes. A null result makes the builders leave the CAN code
        // out.
        if (TextUtils.isEmpty(resId)) {
            return null;
        }
        byte[] canCodeByte = null;
        if (!TextUtils.isEmpty(reqId)) {
            canCodeByte = ByteUtil.hexStringToBytes(reqId);
            int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
            if (!(vciParam02 == -127) || null == canCodeByte) {
                canCodeByte = null;
            }
        }
        return canCodeByte;
    }

    /**
     * 对于发动机异常查询
     */
    public byte[] getTroublePkgDataByValue(byte[] sigData, String allValue) {
        // Fills the caller's template in place and returns that same array: request bytes from
        // index 6, sendCanId's third byte at 11, and the counters, advanced by 32 and 1, at 13 and
        // 14. An empty allValue returns null and leaves the counters untouched.
        dealHandler.removeCallbacks(receiveTimeOut);
        try {
            if (TextUtils.isEmpty(allValue)) {
                return null;
            }
            byte[] reqByte = ByteUtil.hexStringToBytes(allValue);
            if (null != reqByte) {
                System.arraycopy(reqByte, 0, sigData, 6, reqByte.length);
            }
            if (null != sendCanId && sendCanId.length > 3) {
                sigData[11] = sendCanId[2];
            }

            if (mCounter01 < 0) {
                mCounter01 = 0;
            }
            if (mCounter20 < 0) {
                mCounter20 = 0;
            }
            //First Frame Counter
            mCounter20 = mCounter20 + 32;
            //Consecutive Frame Counter
            mCounter01 = mCounter01 + 1;

            sigData[13] = (byte) (mCounter20);
            sigData[14] = (byte) (mCounter01);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sigData;
    }

    /**
     * 返回原始值
     * 多帧数据时按帧序号0x21~0x2F依次过滤出需要的数据帧
     */
    public String checkPkgByValue(String allValue, String curCanId, String matchStr) {
        // Returns allValue unchanged unless it is a multi-frame reply: START at 0,
        // ByteUtil.isHighByValue true for the byte after the mode byte and CAN code, and at least
        // 15 bytes (19 with a CAN code). Otherwise frames of 14 bytes (18) are filtered: the first
        // complete one is kept, then only the frame whose byte after the mode byte is the next
        // sequence number, 0x21 to 0x2F and then 0x20 again.
        byte[] resByte = null;
        if (!TextUtils.isEmpty(allValue)) {
            resByte = ByteUtil.hexStringToBytes(allValue);
        }
        int canCodeLen = 0;
        int vciParam02 = DataParseUtil.getSingleInstance().getVciParam02();
        if (vciParam02 == -127 && !TextUtils.isEmpty(matchStr) && !TextUtils.isEmpty(curCanId)) {
            canCodeLen = 4;
        }
        if (null == resByte || resByte.length <= (canCodeLen + 7)) {
            return allValue;
        }

        int allLen = resByte.length;
        if (!(resByte[0] == BleControllerCmd.START[0] && resByte[1] == BleControllerCmd.START[1])) {
            return allValue;
        }
        int cmdIndex = 5 + canCodeLen;
        if (!ByteUtil.isHighByValue(resByte[cmdIndex])) {
            return allValue;
        }

        if (allLen < 15 + canCodeLen) {
            return allValue;
        }

        //一包数据长度 有可能会有不满14个格式包
        int pkgSize = 14 + canCodeLen;
        //固定长度14个，所有包数
        int num = allLen / pkgSize;
        //是否有余数
        boolean isRemain = false;
        if (allLen % pkgSize != 0) {
            isRemain = true;
        }
        if (isRemain) {
            num = num + 1;
        }

        StringBuilder responseData = new StringBuilder();
        //当前状态
        int state = 0;
        byte[] oneByte;
        for (int i = 0; i < num; i++) {
            int curLen = (i == num - 1) ? (allLen - (i * pkgSize)) : pkgSize;
            oneByte = new byte[curLen];
            System.arraycopy(resByte, i * pkgSize, oneByte, 0, oneByte.length);
            boolean isPkg;
            // 最后一条和其他的分别处理
            if (i == num - 1) {
                // The last slice is kept as it is when there is no remainder and it fails
                // checkPkg; a remainder slice goes through the sequence check without checkPkg.
                if (!isRemain && !checkPkg(oneByte)) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    continue;
                }
            } else {
                isPkg = checkPkg(oneByte);
                if (!isPkg) {
                    continue;
                }
            }
            int start = 5 + canCodeLen;
            // A slice too short to hold the sequence byte is appended without any check.
            if (curLen <= start) {
                responseData.append(ByteUtil.bytesToHex(oneByte));
                continue;
            }
            byte canCode = oneByte[start];
            // Repeated and out-of-order frames are dropped: sequence bytes first, 21, 21, 22 keep
            // first, 21 and 22.
            if (state == 0) {
                responseData.append(ByteUtil.bytesToHex(oneByte));
                state = 1;
            } else if (state == 1) {
                if (canCode == 0x21) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 2;
                }
            } else if (state == 2) {
                if (canCode == 0x22) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 3;
                }
            } else if (state == 3) {
                if (canCode == 0x23) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 4;
                }
            } else if (state == 4) {
                if (canCode == 0x24) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 5;
                }
            } else if (state == 5) {
                if (canCode == 0x25) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 6;
                }
            } else if (state == 6) {
                if (canCode == 0x26) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 7;
                }
            } else if (state == 7) {
                if (canCode == 0x27) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 8;
                }
            } else if (state == 8) {
                if (canCode == 0x28) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 9;
                }
            } else if (state == 9) {
                if (canCode == 0x29) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 10;
                }
            } else if (state == 10) {
                if (canCode == 0x2a) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 11;
                }
            } else if (state == 11) {
                if (canCode == 0x2b) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 12;
                }
            } else if (state == 12) {
                if (canCode == 0x2c) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 13;
                }
            } else if (state == 13) {
                if (canCode == 0x2d) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 14;
                }
            } else if (state == 14) {
                if (canCode == 0x2e) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 15;
                }
            }else if (state == 15) {
                if (canCode == 0x2f) {
                    state = 16;
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                }
            } else {
                if (canCode == 0x20) {
                    responseData.append(ByteUtil.bytesToHex(oneByte));
                    state = 1;
                }
            }
        }
        return responseData.toString();
    }


    /**
     * 判断是否匹配
     */
    private boolean isMatchStrByStyle(String curReceData, String matchStr, String style) {
        // An empty matchStr accepts anything, empty data included; otherwise empty data never
        // matches. allMatch compares the hex for equality ignoring case, and other styles are
        // handed to MatchValueUtil.
        if (TextUtils.isEmpty(matchStr)) {
            return true;
        }
        boolean isContentMatchValue = false;
        if (!TextUtils.isEmpty(curReceData)) {
            if ("allMatch".equals(style)) {
                isContentMatchValue = curReceData.equalsIgnoreCase(matchStr);
            } else {
                isContentMatchValue = MatchValueUtil.isMatchValueByStyle(curReceData, matchStr, style);
            }
        }
        return isContentMatchValue;
    }

    /**
     * 处理成功
     */
    private void dealSuccess(Object resultInfo) {
        // isWaitingMult is cleared only when a callback exists; without one the result is dropped.
        if (null != callback) {
            isWaitingMult = false;
            callback.onSuccess(resultInfo);
        }
    }

    /**
     * 处理失败
     */
    private void dealFailed(int code, String msg) {
        // Same rule as dealSuccess: with no callback the failure is neither delivered nor clears
        // the waiting flag.
        if (null != callback) {
            isWaitingMult = false;
            callback.onFailed(code, msg);
        }
    }

    /**
     * 接收到完整的包
     */
    private void receiveWholePackage(int pkgSize, byte canCode, String result, String data, int flag) {
        // Wraps one parsed result: the mode byte, the length, the computed value as content, the
        // raw or frame hex as res, and a flag that is 0 for normal replies and 1 for the
        // key-answer frame.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.setMode(canCode);
        packageInfo.setLen(pkgSize);
        packageInfo.setContent(result);
        packageInfo.setRes(data);
        packageInfo.setFlag(flag);
        dealSuccess(packageInfo);
    }

    /**
     * 获取升级固件时数据
     */
    public byte[] getFirmwarePkgByType(String value, int type) {
        byte[] resByte = null;
        // CHECK_UPDATE_VCI returns directly with no CRC. An unknown type gives an empty VCI frame.
        if (type == CDBConstants.CHECK_UPDATE_VCI) {
            resByte = getVciPkgDataByValue("FC00" + value);
            return resByte;
        } else if (type == CDBConstants.SEND_VCI) {
            // SEND_VCI, UPDATE_VCI_CONTENT, SEND_CONFIG and UPDATE_CONFIG_CONTENT write into the
            // BleControllerCmd arrays themselves, CRC included.
            resByte = BleControllerCmd.SEND_DOWNLOAD_VCI_LEN;
            // value must be a decimal number; Long.parseLong throws otherwise, and nothing here
            // catches it.
            byte[] lenByte = ByteUtil.longToBytesHighAhead(Long.parseLong(value));
            System.arraycopy(lenByte, 0, resByte, 2, lenByte.length);
        } else if (type == CDBConstants.SEND_VCI_CONTENT) {
            byte[] curResByte = ByteUtil.hexStringToBytes(value);
            if (null != curResByte) {
                // Room for the 2-byte prefix, the data and 2 CRC bytes; SEND_CONFIG_CONTENT has a
                // 3-byte prefix, hence its +5.
                resByte = new byte[curResByte.length + 4];
                System.arraycopy(BleControllerCmd.SEND_VCI_CONTENT, 0, resByte, 0, 2);
                System.arraycopy(curResByte, 0, resByte, 2, curResByte.length);
            }
        } else if (type == CDBConstants.UPDATE_VCI_CONTENT) {
            byte[] resByteHex = ByteUtil.hexStringToBytes(value);
            resByte = BleControllerCmd.UPDATE_VCI;
            if (null != resByteHex) {
                if (resByteHex.length > 0) {
                    resByte[2] = resByteHex[0];
                }
                if (resByteHex.length > 1) {
                    resByte[4] = resByteHex[1];
                }
                if (resByteHex.length > 2) {
                    resByte[5] = resByteHex[2];
                }
            }
        } else if (type == CDBConstants.SEND_CONFIG) {
            resByte = BleControllerCmd.SEND_CONFIG_TABLE;
            byte[] lenByte = ByteUtil.longToBytesHighAhead(Long.parseLong(value));
            System.arraycopy(lenByte, 0, resByte, 4, lenByte.length);
        } else if (type == CDBConstants.SEND_CONFIG_CONTENT) {
            byte[] curResByte = ByteUtil.hexStringToBytes(value);
            if (null != curResByte) {
                resByte = new byte[curResByte.length + 5];
                System.arraycopy(BleControllerCmd.SEND_CONFIG_TABLE_CONTENT, 0, resByte, 0, 3);
                System.arraycopy(curResByte, 0, resByte, 3, curResByte.length);
            }
        } else if (type == CDBConstants.UPDATE_CONFIG_CONTENT) {
            byte[] resByteHex = ByteUtil.hexStringToBytes(value);
            resByte = BleControllerCmd.UPDATE_CONFIG_TABLE;
            if (null != resByteHex) {
                if (resByteHex.length > 0) {
                    resByte[3] = resByteHex[0];
                }
                if (resByteHex.length > 1) {
                    resByte[5] = resByteHex[1];
                }
                if (resByteHex.length > 2) {
                    resByte[6] = resByteHex[2];
                }
                if (resByteHex.length > 3) {
                    resByte[7] = resByteHex[3];
                }
            }
        }

        // Each command keeps its last 2 bytes for a CRC16 over a 2-byte length prefix plus the
        // command minus those 2 bytes. SEND_VCI_CONTENT with 10 data bytes gives a 14-byte command;
        // the CRC covers 2+12 bytes and is written at 12 and 13.
        if (null != resByte) {
            int resLen = resByte.length;
            byte[] resLenBytes = new byte[resLen + 2];
            byte[] allLenByte = ByteUtil.intToBytesHighAhead(resLen);
            System.arraycopy(allLenByte, 0, resLenBytes, 0, allLenByte.length);
            System.arraycopy(resByte, 0, resLenBytes, 2, resLen);
            byte[] crc16 = AlgorithmUtil.getCRC16(resLenBytes, resLen);
            System.arraycopy(crc16, 0, resByte, resLen - 2, crc16.length);
        }
        // Every result is wrapped as a VCI frame; a null resByte, as for an unknown type, gives a
        // frame with no content.
        return getVciBytes(resByte);
    }

    /**
     * 解析固件下载下来执行后的信息
     */
    public void parseFirmwarePkgData(String value, String matchStr) {
        // The whole content from index 4 must equal matchStr, ignoring case; the result is
        // reported as its hex, and an incomplete reply waits 500 ms.
        parseOriginalPkgNo30Data(value, matchStr, "allMatch", "hex", 0, 0);
    }
}

/*
 * Runs the app's request-and-reply exchange with a socket server and the payment and app-update
 * calls around it. Public methods build command strings from SocketConstants prefixes and
 * pipe-separated arguments, then hand them to sendValueToServer, which records the last command in
 * curSendSocketValue and arms a reply timeout. Replies arrive as hex through toDealServerResult,
 * which either feeds zip download chunks to dealGetVerZipRes or decodes text, joins fragments
 * until a trailing "$" and dispatches on the command prefix found in the reply. Handlers set
 * observable fields, post SingleLiveEvents for the UI, and often send the next request themselves:
 * statement to login to user query, menu count to list to contents, task name to type name. The
 * download, queue, index and flag fields are shared between these steps, so they expect one
 * command and its replies at a time, on the thread whose looper the Handler was bound to when the
 * view model was built.
 */
package com.jalrario.cdi.home.viewModel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.alibaba.fastjson.JSONObject;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.base.BaseModel;
import com.solrito.common.base.BaseViewModel;
import com.solrito.common.bus.event.SingleLiveEvent;
import com.solrito.common.utils.AppUtil;
import com.solrito.common.utils.CheckPhoneAppUtil;
import com.solrito.common.utils.DeviceUtil;
import com.solrito.common.utils.FileUtil;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.NetUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.bean.CDBFile;
import com.solrito.common.utils.bean.FileInfo;
import com.solrito.common.utils.bean.MenuInfo;
import com.solrito.common.utils.bean.SysInfo;
import com.solrito.common.utils.constant.BuildType;
import com.solrito.serverservice.ServerServiceAdapter;
import com.solrito.serverservice.callback.ICallback;
import com.solrito.serverservice.constants.ServerResultConstants;
import com.solrito.serverservice.constants.SocketConstants;
import com.jalrario.cdi.AppApplication;
import com.jalrario.cdi.R;
import com.jalrario.cdi.home.bean.DiagnosisInfo;
import com.jalrario.cdi.home.bean.DiagnosisSys;
import com.jalrario.cdi.home.bean.IPayResultCallback;
import com.jalrario.cdi.home.bean.ServerResult;
import com.jalrario.cdi.home.bean.ServerResultInfo;
import com.jalrario.cdi.home.bean.UserInfo;
import com.jalrario.cdi.home.bean.VersionInfo;
import com.jalrario.cdi.home.util.DataParseUtil;
import com.jalrario.cdi.home.util.PayController;
import com.jalrario.cdi.js.bean.ActionConstants;
import com.jalrario.cdi.js.controller.FileManager;
import com.jalrario.cdi.service.PayServerImpl;
import com.jalrario.cdi.service.UpdateServerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Holds per-session state: the pending command, the phone in use, download counters and the flags
 * that change how the next reply is handled.
 */
public class MainViewModel extends BaseViewModel<BaseModel> {
    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Device identifier sent in the statement command; when it is empty, toRegisterUuid fills it
     * from otherUserInfo or from DeviceUtil.
     */
    private String uniqueId = "";
    public ObservableInt systemFlag = new ObservableInt();
    public ObservableInt flag = new ObservableInt();

    /**
     * Command to replay once login succeeds; loginNextStep resends it unless it is a statement,
     * verify or login command, and several paths post a bare success when it is non-empty during a
     * TCP reconnect.
     */
    public ObservableField<String> curReSocketValue = new ObservableField<>("");
    /**
     * Set from the parsed UserInfo type in verifyCode; after a successful code check, a non-empty
     * value picks the logoff or auth branch instead of register or login.
     */
    public ObservableField<String> verifyType = new ObservableField<>("");

    public ObservableField<String> localPhone = new ObservableField<>("");
    public ObservableField<String> localRegisterDate = new ObservableField<>("");
    /**
     * User-facing status text, cleared before every non-log send and overwritten by success texts,
     * error texts and download failures.
     */
    public ObservableField<String> serverMsg = new ObservableField<>("");

    public ObservableField<String> requestPermissionTitle = new ObservableField<>("");
    public ObservableField<String> requestPermissionTip = new ObservableField<>("");

    /**
     * Gates sendValueToServer and both log uploads; while false, a normal send goes to the
     * reconnect path instead of the socket.
     */
    public ObservableBoolean isServerConnect = new ObservableBoolean(false);
    /**
     * When true, a successful login only posts onSuccessEvent instead of continuing the chain, and
     * an unregistered statement reply reports a register failure instead of registering.
     */
    public ObservableBoolean isRequestServer = new ObservableBoolean(false);
    public ObservableBoolean isAuthCode = new ObservableBoolean(false);

    public ObservableBoolean isShowTip = new ObservableBoolean(false);

    /**
     * Carries the JSON of a ServerResult with type and msg, built by dealFailEvent.
     */
    public SingleLiveEvent<String> onFailEvent = new SingleLiveEvent<>();
    /**
     * Download progress text such as "49%", set while zip chunks arrive and posted once by
     * showProgressBarRun.
     */
    public ObservableField<String> progressBar = new ObservableField<>("");
    public SingleLiveEvent<String> onFailTipEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onProgressBarEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onSuccessEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onQueryVCIEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onCheckUpgradeEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onUpgradeEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<Boolean> onParseEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onSetTaskIdEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onReconnectServer = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onGetTaskBySerialEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onPayEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onRemoteEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onRemoteInfoEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> onRemoteStateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<VersionInfo> updateAppEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<DiagnosisInfo>> showDiagnosisInfoEvent = new SingleLiveEvent<>();

    /**
     * Created with no Looper argument, so it posts every timeout and progress runnable to the
     * looper of the thread that built this view model.
     */
    private final Handler handler = new Handler();
    private String phone;

    /**
     * Raw reply to the statement command; after a successful register it is replaced by a built
     * string in the same shape as a registered statement reply.
     */
    private String statementRes;

    /**
     * Chooses register or login after the code is verified, and which action type a verify failure
     * reports.
     */
    private boolean isRegister;
    private CDBFile cdbFile;
    private String cdbStr;
    /**
     * Last non-log command sent; toDealServerResult routes replies by it (zip or text) and the
     * reply timeout inspects it.
     */
    private String curSendSocketValue;
    /**
     * While set, register, loginNextStep and dealFailResult stop the chain and clear it instead of
     * sending more commands.
     */
    private boolean isReconnectTcp;
    /**
     * Consecutive reply timeouts; every reply resets it to 0, and at 3 a send while disconnected
     * fails at once instead of retrying.
     */
    private int reconnectServerCount = 0;
    /**
     * Shared by the zip download and the remote data stream, holding chunks that arrive while a
     * previous chunk is still being processed.
     */
    private final Queue<String> dataQueue = new LinkedList<>();
    /**
     * Re-entry guard for dataQueue: while a drain loop runs, a newly arriving chunk is only queued
     * and the running loop picks it up.
     */
    private boolean isDealReceiveData;
    /**
     * Accumulates the hex of a zip reply; null means no download is running, or it was rejected or
     * finished, and further chunks are ignored.
     */
    private StringBuilder zipBuilder;
    /**
     * Payload length read from header bytes 10 to 13; -1 until the header has been parsed.
     */
    private long zipDataLen = -1;
    /**
     * Total expected bytes: payload plus 10 header, 4 length and 1 tail byte; for a 1000-byte
     * payload it is 1015.
     */
    private long zipLen = -1;
    /**
     * Bytes received so far in this download, counted as hex characters divided by two.
     */
    private long countZipLen;
    private boolean isFirstRecvTaskZip;
    private String curUpgradeVer;
    private String saveZipPath;
    private List<DiagnosisSys> diagnosisSysList;
    /**
     * Set after a membership payment succeeds; the next user-info reply, or any failure that
     * reaches dealFailEvent, posts the pay-success text instead of its normal handling.
     */
    private boolean isVipRenew;
    /**
     * Set after binding a VCI so that the follow-up user query refreshes stored data without
     * continuing the login chain, and so that a failure of it is swallowed.
     */
    private boolean isUpgradeUserInfo;
    /**
     * Entries whose content is filled in one by one through getTaskName, indexed by taskNameIndex.
     */
    private List<DiagnosisInfo> curDiagnosisInfoList;
    /**
     * Delay in milliseconds before the first progress text is posted to the UI.
     */
    private final int updateProgressDelay = 100;
    private String taskId;
    /**
     * Tells payResultCallback that the payment was a trade-in, which skips the user-info refresh.
     */
    private boolean isTradeIn;
    /**
     * Caches type name by masked type value so later entries of the same type need no
     * GET_TASK_TYPE_NAME round trip; cleared only by clearTaskType.
     */
    private final Map<String,String> taskTypeMap = new HashMap<>();

    /**
     * Product code picked in getMenuNum from the serial and sent with every menu request.
     */
    private String productName = "";
    private String[] menuNameList = null;
    /**
     * Position in menuNameList of the next menu whose content getMenuContent requests.
     */
    private int menuNameIndex;
    private int menuNum = 0;

    /**
     * Captured in onCreate and used as a key suffix for the offline name caches.
     */
    private String language = "";

    /**
     * Serial from the last checkVCI, reused by bindVCI when the VCI has no owner.
     */
    private String serial;

    /**
     * When true, the zip download shows no progress text.
     */
    private boolean isGetFirmware;

    /**
     * User already bound to the checked VCI, taken from the check reply; toLoginOtherUser and
     * toRegisterUuid read its uuid.
     */
    public ObservableField<UserInfo> otherUserInfo = new ObservableField<>();
    private String appVersionName;
    public String getTaskId() {
        return taskId;
    }
    public List<DiagnosisSys> getDiagnosisSysList() {
        return diagnosisSysList;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        language = LanguageUtil.getLanguage();
    }

    public void setVipRenew(boolean vipRenew) {
        isVipRenew = vipRenew;
    }

    public void removeProgressBarRun(){
        handler.removeCallbacks(showProgressBarRun);
    }

    public void clearTaskType(){
        taskTypeMap.clear();
    }

    public String getStatementRes() {
        return statementRes;
    }

    public String getUpgradeVer() {
        return curUpgradeVer;
    }

    public CDBFile getCdbFile() {
        return cdbFile;
    }

    public String getCurSendSocketValue() {
        return curSendSocketValue;
    }

    /**
     * Also drops any half-joined reply in tempRes so it is not prefixed to the next reply.
     */
    public void clearSendSocketValue() {
        LogUtil.d(TAG, "clearSendSocketValue---");
        curSendSocketValue = "";
        tempRes = "";
    }

    public void setReconnectTcp(boolean reconnectTcp) {
        isReconnectTcp = reconnectTcp;
    }

    public boolean isReconnectTcp() {
        return isReconnectTcp;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void resetParamData() {
        clearDownloadParam();
        curUpgradeVer = "";
    }

    public void toLogin(String jsonStr) {
        isRegister = false;
        verifyCode(jsonStr);
    }

    /**
     * Parses the JSON into UserInfo and sends "phone|code"; if parsing returns null, it reports a
     * failure typed VERIFY_CODE with an empty message and sends nothing.
     */
    private void verifyCode(String jsonStr) {
        UserInfo userInfo = JsonUtil.parseObject(jsonStr, UserInfo.class);
        verifyType.set("");
        if (userInfo != null) {
            phone = userInfo.getPhone();
            String verifyCode = userInfo.getCode();
            verifyType.set(userInfo.getType());
            // @01`02`12`phone|code
            String socketStr = SocketConstants.VERIFY_CODE + phone + "|" + verifyCode;
            // The reply reaches dealVerifyCodeRes, which continues with register, login, logoff or
            // auth.
            sendValueToServer(socketStr);
        } else {
            dealFailEvent(SocketConstants.VERIFY_CODE, "");
        }
    }

    public void toRegister(String jsonStr) {
        isRegister = true;
        verifyCode(jsonStr);
    }

    /**
     * Keeps isRegister as left by toLogin or toRegister, so only verifyType decides the follow-up.
     */
    public void toVerify(String jsonStr) {
        verifyCode(jsonStr);
    }

    /**
     * An empty or null id is sent as "" and stored in taskId for the follow-up getTaskVer; the
     * reply count is handled by dealGetTaskVerNumRes.
     */
    public void getTaskVerNum(String id, boolean isGet) {
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        taskId = id;
        isGetFirmware = isGet;
        String value = SocketConstants.GET_TASK_VER_NUM + id;
        sendValueToServer(value);
    }

    /**
     * Requests a window of versions; dealGetTaskVerNumRes asks for just the newest, so a count of
     * 5 sends index 4 and size 1.
     */
    public void getTaskVer(int index, int size) {
        String value = SocketConstants.GET_TASK_VER + taskId + "|" + index + "|" + size;
        sendValueToServer(value);
    }

    public void getMenuNum(String serialNum){
        // Takes characters 6 and 7 of the serial as the product type, so the serial must be at
        // least 8 characters long; for example "ABCDEF0S12" gives "0S", which maps to "X005".
        String type = serialNum.substring(6, 8);
        // Resets all menu state so a new serial starts the count, list and content chain from
        // scratch.
        productName = "";
        menuNameList = null;
        menuNameIndex = 0;
        diagnosisSysList = null;
        menuNum = 0;
        if ("0Q".equalsIgnoreCase(type)){
            productName = "X003";
        }else if ("0R".equalsIgnoreCase(type)){
            productName = "X003PLUS";
        }else if ("0S".equalsIgnoreCase(type)){
            productName = "X005";
        }else if ("0T".equalsIgnoreCase(type)){
            productName = "X005PLUS";
        }
        // An unknown type code leaves productName empty and reports the serial type error without
        // contacting the server.
        if (TextUtils.isEmpty(productName)){
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.server_serial_type_err));
            return;
        }
        String language = LanguageUtil.getLanguageType();
        String value = SocketConstants.GET_MENU_NUM + productName + "|" + language;
        sendValueToServer(value);
    }
    /**
     * Asks for menu names from 0 to menuNum, the count stored by dealMenuNumRes.
     */
    public void getMenuList(){
        String language = LanguageUtil.getLanguageType();
        String value = SocketConstants.GET_MENU_LIST + productName + "|" + language +
                "|0|" + menuNum;
        sendValueToServer(value);
    }
    /**
     * Walks menuNameList one name per round trip; when the index passes the end it posts an empty
     * onSuccessEvent to say diagnosisSysList is complete.
     */
    public void getMenuContent(){
        if (menuNameList.length<=menuNameIndex){
            onSuccessEvent.postValue("");
            return;
        }
        String language = LanguageUtil.getLanguageType();
        String menuName = menuNameList[menuNameIndex];
        String value = SocketConstants.GET_MENU_CONTENT + productName + "|" + language +
                "|" + menuName;
        sendValueToServer(value);
    }
    public void getTaskBySerial(String serial) {
        String value = SocketConstants.GET_TASK_BY_SERIAL + serial;
        sendValueToServer(value);
    }

    /**
     * Restarts the name lookup at index 0; call before getTaskName.
     */
    public void setCurDiagnosisInfoList(List<DiagnosisInfo> curDiagnosisInfoList) {
        this.curDiagnosisInfoList = curDiagnosisInfoList;
        taskNameIndex = 0;
    }

    private int taskNameIndex;

    /**
     * Requests the name of the entry at taskNameIndex; an exception during the lookup is caught
     * and printed and no request is sent.
     */
    public void getTaskName() {
        try {
            String id = curDiagnosisInfoList.get(taskNameIndex).getId();
            String value = SocketConstants.GET_TASK_NAME + id;
            sendValueToServer(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void getTaskTypeName() {
        try {
            // Masks the type to its low 8 bits, giving a key from 0 to 255 (for example -1 becomes
            // "255"); dealGetTaskNameRes builds its cache key the same way.
            String type = String.valueOf(curDiagnosisInfoList.get(taskNameIndex).getType() & 0xFF);
            String value = SocketConstants.GET_TASK_TYPE_NAME + type;
            sendValueToServer(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd is GET_MCU_VER or GET_CFG_VER, supplied by dealGetVerNumRes.
     */
    public void getVer(int index, int size, String cmd) {
        String value = cmd + index + "|" + size;
        sendValueToServer(value);
    }

    /**
     * Sends only entries of type 1 that have an id, joined with "|"; ids A (type 1), B (type 2)
     * and C (type 1) give SET_TASK_ID followed by "A|C".
     */
    public void recordTaskId(List<DiagnosisInfo> list) {
        boolean hasId = false;
        String value = SocketConstants.SET_TASK_ID;
        if (list != null && list.size() > 0) {
            StringBuilder identifyBuilder = new StringBuilder(value);
            for (int i = 0; i < list.size(); i++) {
                DiagnosisInfo diagnosisInfo = list.get(i);
                if (diagnosisInfo != null) {
                    String id = diagnosisInfo.getId();
                    int type = diagnosisInfo.getType();
                    if (type == 1 && !TextUtils.isEmpty(id)) {
                        if (hasId) {
                            identifyBuilder.append("|");
                        }
                        identifyBuilder.append(id);
                        hasId = true;
                    }
                }
            }
            value = identifyBuilder.toString();
        }
        // With no qualifying id, it posts an empty onSetTaskIdEvent and sends nothing.
        if (!hasId) {
            onSetTaskIdEvent.postValue("");
            return;
        }
        sendValueToServer(value);
    }

    /**
     * Needs cdbFile from parseCDBFileByContent for the decrypt type; the reply goes to
     * dealGetSKRes, which decrypts the stored cdbStr.
     */
    public void getSK(String seed) {

        if (TextUtils.isEmpty(seed)) {
            seed = "";
        }
        String value = SocketConstants.GET_SK + "0|" + cdbFile.getDecryptType() + "|" + seed;
        sendValueToServer(value);
    }

    /**
     * An empty id keeps the previous taskId; download state is reset before sending so that the
     * first chunk is parsed as the header.
     */
    public void getTaskVerZip(String id, String version, boolean isGet) {
        if (TextUtils.isEmpty(version)) {
            version = "";
        }
        if (!TextUtils.isEmpty(id)) {
            taskId = id;
        }
        isGetFirmware = isGet;
        resetDownloadData(version);
        saveZipPath = FileManager.getCDBPathByName(taskId + ".zip");
        String value = SocketConstants.GET_TASK_ZIP + taskId + "|" + version;
        sendValueToServer(value);
        handler.removeCallbacks(receiveZipTimeoutRun);
        // Waits up to 30 s for the first chunk; each later chunk rearms a 10 s window in
        // dealGetVerZipRes.
        handler.postDelayed(receiveZipTimeoutRun, 30000);
    }

    private void resetDownloadData(String curUpgradeVer) {
        clearDownloadParam();
        this.curUpgradeVer = curUpgradeVer;
    }

    /**
     * Returns every download field to its start state; the non-null zipBuilder is what lets
     * dealGetVerZipRes accept chunks.
     */
    public void clearDownloadParam() {
        isFirstRecvTaskZip = true;
        dataQueue.clear();
        zipBuilder = new StringBuilder();
        serverMsg.set("");
        progressBar.set("");
        zipDataLen = -1;
        zipLen = -1;
        countZipLen = 0;
        isDealReceiveData = false;
    }

    /**
     * Runs when no chunk arrives within the window; an empty onUpgradeEvent value means the
     * download failed, while a path means success.
     */
    private final Runnable receiveZipTimeoutRun = () -> {
        progressBar.set("");
        serverMsg.set(Service.getApplicationContext().getString(R.string.download_fail_tip));
        onUpgradeEvent.postValue("");
    };

    private final Runnable showProgressBarRun = () -> onProgressBarEvent.postValue(progressBar.get());

    /**
     * During a TCP reconnect it only resumes the pending request; otherwise it needs phone and
     * sends "phone|1".
     */
    private void register() {
        if (isReconnectTcp) {
            isReconnectTcp = false;
            if (!TextUtils.isEmpty(curReSocketValue.get())) {
                onSuccessEvent.postValue("");
            }
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            dealFailEvent(ActionConstants.REGISTER, "");
            return;
        }

        String value = SocketConstants.REGISTER + phone + "|1";
        sendValueToServer(value);
    }

    /**
     * Needs a parsed user with a non-empty phone; otherwise it reports the parameter error and
     * sends nothing.
     */
    public void getCode(String jsonStr) {
        UserInfo userInfo = JsonUtil.parseObject(jsonStr, UserInfo.class);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhone())) {
            String value = SocketConstants.SEND_CODE + userInfo.getPhone();
            sendValueToServer(value);
            return;
        }
        dealFailEvent(SocketConstants.SEND_CODE, Service.getApplicationContext().getString(R.string.param_data_err_tip));
    }

    public void remoteCreateKey() {
        String value = SocketConstants.REMOTE_CREATE_KEY;
        sendValueToServer(value);
    }

    /**
     * Stores the key before sending; dealCheckKeyRes removes it again if the check fails.
     */
    public void remoteCheckKey(String key) {
        SPUtils.getInstance().put("remoteKey", key);
        String value = SocketConstants.REMOTE_CHECK_KEY + key;
        sendValueToServer(value);
    }

    /**
     * Clears the queue and re-entry flag it shares with the zip download, so sending remote data
     * drops any chunks still queued.
     */
    public void remoteData(String data) {
        dataQueue.clear();
        isDealReceiveData = false;
        String value = SocketConstants.REMOTE_DATA + data;
        sendValueToServer(value);
    }

    public void closeRemote(){
        // remoteState is 1 after a successful key check and 2 or 3 from remote info or key
        // creation; any other value sends nothing.
        int remoteState = SPUtils.getInstance().getInt("remoteState");
        if (remoteState == 1){
            String value = SocketConstants.CLOSE_REMOTE;
            sendValueToServer(value);
        }else if (remoteState == 2 || remoteState == 3){
            String value = SocketConstants.CLEAR_REMOTE;
            sendValueToServer(value);
        }
    }

    public void logOut() {
        String value = SocketConstants.LOGOUT;
        sendValueToServer(value);
    }

    public void logOff() {
        String value = SocketConstants.LOGOFF;
        sendValueToServer(value);
    }

    /**
     * Already logged in: either post success for a UI request or continue the chain; no phone yet:
     * query user info, whose reply sends LOGIN; otherwise log in with the known phone.
     */
    public void login() {
        boolean isLogin = SPUtils.getInstance().getBoolean("isLogin");
        if (isLogin) {
            if (isRequestServer.get()) {
                onSuccessEvent.postValue("");
                return;
            }
            loginNextStep();
        } else if (TextUtils.isEmpty(phone)) {
            queryUserInfo();
        } else {
            String value = SocketConstants.LOGIN + phone;
            sendValueToServer(value);
        }
    }

    public void getLogMd5(String name) {
        String value = SocketConstants.LOG_MD5 + name;
        sendValueToServer(value);
    }

    public void sendValueToServer(String value) {
        // Offline, the five listed build types drop the command silently; other build types go on
        // and rely on the connection state.
        if (!NetUtil.isNetWorkConnect()) {
            if (BuildType.xtruckspirit == Service.getBuildType() ||
                    BuildType.x003spirit == Service.getBuildType() ||
                    BuildType.x003Plusspirit == Service.getBuildType() ||
                    BuildType.x005spirit == Service.getBuildType() ||
                    BuildType.x005Plusspirit == Service.getBuildType()) {
                return;
            }
        }
        if (!value.contains(SocketConstants.CMD_WRITE_BLE_LOG) && !value.contains(SocketConstants.CMD_RECV_BLE_LOG)
                && !value.contains(SocketConstants.MCU_LOG) && !value.contains(SocketConstants.CFG_LOG)
                && !value.contains(SocketConstants.CDB_LOG) && !value.contains(SocketConstants.MENU_LOG)
                && !value.contains(SocketConstants.LOCATION_LOG)
        ) {
            // Not for a log line: it must not drop a reply that is still arriving in parts.
            tempRes = "";
            // Log commands skip this block, so they never replace curSendSocketValue or clear
            // serverMsg, and the pending reply is still routed by the real command.
            LogUtil.d(TAG, "\n");
            serverMsg.set("");
            curSendSocketValue = value;
        }
        // Disconnected: under 3 consecutive timeouts it runs the timeout at once, which counts up
        // and asks for a reconnect; at 3 it reports a failure.
        if (!isServerConnect.get()) {
            if (reconnectServerCount < 3) {
                handler.post(receiveServerTimeoutRun);
            }else {
                dealFailResult("","");
            }
            return;
        }

        // Marks the three zip downloads so the adapter treats their transfer differently from text
        // commands.
        boolean isZipMD5 = value.contains(SocketConstants.GET_TASK_ZIP) ||
                value.contains(SocketConstants.GET_MCU_ZIP) || value.contains(SocketConstants.GET_CFG_ZIP);

        ServerServiceAdapter.getSingleInstance().sendData(value, isZipMD5, new ICallback() {
            @Override
            public void onSuccess(Object t) {
                // Log and remote data sends expect no reply, so no reply timeout is armed for
                // them.
                if (value.contains(SocketConstants.CMD_WRITE_BLE_LOG) || value.contains(SocketConstants.CMD_RECV_BLE_LOG)
                        || value.contains(SocketConstants.MCU_LOG) || value.contains(SocketConstants.CFG_LOG)
                        || value.contains(SocketConstants.CDB_LOG) || value.contains(SocketConstants.MENU_LOG) ||
                        value.contains(SocketConstants.LOCATION_LOG) || value.contains(SocketConstants.REMOTE_DATA)) {
                    return;
                }
                // A code send waits 30 s for its reply and every other command 10 s; any reply
                // cancels the timeout in toDealServerResult.
                if (value.contains(SocketConstants.SEND_CODE)) {
                    handler.postDelayed(receiveServerTimeoutRun, 30000);
                } else {
                    handler.postDelayed(receiveServerTimeoutRun, 10 * 1000);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!value.contains(SocketConstants.CMD_WRITE_BLE_LOG) && !value.contains(SocketConstants.CMD_RECV_BLE_LOG)
                        && !value.contains(SocketConstants.MCU_LOG) && !value.contains(SocketConstants.CFG_LOG)
                        && !value.contains(SocketConstants.CDB_LOG) && !value.contains(SocketConstants.MENU_LOG) &&
                        !value.contains(SocketConstants.LOCATION_LOG)) {
                    // With remoteState 2 a send failure is dropped; with 1 the command itself, and
                    // otherwise the command plus "|NOK", is hex-encoded and fed back through
                    // toDealServerResult as though the server had replied.
                    int remoteState = SPUtils.getInstance().getInt("remoteState");
                    if (remoteState==2){
                        return;
                    }
                    if (remoteState==1) {
                        String hex = ByteUtil.bytesToHex(value.getBytes());
                        toDealServerResult(hex);
                    } else {
                        String hex = ByteUtil.bytesToHex((value + "|NOK").getBytes());
                        toDealServerResult(hex);
                    }
                }
            }
        });
    }

    /**
     * Also cancels the zip timeout; send-code and verify-code timeouts become a register or login
     * failure instead of a reconnect.
     */
    private final Runnable receiveServerTimeoutRun = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(receiveZipTimeoutRun);
            if (curSendSocketValue.contains(SocketConstants.SEND_CODE) || curSendSocketValue.contains(SocketConstants.VERIFY_CODE)) {
                String msg = isRegister ? ActionConstants.REGISTER : ActionConstants.LOGIN;
                dealFailEvent(msg, AppApplication.getInstance().getString(R.string.server_timeout_tip));
                return;
            }
            // Counted against the limit of 3 checked in sendValueToServer, and the UI is asked to
            // reconnect.
            reconnectServerCount++;
            onReconnectServer.call();
        }
    };

    private void queryUserInfo() {
        String value = SocketConstants.QUERY_USER_INFO;
        sendValueToServer(value);
    }

    /**
     * Any reply cancels the reply timeout and resets the reconnect count, even an empty one, which
     * is otherwise ignored.
     */
    public void toDealServerResult(String resultHex) {
        handler.removeCallbacks(receiveServerTimeoutRun);
        reconnectServerCount = 0;
        if (!TextUtils.isEmpty(resultHex)) {
            // Zip replies are chosen by the pending command, not by content, because they are raw
            // bytes rather than "$"-terminated text.
            if (curSendSocketValue.contains(SocketConstants.GET_TASK_ZIP)) {
                dealGetVerZipRes(resultHex, SocketConstants.GET_TASK_ZIP_ASCII);
            } else if (curSendSocketValue.contains(SocketConstants.GET_MCU_ZIP)) {
                dealGetVerZipRes(resultHex, SocketConstants.GET_MCU_ZIP_ASCII);
            }else if (curSendSocketValue.contains(SocketConstants.GET_CFG_ZIP)) {
                dealGetVerZipRes(resultHex, SocketConstants.GET_CFG_ZIP_ASCII);
            }
            else {
                String result = ByteUtil.convertHexToUnicode(resultHex);
                // Heartbeats are discarded before fragment joining, so they never interrupt a
                // reply being assembled.
                if (result.contains(SocketConstants.HEART_BEAT)) {
                    return;
                }
                // A fragment without a trailing "$" is buffered; for example "…OK|01" followed by
                // "021500$" is handled as a single reply.
                if (!result.substring(result.length() - 1).equals("$")) {
                    tempRes += result;
                    return;
                }
                if (!TextUtils.isEmpty(tempRes)){
                    result = tempRes + result;
                }
                tempRes = "";
                // During remote data the pending command is kept, so later data replies are still
                // not routed to the zip path and a send failure is still recognised.
                if (!curSendSocketValue.contains(SocketConstants.REMOTE_DATA)){
                    clearSendSocketValue();
                }

                // Tests use contains in order, so if one constant appears inside another, the
                // longer one must be tested first; the VER_NUM checks come before the matching VER
                // checks.
                if (result.contains(SocketConstants.STATEMENT_UNIQUE_ID)) {
                    dealStatementUniqueIdRes(result);
                } else if (result.contains(SocketConstants.QUERY_USER_INFO)) {
                    dealQueryUserInfoRes(result);
                } else if (result.contains(SocketConstants.CHECK_VCI)) {
                    dealCheckVCIRes(result);
                } else if (result.contains(SocketConstants.LOGIN)) {
                    dealLoginRes(result);
                } else if (result.contains(SocketConstants.VERIFY_CODE)) {
                    dealVerifyCodeRes(result);
                } else if (result.contains(SocketConstants.REGISTER)) {
                    dealRegisterRes(result);
                } else if (result.contains(SocketConstants.SEND_CODE)) {
                    dealSendCodeRes(result);
                } else if (result.contains(SocketConstants.BIND_VCI)) {
                    dealBindVciRes(result);
                } else if (result.contains(SocketConstants.UNBIND_VCI)) {
                    dealUnbindVciRes(result);
                } else if (result.contains(SocketConstants.LOGOUT)) {
                    dealLogoutRes(result);
                } else if (result.contains(SocketConstants.LOGOFF)) {
                    dealLogoffRes(result);
                } else if (result.contains(SocketConstants.GET_TASK_VER_NUM)) {
                    dealGetTaskVerNumRes(result);
                } else if (result.contains(SocketConstants.GET_TASK_VER)) {
                    dealGetTaskVerRes(result);
                } else if (result.contains(SocketConstants.GET_TASK_BY_SERIAL)) {
                    dealGetTaskBySerialRes(result);
                } else if (result.contains(SocketConstants.GET_TASK_NAME)) {
                    dealGetTaskNameRes(result);
                }else if (result.contains(SocketConstants.GET_TASK_TYPE_NAME)) {
                    dealGetTaskTypeNameRes(result);
                }else if (result.contains(SocketConstants.GET_MCU_VER_NUM)) {
                    dealGetVerNumRes(result, SocketConstants.GET_MCU_VER, ServerResultConstants.GET_MCU_VER_NUM_SUCCESS);
                } else if (result.contains(SocketConstants.GET_MCU_VER)) {
                    dealGetVerRes(result, ServerResultConstants.GET_MCU_VER_SUCCESS);
                } else if (result.contains(SocketConstants.GET_CFG_VER_NUM)) {
                    dealGetVerNumRes(result, SocketConstants.GET_CFG_VER, ServerResultConstants.GET_CFG_VER_NUM_SUCCESS);
                } else if (result.contains(SocketConstants.GET_CFG_VER)) {
                    dealGetVerRes(result, ServerResultConstants.GET_CFG_VER_SUCCESS);
                } else if (result.contains(SocketConstants.GET_SK)) {
                    dealGetSKRes(result);
                } else if (result.contains(SocketConstants.SET_TASK_ID)) {
                    dealSetTaskId(result);
                } else if (result.contains(SocketConstants.GET_HEAD_IMG)) {
                    dealGetHeadImgMd5(result);
                } else if (result.contains(SocketConstants.LOG_MD5)) {
                    dealGetLogMd5(result);
                }else if (result.contains(SocketConstants.REMOTE_CREATE_KEY)) {
                    dealRemoteKeyRes(result);
                }else if (result.contains(SocketConstants.REMOTE_CHECK_KEY)) {
                    dealCheckKeyRes(result);
                }else if (result.contains(SocketConstants.REMOTE_DATA)) {
                    dealRemoteDataRes(result);
                }else if (result.contains(SocketConstants.CLOSE_REMOTE)) {
                    dealCloseRemoteRes(result);
                }
                else if (result.contains(SocketConstants.CLEAR_REMOTE)) {
                    dealClearRemoteRes(result);
                }
                else if (result.contains(SocketConstants.REMOTE_INFO)) {
                    dealRemoteInfoRes(result);
                }
                else if (result.contains(SocketConstants.GET_MENU_NUM)) {
                    dealMenuNumRes(result);
                }else if (result.contains(SocketConstants.GET_MENU_LIST)) {
                    dealMenuListRes(result);
                }else if (result.contains(SocketConstants.GET_MENU_CONTENT)) {
                    dealMenuContentRes(result);
                }
            }
        }
    }

    private void dealSendCodeRes(String result) {
        // Field 1 of the reply is the result code; with the special error code, field 2 is shown
        // to the user as it stands.
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.SEND_CODE_SUCCESS.equalsIgnoreCase(code)) {
            serverMsg.set(AppApplication.getInstance().getString(R.string.send_code_success_tip));
            onSuccessEvent.postValue(SocketConstants.SEND_CODE);
            return;
        } else if (ServerResultConstants.SEND_CODE_SPECIAL_ERR.equalsIgnoreCase(code)) {
            dealFailEvent(ActionConstants.NORMAL, DataParseUtil.getSingleInstance().getResultContent(result, 2));
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealLogoffRes(String result) {
        // @01`02`16`OK|01021600$
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // On success it also forgets the phone, so a later login has to query user info first.
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.LOGOFF_SUCCESS.equalsIgnoreCase(code)) {
            phone = "";
            serverMsg.set(AppApplication.getInstance().getString(R.string.logoff_success_tip));
            onSuccessEvent.postValue(SocketConstants.LOGOFF);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealLogoutRes(String result) {
        // @01`02`15`OK|01021500$
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.LOGOUT_SUCCESS.equalsIgnoreCase(code)) {
            serverMsg.set(AppApplication.getInstance().getString(R.string.logout_success_tip));
            onSuccessEvent.postValue(SocketConstants.LOGOUT);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealBindVciRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // The special error is checked before parsing, so it wins even when the reply does not
        // parse.
        if (ServerResultConstants.BIND_VCI_SPECIAL_ERR.equalsIgnoreCase(code)) {
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.server_change_g_server_err));
            return;
        }
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        // Success sets isUpgradeUserInfo and queries user info, refreshing the stored data while
        // swallowing that reply's login step.
        if (parseSuccess && ServerResultConstants.BIND_VCI_SUCCESS.equalsIgnoreCase(code)) {
            serverMsg.set(AppApplication.getInstance().getString(R.string.bind_vci_success_tip));
            onSuccessEvent.postValue(SocketConstants.BIND_VCI);
            isUpgradeUserInfo = true;
            queryUserInfo();
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }
    private void dealUnbindVciRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.UNBIND_VCI_SUCCESS.equalsIgnoreCase(code)) {
            serverMsg.set(Service.getApplicationContext().getString(R.string.unbind_success));
            onSuccessEvent.postValue(SocketConstants.UNBIND_VCI);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    /**
     * Reply to the statement sent by toRegisterUuid; the special error goes to onFailTipEvent as
     * the bare code.
     */
    public void dealStatementUniqueIdRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (ServerResultConstants.STATEMENT_SPECIAL_ERR.equals(code)) {
            onFailTipEvent.postValue(ServerResultConstants.STATEMENT_SPECIAL_ERR);
            return;
        }
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            if (ServerResultConstants.STATEMENT_SUCCESS_NORMAL.equals(code)) {
                // 已注册
                statementRes = result;
                // Both success codes mark the statement as done in preferences; a registered
                // device moves on to login.
                SPUtils.getInstance().put("isStatement", true);
                login();
                return;
            } else if (ServerResultConstants.STATEMENT_SUCCESS_NO_REGISTER.equals(code)) {
                // 未注册
                statementRes = result;
                SPUtils.getInstance().put("isStatement", true);
                serverMsg.set(Service.getApplicationContext().getString(R.string.server_no_register_err));
                // Not registered: a UI-initiated request reports a register failure, while the
                // automatic chain registers with the known phone.
                if (isRequestServer.get()) {
                    dealFailEvent(ActionConstants.REGISTER, "");
                } else {
                    register();
                }
                return;
            }
        }
        // Any other code is turned into a message by ServerResultInfo and reported as a normal
        // failure.
        String msg = ServerResultInfo.getStatementMsgById(code);
        dealFailEvent(ActionConstants.NORMAL, msg);
    }

    /**
     * Field 2 holds the number of versions; a count above 0 asks for the newest (count 3 gives
     * getTaskVer(2, 1)), while 0, a non-number or a failure posts an empty onCheckUpgradeEvent.
     */
    private void dealGetTaskVerNumRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            if (ServerResultConstants.GET_VER_NUM_SUCCESS.equalsIgnoreCase(code)) {
                try {
                    String num = DataParseUtil.getSingleInstance().getResultContent(result, 2);
                    int verNum = Integer.parseInt(num);
                    if (verNum > 0) {
                        getTaskVer(verNum - 1, 1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                serverMsg.set(ServerResultInfo.getVerMsgById(code));
            }
        } else {
            serverMsg.set(ServerResultInfo.getVerMsgById(code));
        }
        onCheckUpgradeEvent.postValue("");
    }

    private void dealGetTaskVerRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            if (ServerResultConstants.GET_VER_SUCCESS.equalsIgnoreCase(code)) {
                // 获取该诊断程序版本成功
                String content = DataParseUtil.getSingleInstance().getResultContent(result, 2);
                // A non-empty value carries the version content; an empty post means there is no
                // version or the request failed.
                onCheckUpgradeEvent.postValue(content);
                return;
            } else {
                serverMsg.set(ServerResultInfo.getVerMsgById(code));
            }
        } else {
            serverMsg.set(ServerResultInfo.getVerMsgById(code));
        }
        onCheckUpgradeEvent.postValue("");
    }

    private void dealGetTaskBySerialRes(String result) {
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Posts the task id from field 2, or "" when the lookup failed.
        if (parseSuccess && ServerResultConstants.GET_TASK_BY_SERIAL_SUCCESS.equalsIgnoreCase(code)) {
            // 获取该诊断程序信息（ID）成功
            String taskId = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            onGetTaskBySerialEvent.postValue(taskId);
            return;
        }
        onGetTaskBySerialEvent.postValue("");
    }

    private void dealGetTaskNameRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // A failed lookup leaves the name empty, but the walk still advances to the next entry.
        String name = "";
        if (ServerResultConstants.GET_NAME_SUCCESS.equalsIgnoreCase(code)) {
            name = DataParseUtil.getSingleInstance().getResultContent(result, 2);
        }
        try {
            DiagnosisInfo diagnosisInfo = curDiagnosisInfoList.get(taskNameIndex);
            diagnosisInfo.setContent(name);
            String type = String.valueOf(diagnosisInfo.getType() & 0xFF);
            String typeName = taskTypeMap.get(type);
            // For the five listed build types the name is cached per id and language for offline
            // use.
            if (BuildType.xtruckspirit == Service.getBuildType() ||
                    BuildType.x003spirit == Service.getBuildType() ||
                    BuildType.x003Plusspirit == Service.getBuildType() ||
                    BuildType.x005spirit == Service.getBuildType() ||
                    BuildType.x005Plusspirit == Service.getBuildType()) {
                String id = diagnosisInfo.getId();
                SPUtils.getInstance().put("cdbDataDiagnosisName" + id + language, name);
            }
            // Type name not cached yet: ask the server and return without advancing;
            // dealGetTaskTypeNameRes prefixes the name and advances.
            if (TextUtils.isEmpty(typeName)){
                curDiagnosisInfoList.set(taskNameIndex, diagnosisInfo);
                getTaskTypeName();
                return;
            }
            // Cached type: content becomes "typeName name" with a space, for example "Engine ABS".
            diagnosisInfo.setContent(typeName + " " + name);
            curDiagnosisInfoList.set(taskNameIndex, diagnosisInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last entry posts the whole list to the UI; otherwise the next name is requested.
        taskNameIndex++;
        if (curDiagnosisInfoList != null && taskNameIndex < curDiagnosisInfoList.size()) {
            getTaskName();
        } else {
            showDiagnosisInfoEvent.postValue(curDiagnosisInfoList);
        }
    }

    /**
     * Accepts the success constant or a second literal code; any other reply leaves the type name
     * empty.
     */
    private void dealGetTaskTypeNameRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        String message = "";
        if (ServerResultConstants.GET_NAME_TYPE_SUCCESS.equalsIgnoreCase(code) ||
                "01084213".equalsIgnoreCase(code)) {
            message = DataParseUtil.getSingleInstance().getResultContent(result, 2);
        }
        try {
            DiagnosisInfo diagnosisInfo = curDiagnosisInfoList.get(taskNameIndex);
            String type = String.valueOf(diagnosisInfo.getType() & 0xFF);
            // An empty message is cached too, but it still reads as missing at the check in
            // dealGetTaskNameRes, so that type is requested again for later entries.
            taskTypeMap.put(type, message);
            // Prefixes the type name directly to the name, with no separator.
            String name = message + diagnosisInfo.getContent();
            diagnosisInfo.setContent(name);
            if (BuildType.xtruckspirit == Service.getBuildType() ||
                    BuildType.x003spirit == Service.getBuildType() ||
                    BuildType.x003Plusspirit == Service.getBuildType() ||
                    BuildType.x005spirit == Service.getBuildType() ||
                    BuildType.x005Plusspirit == Service.getBuildType()) {
                SPUtils.getInstance().put("cdbDataDiagnosisTypeName" + type + language, message);
            }
            curDiagnosisInfoList.set(taskNameIndex, diagnosisInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        taskNameIndex++;
        if (curDiagnosisInfoList != null && taskNameIndex < curDiagnosisInfoList.size()) {
            getTaskName();
        } else {
            showDiagnosisInfoEvent.postValue(curDiagnosisInfoList);
        }
    }

    /**
     * Shared by MCU and CFG firmware; cmd picks the follow-up request and succeedCode the success
     * code, and a count of n requests index n-1.
     */
    private void dealGetVerNumRes(String result, String cmd, String succeedCode) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            if (succeedCode.equalsIgnoreCase(code)) {
                try {
                    String num = DataParseUtil.getSingleInstance().getResultContent(result, 2);
                    int verNum = Integer.parseInt(num);
                    if (verNum > 0) {
                        getVer(verNum - 1, 1, cmd);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                serverMsg.set(ServerResultInfo.getFirmwareVerMsgById(code));
            }
        } else {
            serverMsg.set(ServerResultInfo.getFirmwareVerMsgById(code));
        }
        onCheckUpgradeEvent.postValue("");
    }

    private void dealGetVerRes(String result, String succeedCode) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        // Posts the version content from field 2, or "" with a firmware message when the reply
        // failed.
        if (parseSuccess && succeedCode.equalsIgnoreCase(code)) {
            // 获取该诊断程序版本成功
            String content = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            onCheckUpgradeEvent.postValue(content);
            return;
        } else {
            serverMsg.set(ServerResultInfo.getFirmwareVerMsgById(code));
        }
        onCheckUpgradeEvent.postValue("");
    }

    /**
     * 处理版本包zip结果
     */
    private void dealGetVerZipRes(String result, String verifyRes) {
        // Each call rearms the 10 s idle timeout so that a steady stream of chunks never expires.
        handler.removeCallbacks(receiveZipTimeoutRun);
        handler.postDelayed(receiveZipTimeoutRun, 10 * 1000);
        // Null means no download is active, or it was rejected or completed, so stray chunks are
        // dropped.
        if (zipBuilder == null) {
            handler.removeCallbacks(receiveZipTimeoutRun);
            LogUtil.d(TAG, "dealGetVerZipRes zipBuilder == null");
            return;
        }
        if (!TextUtils.isEmpty(result)) {
            dataQueue.offer(result);
            // Chunks arriving while the loop below is draining are only queued; that loop picks
            // them up before it exits.
            if (isDealReceiveData) {
                return;
            }
            boolean isFinish = false;
            while (!dataQueue.isEmpty()) {
                isDealReceiveData = true;
                handler.removeCallbacks(receiveZipTimeoutRun);
                handler.postDelayed(receiveZipTimeoutRun, 10 * 1000);
                String poll = dataQueue.poll();
                if (TextUtils.isEmpty(poll)) {
                    LogUtil.d(TAG, "dealGetVerZipRes TextUtils.isEmpty(poll)");
                    continue;
                }

                // Chunks are hex, so each byte is two characters; a 2048-character chunk adds 1024
                // to countZipLen.
                int packetLen = poll.length() / 2;
                countZipLen += packetLen;

                // Progress uses integer division: 507 of 1015 bytes gives 50700 / 1015 = 49%.
                if (SocketConstants.GET_TASK_ZIP_ASCII.equals(verifyRes) && zipLen > 0) {
                    if (!isGetFirmware){
                        long progress = (countZipLen * 100) / zipLen;
                        String progressText = String.format(Service.getApplicationContext().getString(R.string.download_progress_tip), progress + "%");
                        progressBar.set(progressText);
                    }
                }
                zipBuilder.append(poll);
                // The 14-byte header and length prefix are needed before anything can be parsed,
                // so short starts are only accumulated.
                if (countZipLen <= 14) {
                    LogUtil.d(TAG, "dealGetTaskVerZipRes 包小于14 res：" + poll);
                    continue;
                }
                String curRes = zipBuilder.toString();
                // Runs once per download, on the first time more than 14 bytes are buffered, and
                // starts the delayed progress display.
                if (isFirstRecvTaskZip) {
                    LogUtil.d(TAG, "isFirstRecvTaskZip zipStr: " + curRes);
                    isFirstRecvTaskZip = false;
                    if (!isGetFirmware){
                        handler.removeCallbacks(showProgressBarRun);
                        handler.postDelayed(showProgressBarRun, updateProgressDelay);
                    }
                    byte[] zipDataBytes = ByteUtil.hexStringToBytes(curRes);

                    // 包头10字节，须与verifyRes一致
                    byte[] packetHead = new byte[10];
                    // The first 10 bytes must equal the expected command marker in verifyRes;
                    // otherwise the reply is taken to be a text error.
                    System.arraycopy(zipDataBytes, 0, packetHead, 0, packetHead.length);

                    if (!verifyRes.equalsIgnoreCase(ByteUtil.bytesToHex(packetHead))) {
                        // A mismatch ends the download: the latest chunk is decoded as a text
                        // reply, its code becomes serverMsg and an empty onUpgradeEvent reports
                        // failure.
                        zipBuilder = null;
                        String resultText = ByteUtil.convertHexToUnicode(result);
                        String code = DataParseUtil.getSingleInstance().getResultContent(resultText, 1);
                        String msg = ServerResultInfo.parseMsgById(code);
                        serverMsg.set(msg);
                        onUpgradeEvent.postValue("");
                        isFinish = true;
                        break;
                    }
                    // zip内容长度[10,14)
                    byte[] zipDataLenByte = new byte[4];
                    // Bytes 10 to 13 hold the payload length; zipLen adds 10 + 4 + 1 bytes, so a
                    // 1000-byte payload is complete at 1015 bytes.
                    System.arraycopy(zipDataBytes, packetHead.length, zipDataLenByte, 0, zipDataLenByte.length);
                    zipDataLen = ByteUtil.bytesToLongHighAhead(zipDataLenByte, 0);
                    LogUtil.d(TAG, "dealGetTaskVerZipRes zip包内容大小：" + zipDataLen);
                    // 包头 + 长度 + 1字节包尾
                    zipLen = zipDataLen + packetHead.length + zipDataLenByte.length + 1;
                    LogUtil.d(TAG, "dealGetTaskVerZipRes zip包总大小：" + zipLen);
                    if (SocketConstants.GET_TASK_ZIP_ASCII.equals(verifyRes) && !isGetFirmware){
                        long progress = (countZipLen * 100) / zipLen;
                        String progressText = String.format(Service.getApplicationContext().getString(R.string.download_progress_tip), progress + "%");
                        progressBar.set(progressText);
                    }
                }
                // Until the header has set a positive length, completion cannot be checked.
                if (zipDataLen <= 0) {
                    continue;
                }
                if (zipBuilder == null) {
                    continue;
                }
                String subRes = zipBuilder.toString();
                // Finishes only when nothing is queued and every expected byte has arrived.
                if (dataQueue.isEmpty() && countZipLen >= zipLen) {
                    zipBuilder = null;
                    // 去掉14字节包头和1字节包尾
                    subRes = subRes.substring(28, subRes.length() - 2);
                    // Cuts 28 hex characters (the 14-byte prefix) and the last 2 (the 1 tail
                    // byte), writes the payload to saveZipPath and posts that path.
                    FileUtil.writeFile(saveZipPath, ByteUtil.hexStringToBytes(subRes));
                    onUpgradeEvent.postValue(saveZipPath);
                    isFinish = true;
                    break;
                }
            }
            // After the drain the guard is lifted, and the idle timeout stays armed unless the
            // download ended.
            isDealReceiveData = false;
            handler.removeCallbacks(receiveZipTimeoutRun);
            if (!isFinish) {
                handler.postDelayed(receiveZipTimeoutRun, 10 * 1000);
            }
        }
    }

    private void dealSetTaskId(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            // Two success codes post CHANGE_IDENTIFY_RESULT, while the third posts "" to continue
            // without a change.
            if (ServerResultConstants.SET_TASK_ID_SUCCESS.equals(code) || ServerResultConstants.SET_TASK_ID_SUCCESS3.equals(code)) {
                onSetTaskIdEvent.postValue(ActionConstants.CHANGE_IDENTIFY_RESULT);
                return;
            } else if (ServerResultConstants.SET_TASK_ID_SUCCESS2.equals(code)) {
                onSetTaskIdEvent.postValue("");
                return;
            }
        }
        // The count error is checked even when parsing failed and gets its own message.
        if (ServerResultConstants.SET_TASK_ID_NUM_ERR.equals(code)) {
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.no_change_task_id_tip));
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealGetHeadImgMd5(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01022500".equals(code)) {
            // Field 2 holds the MD5, which goes to the UI through onSuccessEvent.
            String md5 = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            onSuccessEvent.postValue(md5);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealGetLogMd5(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01109900".equals(code)) {
            String md5 = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            onSuccessEvent.postValue(md5);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealRemoteKeyRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01090100".equals(code)) {
            // remoteState 3 marks a created key; field 2, posted to the UI, is the key.
            SPUtils.getInstance().put("remoteState", 3);
            String md5 = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            onSuccessEvent.postValue(md5);
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealCheckKeyRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01091100".equals(code)) {
            // remoteState 1 marks a connected peer, which closeRemote ends with CLOSE_REMOTE; the
            // stored serialNum is cleared.
            SPUtils.getInstance().put("remoteState", 1);
            serverMsg.set(Service.getApplicationContext().getString(R.string.connect_success_tip));
            SPUtils.getInstance().put("serialNum", "");
            onSuccessEvent.postValue("");
            return;
        }
        // A failed check forgets the key stored by remoteCheckKey and resets remoteState to 0.
        SPUtils.getInstance().remove("remoteKey");
        SPUtils.getInstance().put("remoteState", 0);
        dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.connect_fail_tip));
    }

    /**
     * One reply may carry several "$"-separated frames; field 2 of each successful frame is
     * joined, so frames holding "ab" and "cd" post "abcd".
     */
    private void dealRemoteDataRes(String result) {
        if (!TextUtils.isEmpty(result)) {
            dataQueue.offer(result);

        }
        // Shares the re-entry guard and queue with the zip download; a reply arriving mid-drain is
        // only queued.
        if (isDealReceiveData) {
            return;
        }
        boolean isVerify = false;
        while (!dataQueue.isEmpty()) {
            isDealReceiveData = true;
            String poll = dataQueue.poll();
            if (TextUtils.isEmpty(poll)) {
                continue;
            }
            String[] split = poll.split("\\$");
            StringBuilder dataBuilder = new StringBuilder();
            for (String reply : split) {
                String code = DataParseUtil.getSingleInstance().getResultContent(reply, 1);
                if (DataParseUtil.getSingleInstance().parseSocketResult(reply) && "01094100".equals(code)) {
                    String data = DataParseUtil.getSingleInstance().getResultContent(reply, 2);
                    dataBuilder.append(data);
                } else {
                    // The first frame without the data success code stops processing; queued items
                    // after it are left in the queue.
                    isVerify = true;
                    break;
                }
            }
            if (isVerify){
                break;
            }
            onRemoteEvent.postValue(dataBuilder.toString());
        }
        isDealReceiveData = false;
        if (!isVerify) {
            return;
        }
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Field 1 of the whole reply decides the outcome: one code posts remoteState "0", anything
        // else is a failure.
        if ("01094114".equals(code)) {
            onRemoteStateEvent.postValue("0");
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    private void dealCloseRemoteRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Success resets remoteState to 0 and clears serialNum; CLOSE_REMOTE is posted so the UI
        // knows which action finished.
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01091200".equals(code)) {
            SPUtils.getInstance().put("remoteState", 0);
            SPUtils.getInstance().put("serialNum", "");
            serverMsg.set(Service.getApplicationContext().getString(R.string.close_connect_success_tip));
            onSuccessEvent.postValue(SocketConstants.CLOSE_REMOTE);
            return;
        }
        dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.close_connect_fail_tip));
    }

    private void dealClearRemoteRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Success resets remoteState to 0 without touching serialNum.
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01090200".equals(code)) {
            SPUtils.getInstance().put("remoteState", 0);
            serverMsg.set(Service.getApplicationContext().getString(R.string.clear_connect_success_tip));
            onSuccessEvent.postValue("");
            return;
        }
        dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.clear_connect_fail_tip));
    }

    private void dealRemoteInfoRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result)) {
            // A server notice about the peer: one code sets remoteState 2, the other 3, each
            // posting a fixed status text; any other reply is reported as the clear-connect
            // failure.
            if ("01097100".equals(code)) {
                SPUtils.getInstance().put("remoteState", 2);
                onRemoteInfoEvent.postValue("对方已连接");
                return;
            }else if ("01097101".equals(code)) {
                SPUtils.getInstance().put("remoteState", 3);
                onRemoteInfoEvent.postValue("对方已断开");
                return;
            }
        }
        dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.clear_connect_fail_tip));
    }

    private void dealMenuNumRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Field 2 holds the menu count; an empty or non-numeric value leaves menuNum at 0, which
        // becomes a failure.
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01121400".equals(code)) {
            String num = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            if (!TextUtils.isEmpty(num)){
                try {
                    menuNum = Integer.parseInt(num);
                }catch (Exception e){

                }
            }
            if (menuNum>0){
                getMenuList();
                return;
            }
        }
        dealFailEvent(ActionConstants.NORMAL, "");
    }

    private void dealMenuListRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01121500".equals(code)) {
            // A fresh diagnosisSysList is created before the content walk, which
            // dealMenuContentRes fills.
            menuNameList = DataParseUtil.getSingleInstance().getMenuNameList(result);
            if (menuNameList!=null && menuNameList.length>0){
                diagnosisSysList = new ArrayList<>();
                getMenuContent();
                return;
            }
        }
        dealFailEvent(ActionConstants.NORMAL, "");
    }

    private void dealMenuContentRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // Field 2 holds menu JSON; parsed entries are merged into diagnosisSysList.
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && "01121300".equals(code)) {
            String content = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            if (!TextUtils.isEmpty(content)){
                MenuInfo menuInfo = JsonUtil.parseObject(content,MenuInfo.class);
                if (menuInfo!=null){
                    diagnosisSysList = DataParseUtil.getSingleInstance().parseMenuToDiagnosisSysList(diagnosisSysList,menuInfo);
                }
            }
        }
        // Advances on success and failure alike, so one bad menu is skipped instead of ending the
        // walk.
        menuNameIndex++;
        getMenuContent();
    }

    private void dealGetSKRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (DataParseUtil.getSingleInstance().parseSocketResult(result) && ServerResultConstants.GET_SK_SUCCESS.equalsIgnoreCase(code)) {
            String sk = DataParseUtil.getSingleInstance().getResultContent(result, 2);
            // Needs a session key of at least 8 characters and the CDB text kept by
            // parseCDBFileByContent; otherwise onParseEvent posts false.
            if (!TextUtils.isEmpty(sk) && sk.length() >= 8 && !TextUtils.isEmpty(cdbStr)) {
                CDBFile cdbFile = DataParseUtil.getSingleInstance().parseCDBFile(cdbStr, this.cdbFile, sk);
                this.cdbFile = cdbFile;
                if (cdbFile != null) {
                    FileInfo fileInfo = cdbFile.getFileInfo();
                    if (fileInfo!=null){
                       SysInfo sysInfo = fileInfo.getSysInfo();
                       if (sysInfo!=null){
                           // A parsed file's system version becomes curUpgradeVer, read later
                           // through getUpgradeVer.
                           curUpgradeVer = sysInfo.getVersion();
                       }
                    }
                    onParseEvent.postValue(true);
                    return;
                }
            }
        }
        onParseEvent.postValue(false);
    }

    /**
     * Reads a fixed header from the hex content and parses the body right away, or first fetches a
     * session key, reporting the outcome through onParseEvent.
     */
    public void parseCDBFileByContent(String content) {

        if (TextUtils.isEmpty(content)) {
            return;
        }
        this.cdbStr = content;
        byte[] values = ByteUtil.hexStringToBytes(content);

        // The header reads up to byte 63, so shorter content is rejected.
        if (values.length < 64) {
            onParseEvent.postValue(false);
            return;
        }
        // 头部
        byte[] head = new byte[3];
        // Bytes 0 to 2 must read "CDB" in ASCII; any other content posts false.
        System.arraycopy(values, 0, head, 0, head.length);

        String cdbHeadStr = ByteUtil.convertByteToASC(head);

        if (!TextUtils.isEmpty(cdbHeadStr) && "CDB".equalsIgnoreCase(cdbHeadStr)) {
            // 版本
            String versionFirst = String.valueOf(values[3 + 1 + 1]);
            // Version is byte 5 in signed decimal, a dot, then byte 4 in hex; bytes 5 = 1 and 4 =
            // 0x10 give "1.10".
            String versionSecond = ByteUtil.byteToHex(values[3 + 1]);
            String version = (versionFirst + "." + versionSecond);
            cdbFile = new CDBFile();
            cdbFile.setHead(cdbHeadStr);
            cdbFile.setVersion(version);
            // 解压类型
            byte unzipType = values[3 + 1 + 1 + 1];
            // Byte 6 is the unzip type and byte 7 the decrypt type.
            cdbFile.setUnzipType(unzipType);
            // 解密类型
            byte decryptType = values[3 + 1 + 1 + 1 + 1];
            cdbFile.setDecryptType(decryptType);

            byte[] timesByte = new byte[4];
            // Bytes 8 to 11 are the local time; the same array is then reused for bytes 12 to 15,
            // the server time.
            System.arraycopy(values, 3 + 1 + 1 + 1 + 1 + 1, timesByte, 0, timesByte.length);
            // 本地时间
            long localTimes = ByteUtil.bytesToLongHighAhead(timesByte, 0);

            cdbFile.setLocalTimes(localTimes);
            // 服务器时间
            System.arraycopy(values, 3 + 1 + 1 + 1 + 1 + 1 + timesByte.length, timesByte, 0, timesByte.length);
            long serverTimes = ByteUtil.bytesToLongHighAhead(timesByte, 0);
            cdbFile.setServerTimes(serverTimes);

            // key种子
            byte[] key = new byte[4];
            // Bytes 48 to 51 are the seed sent with GET_SK; bytes 52 to 63 hold three 4-byte hex
            // fields.
            int start = 48;
            System.arraycopy(values, start, key, 0, key.length);
            String seed = ByteUtil.bytesToHighHex(key);
            cdbFile.setSeed(seed);

            start += key.length;
            byte[] address = new byte[4*3];
            System.arraycopy(values, start, address, 0, address.length);
            byte[] addressByte = new byte[4];

            // From here the offset indexes the 12-byte address array, not values.
            start = 0;

            System.arraycopy(address, start, addressByte, 0, addressByte.length);
            String publicDocAddress = ByteUtil.bytesToHex(addressByte);
            cdbFile.setPublicDocAddress(publicDocAddress);

            start += addressByte.length;
            byte[] addressByte2 = new byte[4];
            System.arraycopy(address, start, addressByte2, 0, addressByte2.length);
            String functionAddress = ByteUtil.bytesToHex(addressByte2);
            cdbFile.setFunctionAddress(functionAddress);

            start += addressByte2.length;
            byte[] addressByte3 = new byte[4];
            System.arraycopy(address, start, addressByte3, 0, addressByte3.length);
            String crcAddress = ByteUtil.bytesToHex(addressByte3);
            cdbFile.setCrc(crcAddress);
            // A non-zero decrypt type needs a session key, so parsing ends in dealGetSKRes;
            // otherwise the body is parsed now with an empty key.
            if (cdbFile.getDecryptType() != 0) {
                getSK(seed);
            } else {
                CDBFile file = DataParseUtil.getSingleInstance().parseCDBFile(cdbStr, cdbFile, "");
                cdbFile = file;
                if (file != null) {
                    onParseEvent.postValue(true);
                } else {
                    onParseEvent.postValue(false);
                }
            }
            return;
        }
        onParseEvent.postValue(false);
    }

    /**
     * Reply text collected until a fragment ends with "$"; emptied by every non-log send and by
     * clearSendSocketValue.
     */
    private String tempRes = "";
    private void dealLoginRes(String result) {
        String curReq = curReSocketValue.get();
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
            // Both codes count as logged in: the phone and flag are stored, and the chain goes on
            // unless the UI asked for this login.
            if (ServerResultConstants.LOGIN_SUCCESS.equals(code) || ServerResultConstants.LOGIN_RE_ERROR.equals(code)) {
                SPUtils.getInstance().put("loginPhone", phone);
                SPUtils.getInstance().put("isLogin", true);
                if (isRequestServer.get()) {
                    onSuccessEvent.postValue("");
                } else {
                    loginNextStep();
                }
                return;
            }
        }
        SPUtils.getInstance().put("isLogin", false);
        // Failure type is LOGIN for no pending request or a statement or verify one; otherwise it
        // is field 0 of the pending request, so the UI learns which replayed action failed.
        if (TextUtils.isEmpty(curReq) || curReq.contains(SocketConstants.STATEMENT_UNIQUE_ID) || curReq.contains(SocketConstants.VERIFY_CODE)) {
            dealFailResult(ActionConstants.LOGIN, result);
            return;
        }
        String req = DataParseUtil.getSingleInstance().getResultContent(curReq, 0);
        dealFailResult(req, result);
    }

    /**
     * After login, a pending ordinary request is resent; otherwise user info is queried to carry
     * on the chain.
     */
    private void loginNextStep() {
        if (isReconnectTcp) {
            isReconnectTcp = false;
            if (!TextUtils.isEmpty(curReSocketValue.get())) {
                onSuccessEvent.postValue("");
            }
            return;
        }
        String curReq = curReSocketValue.get();
        if (!TextUtils.isEmpty(curReq) && !curReq.contains(SocketConstants.STATEMENT_UNIQUE_ID)
                && !curReq.contains(SocketConstants.VERIFY_CODE)
                && !curReq.contains(SocketConstants.LOGIN)) {
            sendValueToServer(curReq);
            return;
        }
        queryUserInfo();
    }

    private void dealRegisterRes(String result) {
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);

        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // On success statementRes is rebuilt in the shape of a registered statement reply and the
        // phone is saved.
        if (parseSuccess && ServerResultConstants.REGISTER_SUCCESS.equalsIgnoreCase(code)) {
            statementRes = SocketConstants.STATEMENT_UNIQUE_ID + "OK|01020101$";
            serverMsg.set(AppApplication.getInstance().getString(R.string.register_success_tip));
            SPUtils.getInstance().put("loginPhone", phone);
            onSuccessEvent.postValue(SocketConstants.REGISTER);
        } else {
            dealFailResult(ActionConstants.NORMAL, result);
        }
    }

    private void dealVerifyCodeRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.VERIFY_CODE_SUCCESS.equalsIgnoreCase(code)) {
            // 验证码验证成功
            if (!TextUtils.isEmpty(verifyType.get())) {
                // A verify type sends logoff or marks auth success and never continues into
                // register or login.
                String type = verifyType.get();
                if (ActionConstants.LOG_OFF.equals(type)) {
                    // 注销
                    logOff();
                } else if (ActionConstants.AUTH_CODE.equals(type)) {
                    isAuthCode.set(true);
                    // 授权
                    serverMsg.set(AppApplication.getInstance().getString(R.string.auth_success_tip));
                    onSuccessEvent.postValue(ActionConstants.AUTH_CODE);
                }
                return;
            }

            if (isRegister) {
                // 注册
                register();
            } else {
                // 登录
                login();
            }
            return;
        }
        // Failures are typed REGISTER or LOGIN to match the flow; the special code shows field 2
        // as it stands.
        String msg = ActionConstants.LOGIN;
        if (isRegister) {
            msg = ActionConstants.REGISTER;
        }
        if (ServerResultConstants.VERIFY_CODE_SPECIAL_ERR.equalsIgnoreCase(code)) {
            dealFailEvent(msg, DataParseUtil.getSingleInstance().getResultContent(result, 2));
            return;
        }
        dealFailResult(msg, result);
    }
    /**
     * Takes the bound user's uuid and phone, marks this login as someone else's, captures the
     * local phone and register date for display, and restarts the statement with that uuid.
     */
    public void toLoginOtherUser(){
        UserInfo userInfo = otherUserInfo.get();
        if (userInfo!=null){
            String uuid = userInfo.getUuid();
            if (!TextUtils.isEmpty(uuid)){
                uniqueId = uuid;
                phone = userInfo.getPhone();
                SPUtils.getInstance().put("isLogin", false);
                SPUtils.getInstance().put("isOtherLogin", true);
                localPhone.set(SPUtils.getInstance().getString("loginPhone"));
                localRegisterDate.set(SPUtils.getInstance().getString("registerDate"));
                toRegisterUuid();
            }
        }
    }
    /**
     * vipDate is compared in seconds: already past reports VIP_TIMEOUT, within 604800 s (seven
     * days) reports VIP_WILL_TIMEOUT, and both return true; for example now + 86400 warns.
     */
    private boolean dealVipDateFlow(String vipDate) {
        long localTime = System.currentTimeMillis() / 1000;
        long remain = Long.parseLong(vipDate) - localTime;
        if (remain < 0) {
            dealFailResult(ActionConstants.VIP_TIMEOUT, "");
            return true;
        } else if (604800 >= remain) {
            dealFailResult(ActionConstants.VIP_WILL_TIMEOUT, "");
            return true;
        }
        return false;
    }

    private void dealCheckVCIRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        // The special code is checked before parsing; a VCI with no owner is bound at once with
        // the saved serial.
        if (ServerResultConstants.QUERY_USER_BY_SERIAL_SPECIAL_ERR.equalsIgnoreCase(code)) {
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.server_change_g_server_err));
            return;
        }
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess) {
            if (ServerResultConstants.QUERY_USER_NULL_SUCCESS.equalsIgnoreCase(code)) {
                bindVCI();
                return;
            } else if (ServerResultConstants.QUERY_USER_BY_SERIAL_SUCCESS.equalsIgnoreCase(code)) {
                dealShowTip(result,ActionConstants.AUTH_CODE);
                return;
            }

        }
        dealShowTip(result,ActionConstants.NORMAL);
    }
    /**
     * Posts a ServerResult JSON on onFailTipEvent, with the reply's user as param when present,
     * and remembers that user (possibly null) in otherUserInfo.
     */
    private void dealShowTip(String result, String type){
        ServerResult serverResult = new ServerResult();
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        UserInfo userInfo = DataParseUtil.getSingleInstance().getUserInfoByRes(result);
        if (userInfo!=null){
            serverResult.setParam(JsonUtil.toJSONString(userInfo));
        }
        otherUserInfo.set(userInfo);
        String msg = ServerResultInfo.parseMsgById(code);
        serverResult.setType(type);
        serverResult.setMsg(msg);
        onFailTipEvent.postValue(JsonUtil.toJSONString(serverResult));
    }
    private void dealQueryUserInfoRes(String result) {
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        if (ServerResultConstants.QUERY_USER_SPECIAL_ERR.equalsIgnoreCase(code)) {
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.server_change_g_server_err));
            return;
        }
        boolean parseSuccess = DataParseUtil.getSingleInstance().parseSocketResult(result);
        if (parseSuccess && ServerResultConstants.QUERY_USER_SUCCESS.equals(code)) {
            UserInfo userInfo = DataParseUtil.getSingleInstance().getUserInfoByRes(result);

            // Deadline and stamp are stored only when non-empty, so older values survive a reply
            // that omits them.
            String vipDate = userInfo.getDeadline();
            if (!TextUtils.isEmpty(vipDate)) {
                SPUtils.getInstance().put("vipDate", vipDate);
            }
            String registerDate = userInfo.getStamp();
            if (!TextUtils.isEmpty(registerDate)){
                SPUtils.getInstance().put("registerDate", registerDate);
            }
            String serial = userInfo.getSerial();
            // For the five listed build types, a user with a serial is cached per language for
            // offline use, except during a login as another user.
            if (!TextUtils.isEmpty(serial) && (BuildType.xtruckspirit == Service.getBuildType() ||
                    BuildType.x003spirit == Service.getBuildType() ||
                    BuildType.x003Plusspirit == Service.getBuildType() ||
                    BuildType.x005spirit == Service.getBuildType() ||
                    BuildType.x005Plusspirit == Service.getBuildType())) {
                boolean otherLogin = SPUtils.getInstance().getBoolean("isOtherLogin");
                if (!otherLogin){
                    String language = LanguageUtil.getLanguage();
                    String userInfoStr = JsonUtil.toJSONString(userInfo);
                    SPUtils.getInstance().put("userInfoOffline" + language, userInfoStr);
                }
            }
            // A pending renewal or bind refresh ends here, before the reply is allowed to drive
            // login.
            if (isVipRenew){
                isVipRenew = false;
                onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_success_tip));
                return;
            }
            if (isUpgradeUserInfo){
                isUpgradeUserInfo = false;
                return;
            }

            phone = userInfo.getPhone();
            SPUtils.getInstance().put("loginPhone", phone);

            boolean isLogin = SPUtils.getInstance().getBoolean("isLogin");
            // Not logged in: send LOGIN with the returned phone; logged in: post the serial for
            // the VCI check, or report NO_BIND_DEVICE.
            if (!isLogin) {
                if (!TextUtils.isEmpty(phone)) {
                    String value = SocketConstants.LOGIN + phone;
                    sendValueToServer(value);
                }
            } else {
                if (!TextUtils.isEmpty(serial)) {
                    onQueryVCIEvent.postValue(serial);
                } else {
                    dealFailResult(ActionConstants.NO_BIND_DEVICE, "");
                }
            }
            return;
        }
        // Even a failed query reports pay success while a renewal is pending.
        if (isVipRenew){
            isVipRenew = false;
            onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_success_tip));
            return;
        }
        dealFailResult(ActionConstants.NORMAL, result);
    }

    /**
     * Starts a new session: forgets phone, statement and bind refresh, then sends
     * "uniqueId|Mobile|Android|buildType|appVersion|mode".
     */
    public void toRegisterUuid() {
        getLocalAppVer();
        phone = "";
        statementRes = "";
        isUpgradeUserInfo = false;
        // Mode is "3" for two build types, the language type for the five listed ones, and "0"
        // otherwise.
        String mode = (BuildType.vehiclespirit == Service.getBuildType() || BuildType.xingkaspirit == Service.getBuildType())?"3":"0";
        if (BuildType.xtruckspirit == Service.getBuildType() ||
                BuildType.x003spirit == Service.getBuildType() ||
                BuildType.x003Plusspirit == Service.getBuildType() ||
                BuildType.x005spirit == Service.getBuildType() ||
                BuildType.x005Plusspirit == Service.getBuildType()) {
            mode = LanguageUtil.getLanguageType();
        }

        LogUtil.d(TAG, "toRegisterUuid ==");
        String buildType = Service.getBuildType().getValue();
        // Identifier order: the existing one, then the uuid of otherUserInfo, then DeviceUtil;
        // still empty means the uuid error is reported and nothing is sent.
        if (TextUtils.isEmpty(uniqueId)){
            if (otherUserInfo.get()!=null){
                UserInfo userInfo = otherUserInfo.get();
                if (!TextUtils.isEmpty(userInfo.getUuid())){
                    uniqueId = userInfo.getUuid();
                }else {
                    uniqueId = DeviceUtil.getUniqueIdNew(Service.getApplicationContext());
                }
            }else {
                uniqueId = DeviceUtil.getUniqueIdNew(Service.getApplicationContext());
            }
        }
        if (TextUtils.isEmpty(uniqueId)){
            uniqueId = DeviceUtil.getUniqueIdNew(Service.getApplicationContext());
        }
        LogUtil.d(TAG, "uniqueId : " + uniqueId);
        if (TextUtils.isEmpty(uniqueId) ){
            // 获取系统序列号报错
            dealFailEvent(ActionConstants.NORMAL, Service.getApplicationContext().getString(R.string.server_uuid_length_err));
            return;
        }
        String value = SocketConstants.STATEMENT_UNIQUE_ID + uniqueId + "|"  + "Mobile|" + "Android|"+
                buildType + "|" + appVersionName + "|" + mode;
        sendValueToServer(value);
    }
    /**
     * Drops every "B" from the version name, so "2.1.5B" becomes "2.1.5"; an empty name is sent as
     * "1".
     */
    private void getLocalAppVer() {
        appVersionName = AppUtil.getAppVersionName(Service.getApplicationContext());
        if (!TextUtils.isEmpty(appVersionName)) {
            appVersionName = appVersionName.replace("B", "");
        }else {
            appVersionName = "1";
        }
    }
    /**
     * Cancels the pending progress post; a bind refresh or TCP reconnect swallows the failure, and
     * otherwise the field-1 code is turned into a message.
     */
    private void dealFailResult(String cmd, String result) {
        removeProgressBarRun();
        if (isUpgradeUserInfo){
            isUpgradeUserInfo = false;
            return;
        }
        if (isReconnectTcp) {
            isReconnectTcp = false;
            if (!TextUtils.isEmpty(curReSocketValue.get())) {
                onSuccessEvent.postValue("");
            }
            return;
        }
        String code = DataParseUtil.getSingleInstance().getResultContent(result, 1);
        String msg = ServerResultInfo.parseMsgById(code);
        dealFailEvent(cmd, msg);
    }

    /**
     * A pending renewal turns any failure into the pay-success message; otherwise the failure is
     * posted as JSON and shown in serverMsg.
     */
    private void dealFailEvent(String type, String msg) {
        if (isVipRenew){
            isVipRenew = false;
            onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_success_tip));
            return;
        }
        ServerResult serverResult = new ServerResult();
        serverResult.setType(type);
        serverResult.setMsg(msg);
        serverMsg.set(msg);
        onFailEvent.postValue(JsonUtil.toJSONString(serverResult));
    }

    /**
     * Clears otherUserInfo first so that a user from an earlier check is not reused.
     */
    public void checkVCI(String serial) {
        this.serial = serial;
        otherUserInfo.set(null);
        String value = SocketConstants.CHECK_VCI + serial;
        sendValueToServer(value);
    }
    private void bindVCI() {
        String value = SocketConstants.BIND_VCI + serial;
        sendValueToServer(value);
    }
    public void unbindVCI(){
        String value = SocketConstants.UNBIND_VCI;
        sendValueToServer(value);
    }

    /**
     * Posts the version info, or null when the call fails or returns nothing.
     */
    public void getAppVersionInfo() {
        UpdateServerImpl.getSingleInstance().getVersionInfo(new com.solrito.common.net.ICallback() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    VersionInfo versionInfo = (VersionInfo) t;
                    updateAppEvent.postValue(versionInfo);
                    return;
                }
                updateAppEvent.postValue(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                updateAppEvent.postValue(null);
            }
        });
    }

    /**
     * Skipped while disconnected, for one build type, or for empty input; a comma list sends one
     * command per non-empty item, so "a,,b" sends two.
     */
    public void saveBleLogToServer(String bleLog, boolean isMainBleLog) {
        if (!isServerConnect.get()) {
            return;
        }
        if (BuildType.xingkaspirit == Service.getBuildType()) {
            return;
        }
        if (TextUtils.isEmpty(bleLog)) {
            return;
        }
        if (bleLog.contains(",")) {
            String[] logs = bleLog.split(",");
            for (String log : logs) {
                if (!TextUtils.isEmpty(log)) {
                    sendValueToServer(isMainBleLog ? SocketConstants.CMD_WRITE_BLE_LOG + log : SocketConstants.CMD_RECV_BLE_LOG + log);
                }
            }
        } else {
            sendValueToServer(isMainBleLog ? SocketConstants.CMD_WRITE_BLE_LOG + bleLog :
                    SocketConstants.CMD_RECV_BLE_LOG + bleLog);
        }

    }

    /**
     * Sends "cmd appLog|code" only when all three are non-empty and the server is connected.
     */
    public void saveLogToServer(String appLog, String code, String cmd) {
        if (!isServerConnect.get()) {
            return;
        }
        if (BuildType.xingkaspirit == Service.getBuildType()) {
            return;
        }
        if (TextUtils.isEmpty(appLog) || TextUtils.isEmpty(code) || TextUtils.isEmpty(cmd)) {
            return;
        }
        String value = cmd + appLog + "|" + code;
        sendValueToServer(value);
    }

    /**
     * 支付宝类型：ali 微信类型：wechat
     */
    public void toPayMember(Context context, String type) {
        // Needs a stored serialNum; "wechat" and "ali" first check that their app is installed,
        // and any other type goes straight to the pay-info request.
        String serialNum = SPUtils.getInstance().getString("serialNum");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(serialNum)) {
            onPayEvent.postValue(Service.getApplicationContext().getString(R.string.param_data_err_tip));
            return;
        }
        if ("wechat".equalsIgnoreCase(type)) {
            if (!CheckPhoneAppUtil.isWeixinAvailable(Service.getApplicationContext())) {
                onPayEvent.postValue(Service.getApplicationContext().getString(R.string.no_install_wechat));
                return;
            }
        } else if ("ali".equalsIgnoreCase(type)) {
            if (!CheckPhoneAppUtil.isAliPayInstalled(Service.getApplicationContext())) {
                onPayEvent.postValue(Service.getApplicationContext().getString(R.string.no_install_ali));
                return;
            }
        }

        PayServerImpl.getSingleInstance().getPayInfo(serialNum, type, new com.solrito.common.net.ICallback() {
            @Override
            public void onSuccess(Object t) {
                if (toPay(context, type, t)) return;
                onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_fail_tip));
            }

            @Override
            public void onFailed(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = Service.getApplicationContext().getString(R.string.pay_fail_tip);
                }
                onPayEvent.postValue(msg);
            }
        });
    }

    /**
     * A trade-in success reports at once; a membership success sets isVipRenew and queries user
     * info, whose reply posts the success.
     */
    private final IPayResultCallback payResultCallback = new IPayResultCallback() {
        @Override
        public void onSuccess() {
            if (isTradeIn){
                isTradeIn=false;
                onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_success_tip));
            }else {
                isVipRenew = true;
                queryUserInfo();
            }
        }

        @Override
        public void onFailed(String msg) {
            isTradeIn=false;
            if (TextUtils.isEmpty(msg)) {
                msg = Service.getApplicationContext().getString(R.string.pay_fail_tip);
            }
            LogUtil.e(TAG, "payResultCallback : " + msg);
            onPayEvent.postValue(msg);
        }

        @Override
        public void onCancel() {
            isTradeIn=false;
            onPayEvent.postValue(Service.getApplicationContext().getString(R.string.pay_cancel_tip));
        }
    };

    /**
     * "wechat" needs the order as a JSON object and "ali" passes the raw string; a null result,
     * unparsable JSON or unknown type returns false for a fail message.
     */
    private boolean toPay(Context context, String type, Object t) {
        if (t != null) {
            if ("wechat".equalsIgnoreCase(type)) {
                JSONObject jsonObject = JsonUtil.parseObject(t.toString());
                if (jsonObject != null) {
                    PayController.getSingleInstance().wxPay(jsonObject, context, payResultCallback);
                    return true;
                } else {
                    return false;
                }
            } else if ("ali".equalsIgnoreCase(type)) {
                PayController.getSingleInstance().aliPay(t.toString(), context, payResultCallback);
                return true;
            }
        }
        return false;
    }

    private final String TAG = "MainViewModel";

    /**
     * cmdData must be JSON with "type" and "data"; isTradeIn is set before paying for the callback
     * and reset if the input is unusable.
     */
    public void toPayTradeIn(Context context, String cmdData) {
        isTradeIn = true;
        JSONObject jsonObject = JsonUtil.parseObject(cmdData);
        if (jsonObject!=null){
            String type = jsonObject.getString("type");
            Object dataObj = jsonObject.get("data");
            if (!TextUtils.isEmpty(type) && dataObj!=null){
                if (toPay(context, type, dataObj)) return;
            }
        }
        isTradeIn = false;
        onPayEvent.postValue(Service.getApplicationContext().getString(R.string.param_data_err_tip));
    }
}

/*
 * Runs one diagnosis flow at a time. Its steps are cached script segments read from shared
 * preferences, and next() executes them until a step must wait. A run waits on one of three gates
 * held on the single Run: a VCI or timer token, a step awaiting H5's answer, or an open
 * data-stream page. Every deferred callback checks that run is still the same Run and that its
 * token still matches, so replies to cancelled runs are dropped. Step results go to the run's
 * dataMap, or to globalVarMap for general variables, which lasts across runs until the system
 * changes or exits.
 */
package com.jalrario.cdi.home.diagnosis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrario.cdi.R;
import com.jalrario.cdi.home.activity.MainActivity;
import com.jalrario.cdi.home.bean.PackageInfo;
import com.jalrario.cdi.home.util.DataParseUtil;
import com.jalrario.cdi.js.JsEventHandler;
import com.jalrario.cdi.js.bean.ActionConstants;
import com.jalrario.cdi.js.bean.CallbackResult;
import com.jalrario.cdi.js.bean.EventParam;
import com.jalrario.cdi.js.bean.RequestErrCode;
import com.solrito.blesdk.bean.CDBConstants;
import com.solrito.common.net.ICallback;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.ObjectUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.CDSInfo;
import com.solrito.common.utils.bean.DTCInfo;
import com.solrito.common.utils.bean.FileInfo;
import com.solrito.common.utils.bean.ItemInfo;
import com.solrito.common.utils.bean.MenuInfo;
import com.solrito.common.utils.bean.Param;
import com.solrito.common.utils.bean.ResValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诊断：运行任务文件(CDB)缓存的脚本。H5选系统(Ex_GoToSystem)、进入系统(Ex_EnterSystem)、点菜单功能(Ex_ClickMenu)，
 * 功能的流程一步一步执行，每步一个CDBInfo，按mode/style：
 * 发给盒子的步骤经MainActivity.sendToVci(BlePackageManager组帧、解析)，结果存入varSet；
 * variant / condition / loop / keep / time 由DataParseUtil计算；
 * 要用户的步骤(popup / input / combo / list / dtc)作为stepInterface事件发给H5，H5用Ex_Click / Ex_CdsShow / Ex_Back回答。
 * 每步的pass / fail：showMenu 结束并显示菜单，break 跳出循环(不在循环里时结束流程)，continue 继续；
 * 没有时成功继续，失败结束功能(条件步骤两种都继续)。
 * 回H5的事件：diagnoseSys(选中的系统)、diagnose(系统菜单)、createCarInfo(车辆基本信息)、enterSystemFail、
 * stepInterface、stepControl(没有回调名的功能结果)、closeDiagnose(退出系统)。
 */
public class DiagnosisRunner {

    private static final String TAG = "DiagnosisRunner";
    /** 运行的是：进入系统、菜单功能、退出系统(s_ExitSystem) */
    private static final int KIND_ENTER = 0;
    private static final int KIND_MENU = 1;
    private static final int KIND_EXIT = 2;
    /** 数据流一轮读完后到下一轮的间隔(步骤没有interval时) */
    private static final int CDS_INTERVAL = 500;

    /**
     * Supplies strings, task file info, the VCI send path and the serial number.
     */
    private final MainActivity host;
    private final JsEventHandler jsEventHandler;
    /**
     * Main-looper handler: VCI replies, delays and loop restarts are posted here; stop() and
     * finish() remove every pending message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared singleton; start() points its receive map at the run's dataMap and finish() resets it
     * to null.
     */
    private final DataParseUtil parser = DataParseUtil.getSingleInstance();

    /** 当前系统(任务)和它的文件信息；curFunName / curFlowName / curName 为正在运行的功能、流程、名称 */
    private String taskId = "";
    /**
     * Null until loadSystem succeeds; systemInfo() and carInfo() dereference it without a check.
     */
    private FileInfo fileInfo;
    /**
     * True after a successful enter run until an exit run finishes; back() uses it to decide
     * whether to start the exit flow.
     */
    private boolean entered;
    /** 系统内共用的变量(g_开头)，数据流分组 */
    private final Map<String, Object> globalVarMap = new HashMap<>();
    /**
     * Cache of data-stream items per segment, filled by startCds and cleared only when a system is
     * selected.
     */
    private final Map<String, List<CDSInfo>> cdsInfoMap = new HashMap<>();
    /** 车辆基本信息(JSON)，进入系统后 */
    private String diagnosisData = "";
    /** 正在运行的功能；步骤编号和盒子请求的令牌 */
    private Run run;
    /**
     * Single counter for VCI tokens, timer tokens and step ids; every wait takes a new value, so a
     * stale callback never matches the current one.
     */
    private int seq;

    /** 一次运行：流程的步骤、位置、循环、变量、等待的回答 */
    private static final class Run {
        int kind;
        MenuInfo catalog;
        String callBackName;
        List<CDBInfo> steps;
        /**
         * Index of the next step; next() increments it before running a step, so the current step
         * is index - 1.
         */
        int index;
        /** 循环/保持块：{块内第一步的位置, 已执行次数} */
        final Deque<int[]> blocks = new ArrayDeque<>();
        /**
         * Flow-local variables, dropped with the run, unlike globalVarMap.
         */
        final Map<String, Object> dataMap = new HashMap<>();
        /** 等待中的盒子回复 */
        int token;
        /** 等H5回答的一步和它的编号 */
        CDBInfo waiting;
        /**
         * Matched against the id H5 echoes in Ex_Click; on a data-stream page it is reused for
         * refresh events.
         */
        String waitId = "";
        /** 数据流：这一步、全部项目、显示中的项目、读到第几项、第几轮选择 */
        CDBInfo cdsStep;
        List<CDSInfo> cdsAll;
        List<CDSInfo> cdsShown;
        int cdsItem;
        /**
         * Incremented on each new selection and on close, so a read loop from an older cycle stops
         * at its next check.
         */
        int cdsCycle;
        /** 交给H5的结果(故障码列表) */
        Object result;
    }

    public DiagnosisRunner(MainActivity host, JsEventHandler jsEventHandler) {
        this.host = host;
        this.jsEventHandler = jsEventHandler;
    }

    // ---------------- H5 的调用 ----------------

    /**
     * 选系统：data {"taskId": 任务ID}(没有时为当前车型任务)；回diagnoseSys(任务ID、版本、菜单、别名)，没有下载的任务回enterSystemFail
     */
    public void goToSystem(String data) {
        // A null or unparsable payload gives an empty id, which loadSystem resolves to the current
        // or saved task.
        JSONObject json = JsonUtil.parseObject(data);
        String id = json == null ? "" : json.getString("taskId");
        // Cancels any running flow and resets per-system state before loading the new task.
        stop();
        entered = false;
        globalVarMap.clear();
        cdsInfoMap.clear();
        diagnosisData = "";
        if (!loadSystem(id)) {
            jsEventHandler.callEvent(ActionConstants.ENTER_SYSTEM_FAIL, result(RequestErrCode.FAILED,
                    host.getString(R.string.param_data_err_tip), null));
            return;
        }
        // 当前车型任务(Ex_GetHomeData的菜单)
        SPUtils.getInstance().put("taskId", taskId);
        // The chosen task id is saved first, so a later empty id in loadSystem falls back to it.
        jsEventHandler.callEvent(ActionConstants.DIAGNOSE_SYS, result(RequestErrCode.SUCCESS, "", systemInfo()));
    }

    /** 进入系统：运行菜单项catalog的功能；成功后回createCarInfo和diagnose(菜单)，失败回enterSystemFail */
    public void enterSystem(String catalog) {
        // A catalog that fails to parse becomes null, leaving the code empty; start() then finds
        // no flow and reports enterSystemFail.
        start(KIND_ENTER, JsonUtil.parseObject(catalog, MenuInfo.class), "");
    }

    /** 运行菜单功能catalog {taskid: 脚本编码, text}；结果回callBackName(没有时发stepControl) */
    public void clickMenu(String catalog, String callBackName) {
        start(KIND_MENU, JsonUtil.parseObject(catalog, MenuInfo.class), callBackName);
    }

    /**
     * H5回答等待中的一步：EventParam {id, confirm(1确定), button, data, varSet}；确定时data(没有时button)存入varSet
     */
    public void click(String data, String callBackName) {
        EventParam event = JsonUtil.parseObject(data, EventParam.class);
        Run r = run;
        // Rejected when no step is waiting or the ids differ, for example a late tap on a popup
        // already closed, so it cannot advance the flow.
        if (event == null || r == null || r.waiting == null || !r.waitId.equals(event.getId())) {
            answer(callBackName, RequestErrCode.FAILED);
            return;
        }
        CDBInfo step = r.waiting;
        // Cleared before act() so the waiting gate no longer blocks next().
        r.waiting = null;
        boolean ok = event.getConfirm() == 1;
        if (ok) {
            // data wins over button when both are sent.
            Object value = event.getData() != null ? event.getData() : event.getButton();
            // The event's varSet wins; the step's own varSet is used only when the event sends
            // none.
            String varSet = TextUtils.isEmpty(event.getVarSet()) && step.getParam() != null
                    ? step.getParam().getVarSet() : event.getVarSet();
            // Strings are stored as they are, other values as their JSON text, and null as an
            // empty string.
            setVar(r, varSet, value == null ? "" : value instanceof String ? value : JSON.toJSONString(value));
        }
        // The callback is answered before the flow moves on, so this reply comes before any
        // stepInterface emitted by later steps.
        answer(callBackName, RequestErrCode.SUCCESS);
        // Confirm 1 maps to pass and anything else to fail; a fail with no continue or break
        // action ends the run with PARAM_CANCEL.
        if (act(step, ok, RequestErrCode.PARAM_CANCEL, "")) {
            next();
        }
    }

    /** 数据流显示的项目：data [{"index": n}, ...](空：全部)；开始循环读取 */
    public void cdsShow(String data) {
        Run r = run;
        // Ignored unless a data-stream step is open.
        if (r == null || r.cdsAll == null) {
            return;
        }
        // An empty payload gives a null selection, which the parser receives as null.
        JSONArray selected = TextUtils.isEmpty(data) ? null : JSON.parseArray(data);
        r.cdsShown = parser.getSelectCDSInfoList(r.cdsAll, selected == null ? null : new ArrayList<>(selected));
        r.cdsItem = 0;
        // The new cycle orphans the previous read loop, and the zero token makes deliver() drop
        // its reply still in flight.
        r.cdsCycle++;
        r.token = 0;
        readCds(r, r.cdsCycle);
    }

    /** 返回：数据流页结束显示后继续流程；功能运行中取消；已进入系统时退出系统(有s_ExitSystem时先运行它) */
    public void back(String callBackName) {
        Run r = run;
        if (r != null) {
            answer(callBackName, RequestErrCode.SUCCESS);
            // On a data-stream page, Back closes the page and counts as a pass for that step.
            if (r.cdsStep != null) {
                CDBInfo step = r.cdsStep;
                stopCds(r);
                if (act(step, true, RequestErrCode.SUCCESS, "")) {
                    next();
                }
            } else if (r.kind != KIND_EXIT) {
                finish(RequestErrCode.PARAM_CANCEL, "");
            }
            return;
        }
        if (entered) {
            // The callback is answered by finish() of the exit run; with no s_ExitSystem flow,
            // start() finishes at once with success.
            start(KIND_EXIT, null, callBackName);
        } else {
            answer(callBackName, RequestErrCode.SUCCESS);
        }
    }

    /** 关闭弹框：等待中的一步按取消回答 */
    public void closePopup(String callBackName) {
        // The callback is answered even when nothing waits; a waiting step then takes its fail
        // action with PARAM_CANCEL.
        Run r = run;
        answer(callBackName, RequestErrCode.SUCCESS);
        if (r != null && r.waiting != null) {
            CDBInfo step = r.waiting;
            r.waiting = null;
            if (act(step, false, RequestErrCode.PARAM_CANCEL, "")) {
                next();
            }
        }
    }

    /** 车辆基本信息(Ex_GetDiagnosisData) */
    public String getDiagnosisData() {
        return diagnosisData;
    }

    /** 停止运行中的功能(页面销毁时) */
    public void stop() {
        // Drops the run without an event to H5; any late VCI reply finds run != r and is ignored.
        run = null;
        handler.removeCallbacksAndMessages(null);
    }

    // ---------------- 运行流程 ----------------

    private void start(int kind, MenuInfo catalog, String callBackName) {
        // Only one run at a time; a second request is refused with FAILED rather than queued.
        if (run != null) {
            answer(callBackName, RequestErrCode.FAILED);
            return;
        }
        String code = catalog == null ? "" : catalog.getTaskid();
        String[] flow = null;
        // With no file loaded, the current or saved task is loaded; if that fails, flow stays
        // null.
        if (fileInfo != null || loadSystem("")) {
            // Exit searches every script for s_ExitSystem; the other kinds need a script code and
            // search with an empty name to get its entry flow.
            flow = kind == KIND_EXIT ? findFlow("", CDBConstants.FLOW_S_EXIT_SYSTEM)
                    : TextUtils.isEmpty(code) ? null : findFlow(code, "");
        }
        List<CDBInfo> steps = flow == null ? new ArrayList<>() : loadFlow(flow[0], flow[1]);
        Run r = new Run();
        r.kind = kind;
        r.catalog = catalog;
        r.callBackName = callBackName == null ? "" : callBackName;
        r.steps = steps;
        // Set before finish() or next(), both of which do nothing while run is null.
        run = r;
        if (steps.isEmpty()) {
            // 退出系统没有流程时直接退出；其他没有流程时失败
            finish(kind == KIND_EXIT ? RequestErrCode.SUCCESS : RequestErrCode.FAILED,
                    kind == KIND_EXIT ? "" : host.getString(R.string.param_data_err_tip));
            return;
        }
        // Reached only when a flow was found, so flow and fileInfo are non-null here.
        fileInfo.setCurFunName(flow[0]);
        fileInfo.setCurFlowName(flow[1]);
        fileInfo.setCurName(catalog == null ? flow[1] : catalog.getText());
        parser.setReceiveVCIDataMap(r.dataMap);
        LogUtil.d(TAG, "run " + flow[0] + " " + flow[1] + " steps: " + steps.size());
        next();
    }

    /** 从当前位置往下执行，直到要等盒子或H5，或流程结束 */
    private void next() {
        Run r = run;
        // Loops while nothing is pending and this run is still current; a step that finishes the
        // run or starts a wait ends the loop.
        while (r != null && run == r && r.waiting == null && r.token == 0 && r.cdsStep == null) {
            // Running past the last step counts as success.
            if (r.index >= r.steps.size()) {
                finish(RequestErrCode.SUCCESS, "");
                return;
            }
            CDBInfo step = r.steps.get(r.index++);
            if (!runStep(r, step)) {
                return;
            }
        }
    }

    /** 执行一步；返回false：要等(盒子、H5、延时)或运行已结束 */
    private boolean runStep(Run r, CDBInfo step) {
        String mode = step.getMode() == null ? "" : step.getMode();
        String style = step.getStyle() == null ? "" : step.getStyle();
        // Keeps param non-null below; its own getters can still return null.
        Param param = step.getParam() == null ? new Param() : step.getParam();
        LogUtil.d(TAG, "step " + (r.index - 1) + " " + mode + " " + style);
        switch (mode) {
            case CDBConstants.MODE_CAN_STANDARD:
            case CDBConstants.MODE_CAN_ORIGINAL:
            case CDBConstants.MODE_CAN_ORIGINAL_CHECKSUM:
            case CDBConstants.MODE_CAN_ORIGINAL_CHECKSUM_RES_MULTI:
            case CDBConstants.MODE_CANJ1939:
            case CDBConstants.MODE_VCI_SETTING:
            case CDBConstants.MODE_SET_PACKAGE_SIZE_AND_TIME:
                // Returns false; the reply callback resumes the flow.
                sendStep(r, step, param);
                return false;
            case CDBConstants.MODE_KEEP:
                if (CDBConstants.STYLE_START_KEEP.equals(style)) {
                    // Stores the index after the start step, which is the first step inside the
                    // block, with a pass count of 0.
                    r.blocks.push(new int[]{r.index, 0});
                    return true;
                }
                if (CDBConstants.STYLE_END_KEEP.equals(style)) {
                    return endBlock(r);
                }
                // 保持链路的请求(模式字节0x40)
                sendStep(r, step, param);
                return false;
            case CDBConstants.MODE_LOOP:
                if (CDBConstants.STYLE_START_LOOP.equals(style)) {
                    r.blocks.push(new int[]{r.index, 0});
                    return true;
                }
                // A loop step that is neither start nor end does nothing; an end step goes to
                // endBlock.
                return !CDBConstants.STYLE_END_LOOP.equals(style) || endBlock(r);
            case CDBConstants.MODE_VARIANT:
                variant(r, style, param);
                return true;
            case CDBConstants.MODE_CONDITION:
                // Run variables override global ones with the same name.
                Map<String, Object> values = new HashMap<>(globalVarMap);
                values.putAll(r.dataMap);
                // For a condition step, act() continues on fail unless the action is showMenu or
                // break, so this code never ends the run.
                return act(step, parser.parseControlByCondition(param, style, values), RequestErrCode.FAILED, "");
            case CDBConstants.MODE_TIME:
                // The token blocks next() until resume() runs; finish and stop remove the posted
                // callback.
                r.token = ++seq;
                int token = r.token;
                // A positive delayMs is used, otherwise the timeout serves as the delay.
                handler.postDelayed(() -> resume(r, token), param.getDelayMs() > 0 ? param.getDelayMs() : param.getTimeout());
                return false;
            case CDBConstants.MODE_POPUP:
                if (CDBConstants.STYLE_NO_BTN.equals(style)) {
                    // 只显示，不等回答
                    showStep(r, step, null, false);
                    return true;
                }
                showStep(r, step, null, true);
                return false;
            case CDBConstants.MODE_INPUT:
            case CDBConstants.MODE_COMBO:
                showStep(r, step, null, true);
                return false;
            case CDBConstants.MODE_LIST:
                if (CDBConstants.STYLE_THREE_COLUMN_CDS.equals(style)) {
                    startCds(r, step, param);
                } else {
                    showStep(r, step, null, true);
                }
                return false;
            case CDBConstants.MODE_DTC:
                // The list is kept in run.result and is sent again in the result data at finish.
                r.result = readDtc(r, step, param);
                // Waits for H5 only when the step defines buttons; otherwise the list is shown and
                // the flow goes on.
                boolean wait = param.getButton() != null && !param.getButton().isEmpty();
                showStep(r, step, r.result, wait);
                return !wait;
            default:
                // function、reference、jump、mask、canCcp_*等：这里不运行，功能失败
                LogUtil.e(TAG, "mode not run: " + mode);
                // Any mode not handled above ends the run with FAILED.
                finish(RequestErrCode.FAILED, host.getString(R.string.param_data_err_tip));
                return false;
        }
    }

    /** pass / fail 的处理；返回true：继续下一步 */
    private boolean act(CDBInfo step, boolean ok, int code, String msg) {
        Run r = run;
        if (r == null) {
            return false;
        }
        Param param = step.getParam();
        // A null param gives an empty action, so pass continues and fail ends the run, except for
        // condition steps.
        String action = param == null ? "" : ok ? param.getPass() : param.getFail();
        if (CDBConstants.PASS_SHOW_MENU.equals(action)) {
            // Ends the run as success; menu runs then send the menu here, while enter runs already
            // get it from finish().
            finish(RequestErrCode.SUCCESS, "");
            if (r.kind == KIND_MENU) {
                showMenu();
            }
            return false;
        }
        if (CDBConstants.PASS_BREAK.equals(action)) {
            return breakBlock(r);
        }
        // Pass continues, and so does fail when the action is continue or the step is a condition.
        if (ok || CDBConstants.FAIL_CONTINUE.equals(action) || CDBConstants.MODE_CONDITION.equals(step.getMode())) {
            return true;
        }
        finish(code, msg);
        return false;
    }

    /** 块结束：还要循环时回到块首(经主线程消息，返回也能打断无限循环)，否则出块 */
    private boolean endBlock(Run r) {
        int[] block = r.blocks.peek();
        // An end step with no open block is skipped.
        if (block == null) {
            return true;
        }
        block[1]++;
        // block[0] - 1 is the start step; its times value decides whether another pass runs.
        Param start = r.steps.get(block[0] - 1).getParam();
        // Example: block {5, 0} becomes {5, 1} after the first pass; if isLoopWithTimes(1, times)
        // is false, the block is popped and the step after the end runs.
        if (!parser.isLoopWithTimes(block[1], start == null ? "" : start.getTimes())) {
            r.blocks.pop();
            return true;
        }
        // Restarts at the first step inside the block; the token keeps next() idle until the
        // posted resume runs.
        r.index = block[0];
        r.token = ++seq;
        int token = r.token;
        handler.post(() -> resume(r, token));
        return false;
    }

    /** 跳出当前块(到它的结束步之后)；不在块里时流程结束 */
    private boolean breakBlock(Run r) {
        if (r.blocks.isEmpty()) {
            finish(RequestErrCode.SUCCESS, "");
            return false;
        }
        // Scans forward from the step after the break, counting nested blocks, for the end step of
        // the innermost open block.
        int depth = 0;
        for (int i = r.index; i < r.steps.size(); i++) {
            String style = r.steps.get(i).getStyle();
            if (CDBConstants.STYLE_START_LOOP.equals(style) || CDBConstants.STYLE_START_KEEP.equals(style)) {
                depth++;
            } else if (CDBConstants.STYLE_END_LOOP.equals(style) || CDBConstants.STYLE_END_KEEP.equals(style)) {
                // Example: a break with index 8, where steps 8 startLoop, 9 endLoop and 10 endKeep
                // follow; depth goes 1, then 0, then at 10 depth-- == 0 holds, so index becomes
                // 11.
                if (depth-- == 0) {
                    r.blocks.pop();
                    r.index = i + 1;
                    return true;
                }
            }
        }
        // With no matching end step, the flow ends as success.
        finish(RequestErrCode.SUCCESS, "");
        return false;
    }

    /**
     * Continues only if the same run and token that scheduled it are still current.
     */
    private void resume(Run r, int token) {
        if (run == r && r.token == token) {
            r.token = 0;
            next();
        }
    }

    /** 变量步骤：按style分割、合并、CDB计算、赋值、增量 */
    private void variant(Run r, String style, Param param) {
        // Combine and CDB styles match by prefix, the others exactly; an unknown style is logged
        // and the flow continues.
        if (CDBConstants.STYLE_SPLIT.equals(style)) {
            parser.parseVariantBySplit(param, r.dataMap, globalVarMap);
        } else if (style.startsWith(CDBConstants.STYLE_COMBINE)) {
            parser.parseVariantByCombine(param, r.dataMap, globalVarMap);
        } else if (style.startsWith(CDBConstants.STYLE_CDB)) {
            parser.parseVariantByCDB(param, r.dataMap, globalVarMap);
        } else if (CDBConstants.STYLE_ASSIGNMENT.equals(style)) {
            parser.parseVariantByAssignment(param, r.dataMap, globalVarMap);
        } else if (CDBConstants.STYLE_INCREMENT.equals(style)) {
            parser.parseVariantByIncrement(param, r.dataMap, globalVarMap);
        } else {
            LogUtil.e(TAG, "variant style not run: " + style);
        }
    }

    private void setVar(Run r, String name, Object value) {
        // An empty variable name drops the value.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // General variables go to globalVarMap and outlive the run; all others stay in this run's
        // dataMap.
        if (parser.isGeneralVariant(name)) {
            globalVarMap.put(name, value);
        } else {
            r.dataMap.put(name, value);
        }
    }

    // ---------------- 盒子 ----------------

    /**
     * 发给盒子：varGet的值作组帧用的值(reqValue)；回复按resValue算出的值存入varSet(param和resValue的)
     */
    private void sendStep(Run r, CDBInfo step, Param param) {
        // The varGet names are resolved against the run and global variables into the value used
        // to build the frame.
        String allValue = parser.getValueByKey(parser.getVarGetStr(param.getVarGet()), r.dataMap, globalVarMap);
        send(r, step, allValue, (ok, value, code, msg) -> {
            if (ok) {
                PackageInfo info = (PackageInfo) value;
                setVar(r, param.getVarSet(), info.getContent());
                ResValue resValue = param.getResValue();
                if (resValue != null) {
                    setVar(r, resValue.getVarSet(), info.getContent());
                }
            }
            // A fail ends the run with FAILED and the VCI message, unless the step's action is
            // continue or break.
            if (act(step, ok, RequestErrCode.FAILED, msg)) {
                next();
            }
        });
    }

    private interface VciResult {
        void onResult(boolean ok, Object value, int code, String msg);
    }

    /** 一个请求经MainActivity发给盒子；结果回到主线程，已不是等待中的请求(取消、返回)时丢掉 */
    private void send(Run r, CDBInfo step, String allValue, VciResult result) {
        // Each request takes a new token; only a reply that still matches it is handled, so one
        // cancelled by Back or a new cycle is dropped.
        r.token = ++seq;
        int token = r.token;
        host.sendToVci(step, allValue, new ICallback() {
            @Override
            public void onSuccess(Object t) {
                deliver(true, t, 0, "");
            }

            @Override
            public void onFailed(int code, String msg) {
                deliver(false, null, code, msg);
            }

            private void deliver(boolean ok, Object value, int code, String msg) {
                // Posted to the main looper, whatever thread the callback arrives on.
                handler.post(() -> {
                    if (run != r || r.token != token) {
                        return;
                    }
                    r.token = 0;
                    LogUtil.d(TAG, "vci " + (ok ? "ok " + JSON.toJSONString(value) : "fail " + code + " " + msg));
                    // A success whose value is not a PackageInfo is handled as a failure.
                    result.onResult(ok && value instanceof PackageInfo, value, code, msg);
                });
            }
        });
    }

    // ---------------- 要用户的步骤 ----------------

    /** 发给H5一步(stepInterface)：这一步的CDBInfo加编号id、数据data，item的varGet换成变量的值；wait时等Ex_Click。返回id */
    private String showStep(Run r, CDBInfo step, Object data, boolean wait) {
        // A new id for each showing, so an answer to an older one never matches waitId.
        String id = String.valueOf(++seq);
        JSONObject json = (JSONObject) JSON.toJSON(step);
        json.put("id", id);
        if (data != null) {
            json.put("data", data);
        }
        Param param = step.getParam();
        if (param != null && param.getItem() != null) {
            // Only copies with name and varGet reach the parser, so the step's own item objects
            // are not passed to it.
            List<ItemInfo> items = new ArrayList<>();
            for (ItemInfo item : param.getItem()) {
                ItemInfo copy = new ItemInfo();
                copy.setName(item.getName());
                copy.setVarGet(item.getVarGet());
                items.add(copy);
            }
            json.getJSONObject("param").put("item", parser.getItemListByReceiveVCIData(items, r.dataMap, globalVarMap));
        }
        // With wait false, waitId is left unchanged by this call, so Ex_Click cannot answer this
        // showing.
        if (wait) {
            r.waiting = step;
            r.waitId = id;
        }
        jsEventHandler.callEvent(ActionConstants.STEP_INTERFACE, json.toJSONString());
        return id;
    }

    /** 故障码：varGet的数据按varGetValue(或getArrayValue)解析，对照dtc.json的segment分组 */
    private List<DTCInfo> readDtc(Run r, CDBInfo step, Param param) {
        List<DTCInfo> list;
        // A non-empty getArrayValue takes precedence over the segment lookup.
        if (param.getGetArrayValue() != null && !param.getGetArrayValue().isEmpty()) {
            list = parser.getArrayValueToDtcInfoList(fileInfo, param, r.dataMap, globalVarMap);
        } else {
            // The last argument is true only when taskId equals 000010AD, ignoring case.
            list = parser.getSelectDtcInfos(param, parser.getDtcInfoList(fileInfo, param.getSegment()), r.dataMap,
                    globalVarMap, step.getStyle(), "000010AD".equalsIgnoreCase(taskId));
        }
        // A null from the parser becomes an empty list, so result is always a list.
        return list == null ? new ArrayList<>() : list;
    }

    /** 数据流：segment分组的全部项目发给H5选择，Ex_CdsShow后循环读取，Ex_Back结束 */
    @SuppressWarnings("unchecked")
    private void startCds(Run r, CDBInfo step, Param param) {
        List<CDSInfo> all = parser.getCDSInfoListBySegment(cdsInfoMap, fileInfo, param.getSegment());
        // A null result is replaced by an empty list and is not cached.
        if (all == null) {
            all = new ArrayList<>();
        } else {
            cdsInfoMap.put(param.getSegment(), all);
        }
        r.cdsStep = step;
        // 这次显示的值写在副本上
        r.cdsAll = (List<CDSInfo>) ObjectUtil.deepCopy(all);
        // Shown without waiting; cdsStep alone blocks next() until Back, and the id is kept for
        // refresh events.
        r.waitId = showStep(r, step, parser.convertUnitToCDSList(all), false);
    }

    /** 读显示中的下一项；一轮读完后换算单位发给H5(isRefresh 1)，隔interval再读 */
    private void readCds(Run r, int cycle) {
        // Stops without output if the run, page or cycle has changed, or nothing has been selected
        // yet.
        if (run != r || r.cdsStep == null || r.cdsCycle != cycle || r.cdsShown == null) {
            return;
        }
        Param stepParam = r.cdsStep.getParam() == null ? new Param() : r.cdsStep.getParam();
        // After the last item the whole round is sent with isRefresh 1, and reading restarts at
        // item 0 after interval ms, or 500 if none.
        if (r.cdsItem >= r.cdsShown.size()) {
            JSONObject json = (JSONObject) JSON.toJSON(r.cdsStep);
            json.put("id", r.waitId);
            json.put("isRefresh", 1);
            json.put("data", parser.convertUnitToCDSList(r.cdsShown));
            jsEventHandler.callEvent(ActionConstants.STEP_INTERFACE, json.toJSONString());
            r.cdsItem = 0;
            // The delayed call keeps this cycle, so a new selection or Back ends the loop.
            handler.postDelayed(() -> readCds(r, cycle), stepParam.getInterval() > 0 ? stepParam.getInterval() : CDS_INTERVAL);
            return;
        }
        CDSInfo item = r.cdsShown.get(r.cdsItem);
        // 数据流的请求按canStandard
        CDBInfo read = new CDBInfo();
        read.setMode(CDBConstants.MODE_CAN_STANDARD);
        Param param = new Param();
        param.setReq(item.getReq());
        param.setRes(item.getRes());
        param.setTimeout(stepParam.getTimeout());
        read.setParam(param);
        send(r, read, "", (ok, value, code, msg) -> {
            String realValue = "";
            if (ok) {
                String res = ((PackageInfo) value).getRes();
                CDSInfo info = parser.getCDSInfoByValue(res, res, item);
                realValue = info == null ? "" : info.getRealValue();
            }
            // Failed reads and empty values are shown as --.
            item.setRealValue(TextUtils.isEmpty(realValue) ? "--" : realValue);
            r.cdsItem++;
            // The next item is read from inside the reply callback, so only one request is in
            // flight at a time.
            readCds(r, cycle);
        });
    }

    private void stopCds(Run r) {
        // Together with the cycle bump and zero token, any pending read, reply or delayed round is
        // ignored.
        r.cdsStep = null;
        r.cdsAll = null;
        r.cdsShown = null;
        r.cdsCycle++;
        r.token = 0;
    }

    // ---------------- 结束和回H5 ----------------

    /**
     * 运行结束：进入系统成功回createCarInfo和diagnose，失败回enterSystemFail；菜单功能的结果回callBackName或stepControl；
     * 退出系统回closeDiagnose
     */
    private void finish(int code, String msg) {
        Run r = run;
        if (r == null) {
            return;
        }
        // Cleared first, so a second finish for the same run returns at once and act() or next()
        // calls do nothing.
        run = null;
        // Removes pending delays, loop restarts and posted VCI replies.
        handler.removeCallbacksAndMessages(null);
        parser.setReceiveVCIDataMap(null);
        if (fileInfo != null) {
            fileInfo.setCurFunName("");
            fileInfo.setCurFlowName("");
            fileInfo.setCurName("");
        }
        JSONObject data = new JSONObject();
        if (r.catalog != null) {
            data.put("taskid", r.catalog.getTaskid());
            data.put("text", r.catalog.getText());
        }
        if (r.result != null) {
            data.put("result", r.result);
        }
        String json = result(code, msg, data);
        LogUtil.d(TAG, "finish " + json);
        if (r.kind == KIND_ENTER) {
            // Only a successful enter marks the system entered and builds the car info later
            // returned for Ex_GetDiagnosisData.
            if (code == RequestErrCode.SUCCESS) {
                entered = true;
                diagnosisData = carInfo();
                jsEventHandler.callEvent(ActionConstants.CREATE_CAR_INFO, diagnosisData);
                showMenu();
            } else {
                jsEventHandler.callEvent(ActionConstants.ENTER_SYSTEM_FAIL, json);
            }
        } else if (r.kind == KIND_EXIT) {
            // Exit clears the global variables; the data-stream cache and the loaded task remain
            // until another system is selected.
            entered = false;
            globalVarMap.clear();
            diagnosisData = "";
            answer(r.callBackName, RequestErrCode.SUCCESS);
            jsEventHandler.callEvent(ActionConstants.CLOSE_DIAGNOSE, json);
        } else if (TextUtils.isEmpty(r.callBackName)) {
            jsEventHandler.callEvent(ActionConstants.STEP_CONTROL, json);
        } else {
            jsEventHandler.callbackData(r.callBackName, json, r.callBackName);
        }
    }

    /** 系统菜单发给H5(diagnose) */
    private void showMenu() {
        jsEventHandler.callEvent(ActionConstants.DIAGNOSE, result(RequestErrCode.SUCCESS, "", systemInfo()));
    }

    private JSONObject systemInfo() {
        JSONObject sys = new JSONObject();
        sys.put("taskId", taskId);
        // Relies on a loaded fileInfo; version is empty when the file has no sys info.
        sys.put("version", fileInfo.getSysInfo() == null ? "" : fileInfo.getSysInfo().getVersion());
        sys.put("menu", fileInfo.getMenu());
        sys.put("alias", fileInfo.getAlias());
        return sys;
    }

    /** 车辆基本信息：系统(任务)、名称、版本、盒子序列号 */
    private String carInfo() {
        JSONObject car = new JSONObject();
        car.put("taskId", taskId);
        car.put("name", fileInfo.getMenu() == null ? "" : fileInfo.getMenu().getText());
        car.put("version", fileInfo.getSysInfo() == null ? "" : fileInfo.getSysInfo().getVersion());
        car.put("serialNum", host.getSerialNum());
        return car.toJSONString();
    }

    /**
     * Wraps code, msg and data in a CallbackResult serialised to a JSON string.
     */
    private static String result(int code, String msg, Object data) {
        CallbackResult result = new CallbackResult();
        result.setCode(code);
        result.setMsg(msg);
        result.setData(data);
        return JSON.toJSONString(result);
    }

    private void answer(String callBackName, int code) {
        // Does nothing for an empty callback name.
        if (!TextUtils.isEmpty(callBackName)) {
            jsEventHandler.callbackData(callBackName, result(code, "", null), callBackName);
        }
    }

    // ---------------- 任务文件 ----------------

    /** 载入任务(空：当前车型任务)的文件信息；没有下载解析过时false */
    private boolean loadSystem(String id) {
        if (TextUtils.isEmpty(id)) {
            // An empty id falls back to the current taskId, then to the saved one.
            id = TextUtils.isEmpty(taskId) ? SPUtils.getInstance().getString("taskId") : taskId;
        }
        FileInfo info = TextUtils.isEmpty(id) ? null : host.getTaskFileInfo(id);
        // A file with no menu counts as not loaded; taskId and fileInfo change only on success.
        if (info == null || info.getMenu() == null) {
            return false;
        }
        taskId = id;
        fileInfo = info;
        return true;
    }

    /** 缓存的脚本分段：cdbData + 任务ID + 语言 + 脚本编码 + 文件(流程)名 + "_" + 分段号 */
    private String keyPrefix() {
        // The language is part of the key, so each language looks up its own set of cached
        // scripts.
        return "cdbData" + taskId + LanguageUtil.getLanguage();
    }

    /**
     * 找流程 {脚本编码, 文件名}：code为空时在全部脚本里找，name为空时取这个脚本的入口流程(s_开头的，没有时名称最前的)
     */
    private String[] findFlow(String code, String name) {
        Context context = host.getApplicationContext();
        String prefix = keyPrefix();
        List<String[]> found = new ArrayList<>();
        for (String key : PreferenceManager.getDefaultSharedPreferences(context).getAll().keySet()) {
            // Only first segments (_0) are considered, one key per flow.
            if (!key.startsWith(prefix) || !key.endsWith("_0")) {
                continue;
            }
            // Example: prefix + "12s_Main_0" gives rest "12s_Main", which splits into code "12"
            // and name "s_Main" at the first non-digit.
            String rest = key.substring(prefix.length(), key.length() - 2);
            int split = 0;
            while (split < rest.length() && Character.isDigit(rest.charAt(split))) {
                split++;
            }
            String[] flow = {rest.substring(0, split), rest.substring(split)};
            // Keys with no leading digits are skipped.
            if (split > 0 && (TextUtils.isEmpty(code) || code.equals(flow[0]))
                    && (TextUtils.isEmpty(name) || name.equals(flow[1]))) {
                found.add(flow);
            }
        }
        String[] best = null;
        for (String[] flow : found) {
            // An s_ flow beats any other; among flows of the same kind, the alphabetically smaller
            // name wins.
            if (best == null || flow[1].startsWith("s_") && !best[1].startsWith("s_")
                    || flow[1].startsWith("s_") == best[1].startsWith("s_") && flow[1].compareTo(best[1]) < 0) {
                best = flow;
            }
        }
        // Null when nothing matches, which start() turns into an empty step list.
        return best;
    }

    /** 流程的步骤：各分段(JSON数组)依次连起来 */
    private List<CDBInfo> loadFlow(String code, String name) {
        List<CDBInfo> steps = new ArrayList<>();
        // Segments are read from _0 upward, and the first missing or empty one ends the flow.
        for (int segment = 0; ; segment++) {
            String text = SPUtils.getInstance().getString(keyPrefix() + code + name + "_" + segment);
            if (TextUtils.isEmpty(text)) {
                break;
            }
            List<CDBInfo> part = JsonUtil.parseArray(text, CDBInfo.class);
            // A null parse result adds nothing, and reading continues with the next segment.
            if (part != null) {
                steps.addAll(part);
            }
        }
        return steps;
    }
}

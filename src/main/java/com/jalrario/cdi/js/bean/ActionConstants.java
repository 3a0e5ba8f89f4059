/*
 * Defines fixed string identifiers as public static final constants, grouped by blank lines, with
 * no methods or instance state. Each value is a compile-time constant, so javac copies the literal
 * into any class that reads it. A changed value therefore takes effect elsewhere only after those
 * classes are recompiled. Matches against these strings are exact and case-sensitive, so each
 * value must stay spelled exactly as shown rather than derived from its field name.
 */
package com.jalrario.cdi.js.bean;

/**
 * Holds only static fields, so reading a constant never needs an instance.
 */
public class ActionConstants {


    /**
     * Values here mostly follow camelCase, but LOG_OFF maps to "LogOff" with a capital L, so a
     * comparison with "logOff" would not match it.
     */
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String LOG_OFF = "LogOff";
    public static final String BACK_PAGE = "backPage";

    public static final String TO_TASK_MENU = "toTaskMenu";

    /**
     * Every constant in this group has a value identical to its own field name, including the Ex_
     * prefix and mixed case. Renaming a field without its value, or the reverse, breaks that
     * one-to-one spelling.
     */
    public static final String Ex_Login = "Ex_Login";
    public static final String Ex_LogOut = "Ex_LogOut";
    public static final String Ex_Register = "Ex_Register";
    public static final String Ex_SearchBLE = "Ex_SearchBLE";
    public static final String Ex_LogOff = "Ex_LogOff";
    public static final String Ex_ClearCache = "Ex_ClearCache";
    public static final String Ex_Exit = "Ex_Exit";
    public static final String Ex_ClosePopup = "Ex_ClosePopup";
    public static final String Ex_ClickMenu = "Ex_ClickMenu";
    public static final String Ex_Click = "Ex_Click";
    public static final String Ex_Back = "Ex_Back";
    public static final String Ex_GetCode = "Ex_GetCode";
    public static final String Ex_Verify = "Ex_Verify";
    public static final String Ex_GoToSystem = "Ex_GoToSystem";
    public static final String Ex_EnterSystem = "Ex_EnterSystem";
    public static final String Ex_CallTel = "Ex_CallTel";
    public static final String Ex_GetHeadImg = "Ex_GetHeadImg";
    public static final String Ex_SaveConfigInfo = "Ex_SaveConfigInfo";
    public static final String Ex_UnbindVCI = "Ex_UnbindVCI";
    public static final String Ex_ReloadProcess = "Ex_ReloadProcess";
    public static final String Ex_VipRenew = "Ex_VipRenew";
    public static final String Ex_CheckInfo = "Ex_CheckInfo";
    public static final String Ex_UpgradeInfo = "Ex_UpgradeInfo";
    public static final String Ex_CdsShow = "Ex_CdsShow";
    public static final String Ex_Remote = "Ex_Remote";
    public static final String Ex_AcceptRemote = "Ex_AcceptRemote";
    public static final String Ex_CloseRemote = "Ex_CloseRemote";
    public static final String Ex_OneClickCheck = "Ex_OneClickCheck";
    public static final String Ex_DeviceTradeIn = "Ex_DeviceTradeIn";
    public static final String Ex_OneClickUpgrade = "Ex_OneClickUpgrade";
    public static final String Ex_DiagnosisSysCheck = "Ex_DiagnosisSysCheck";
    public static final String Ex_DiagnosisSysUpgrade = "Ex_DiagnosisSysUpgrade";

    /**
     * Values here are camelCase strings. ON_BLE_STATE_CHANGE differs from its field name and maps
     * to "onBleConnectStateChange", with the extra word Connect.
     */
    public static final String SHOW_LOADING = "showLoading";
    public static final String HIDE_LOADING = "hideLoading";
    public static final String RELOAD_PAGE = "reloadPage";
    public static final String CREATE_VERSION_INFO = "createVersionInfo";
    public static final String CREATE_CAR_INFO = "createCarInfo";
    public static final String CLOSE_DIAGNOSE = "closeDiagnose";
    public static final String ON_VEHICLE_STATE_CHANGE = "onVehicleStateChange";
    public static final String CHANGE_BLE_LIST = "changeBleList";
    public static final String ON_BLE_STATE_CHANGE = "onBleConnectStateChange";
    public static final String ENTER_SYSTEM_FAIL = "enterSystemFail";
    public static final String DIAGNOSE_SYS = "diagnoseSys";
    public static final String DIAGNOSE = "diagnose";
    public static final String CLEAR_LOGS = "clearLogs";
    public static final String UPGRADE_CONFIG_TABLE = "upgradeConfigTable";
    public static final String ONE_UPGRADE = "oneUpgrade";
    public static final String UPGRADE_APP = "upgradeApp";
    public static final String SHOW_TIPS = "showTips";
    public static final String SET_LOGS = "setLogs";
    public static final String GET_LOGS = "getLogs";

    /**
     * The field name and value differ: INIT_PARAM holds "beforeCreateParam", so a text search for
     * the value will not turn up this field's name.
     */
    public static final String INIT_PARAM = "beforeCreateParam";

    public static final String CHOOSE_BLE = "chooseBle";
    public static final String CONNECTING_VCI = "connectingVci";

    public static final String UPLOAD_LOG = "uploadLog";
    public static final String CHANGE_IDENTIFY_RESULT = "changeIdentifyResult";
    public static final String UPGRADE_VCI = "upgradeVCI";

    public static final String STEP_CONTROL = "stepControl";
    public static final String CHANGE_ACCEPT_REMOTE_STATE = "changeAcceptRemoteState";

    public static final String STEP_INTERFACE = "stepInterface";
    public static final String HOME_TRUCK_SCAN = "homeTruckScan";
    public static final String LOCK_MACHINE = "lockMachine";
    public static final String GET_SERIAL_NUM = "getSerialNum";

    /**
     * BLE_NOT_LINK uses an uppercase prefix ("BLENotLink") and NO_NETWORK is spelled "noNetWork"
     * with a capital W, so both must be matched exactly as written.
     */
    public static final String BLE_NOT_LINK = "BLENotLink";
    public static final String NOT_DETECTED_CAR = "notDetectedCar";
    public static final String NOT_RECOGNIZED_CAR = "notRecognizedCar";
    public static final String VIP_TIMEOUT = "vipTimeout";
    public static final String VIP_WILL_TIMEOUT = "vipWillTimeout";
    public static final String NO_FIND_DEVICE = "noFindDevice";
    public static final String NORMAL = "normal";
    public static final String NO_BIND_DEVICE = "noBindDevice";
    public static final String NO_NETWORK = "noNetWork";
    public static final String RE_DIAGNOSIS_SYSTEM = "reDiagnosisSystem";
    public static final String STATEMENT_UPDATE_TIP = "statementUpdateTip";
    public static final String SERVER_CONNECT_FAIL = "serverConnectFail";
    public static final String SHOW_MODEL = "showModel";
    public static final String SKIP_APPLET = "skipApplet";
    public static final String UPDATE_VCI = "updateVCI";
    public static final String AUTH_CODE = "authCode";
}

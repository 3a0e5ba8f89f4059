/*
 * Collects string constants used as keys for settings and cached data, each public static final
 * with no behaviour attached. Because every value is a compile-time constant, Java copies it into
 * the classes that use it, so changing a value takes effect only once those classes are recompiled
 * too. Constant names and values do not always match; IS_FIRST_BIND, for example, holds
 * "isFirstInstall", so search by the value when tracing where data is read or written.
 */
package com.solrito.common.utils.bean;

/**
 * 常量
 */
public class SPConstants {
    /**
     * 登录状态
     */
    public static final String IS_LOGIN = "isLogin";
    /**
     * 注册时间
     */
    public static final String REGISTER_DATE = "registerDate";
    /**
     * 是否同意条款
     */
    public static final String IS_TERM = "isTerm";
    /**
     * 是否同意声明
     */
    public static final String IS_STATEMENT = "isStatement";
    /**
     * 会员有效时间
     */
    public static final String VIP_DATE = "vipDate";
    /**
     * 是否第一次启进入app
     */
    public static final String IS_FIRST_LOGIN = "isFirstLogin";
    /**
     * 是否第一次绑定信息
     */
    public static final String IS_FIRST_BIND = "isFirstInstall";
    /**
     * 是否是其他设备登录
     */
    public static final String IS_OTHER_LOGIN = "isOtherLogin";
    /**
     * 车辆信息字符串
     */
    public static final String CDB_DATA = "cdbData";//CDB_DATA
    /**
     * The value spells file with a lowercase f, unlike the camel case of the other values; keys
     * match by exact text, so the spelling must stay as written for existing users of it.
     */
    public static final String CDB_DATA_FILE_INFO = "cdbDatafileInfo";//cdbDatafileInfo
    /**
     * 登录电话
     */
    public static final String LOGIN_PHONE = "loginPhone";
    /**
     * 车型服务器版本
     */
    public static final String CDB_VER = "cdbVer";
    /**
     * 软件服务器版本
     */
    public static final String SERVER_VER = "serverVer";
    /**
     * 工控机本地车型信息 软件版本
     */
    public static final String LOCAL_APP_VER = "localAppVer";
    /**
     * 注销次数
     */
    public static final String LOGOFF_COUNT = "logoffCount";
    /**
     * 服务器日期
     */
    public static final String SERVER_DATE = "serverDate";
    /**
     * 系统语言模式
     */
    public static final String LANGUAGE_TYPE = "languageType";

    /**
     * 配置文件
     */
    public static final String CONFIG_DATA = "configData";
    /**
     * 配置模式
     */
    public static final String CONFIG_MODE = "configMode";

    /**
     * 单次注册车型切换次数
     */
    public static final String UNIT_SWITCH = "unitSwitch";

    /**
     * 自动更新APP
     */
    public static final String WITH_UPDATE_APP = "withUpdateApp";
    /**
     * 远程连接状态 对应的UI
     */
    public static final String REMOTE_STATE = "remoteState";
    /**
     * 远程连接KEY
     */
    public static final String REMOTE_KEY = "remoteKey";

    /**
     * 硬件版本号
     */
    public static final String HARDWARE_VER = "hardwareVer";
    /**
     * 硬件序列号
     */
    public static final String SERIAL_NUM = "serialNum";

    /**
     * 本地保存的UserInfo信息
     */
    public static final String USER_INFO_OFFLINE = "userInfoOffline";

    /**
     * 系统头像图像base64
     */
    public static final String HEAD_IMG = "headImgBase64";

    public static final String CDB_DATA_MENU = "cdbDataMenu";       //菜单树

    public static final String PAGE_SAVE_URL = "saveUrl";           //页面保存URL

    public static final String TASK_ID = "taskId";                  //存储TaskId

    /**
     * These two keys differ only by the TypeName part of their values; keep those values distinct
     * so the two entries never share one key.
     */
    public static final String CDB_DATA_DIAGNOSIS_NAME = "cdbDataDiagnosisName";   //车型诊断单元名称
    public static final String CDB_DATA_DIAGNOSIS_TYPE_NAME = "cdbDataDiagnosisTypeName";   //车型诊断单元类型名称

}

package com.solrito.blesdk.bean;

/**
 * Interface fields are implicitly public static final. All groups share one int space, and the
 * 100014 to 100020 codes are spread across groups, so check every group before adding a code.
 * BleErrCloseFail is 1001, outside the 10000 range.
 */
public interface BleErrorCode {

    /** SDK错误码   */

    //发送接收重发
    int SEND_RECEIVE_AGAIN = 100014;
    //获取VCI或者配置信息超时
    int BleWriteTimeOut = 100015;

    //SDK错误码：没有错误
    int BleErrorCodeNone     = 0;
    //SDK错误码：正确
    int BleErrorCodeNormal   = 1;
    //SDK错误码：参数错误
    int BleErrorCodeParam    = 2;
    //SDK错误码：数据解析错误
    int BleErrorCodeParse    = 3;
    //SDK错误码：超时
    int BleErrorCodeTimeout  = 4;

    //SDK错误码：wifi socket服务未打开
    int BleErrorCodeWifiServer = 2001;
    //SDK错误码：wifi未打开
    int BleErrorCodeWifiNoOpen = 2002;

    /** BLE错误码   */

    //没有初始化蓝牙模块
    int BleErrNotInit = 10000;
    //蓝牙适配器不可用
    int BleErrNotAvailable = 10001;
    //没有找到指定设备
    int BleErrNoDevice = 10002;
    //连接失败
    int BleErrConnectFail = 10003;
    //没有找到指定 service
    int BleErrNoService = 10004;
    //蓝牙设备没有找到指定特征值
    int BleErrNotCharacter = 10005;
    //当前蓝牙设备没有处于连接状态
    int BleErrNotConnect = 10006;
    // 该操作不支持该特征值的读写
    int BleErrPropertyNotSupport = 10007;
    //系统错误
    int BleErrSysErr = 10008;
    //移动版本不支持ble
    int BleErrNotSupport = 10009;
    /**
     * No codes 10010 or 10011 are defined here.
     */
    int BleErrTimeOut = 10012;
    int BleErrInvalidData = 10013;

    //监理关闭错误
    int BleErrCloseFail = 1001;


    /** VCI错误码   */

    //发送前置命令重发
    int SEND_PRE_COMMAND_AGAIN = 100016;

    /** DetectUI错误码*/
    //诊断执行失败
    int SEND_FAIL = 100019;
    //延时再次发送
    int SEND_COMMAND_AGAIN_BY_DELAY = 100017;
    //ECU锁
    int SEND_COMMAND_ECU_LOCK_TIP = 100018;
    //VCI内部错误
    int SEND_COMMAND_VCI_LOCK_TIP = 100020;


}

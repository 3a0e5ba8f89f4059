/*
 * Request prefixes for the socket protocol. Each command is '@' followed by three two-digit
 * fields, each closed by a backtick, such as "@01`02`14`" for login. The middle field groups the
 * commands: 02 account, user and VCI, 03 heartbeat, BLE and log uploads, 05 SK, 07 MCU, CFG and
 * task-by-serial, 08 CDB tasks, 09 remote sessions, 10 MD5 report and 12 menus. The last field
 * picks the action. The command digits, without '@' and backticks, form the result groups in
 * ServerResultConstants, so LOGIN gives "010214".
 */
package com.solrito.serverservice.constants;

public class SocketConstants {

    /**
     * Field separator within a packet, distinct from the backtick that closes each command field.
     */
    public static final String PACKET_SEPARATOR = "|";
    /**
     * Single-character packet terminator, distinct from the '@', backtick and "|" characters used
     * elsewhere in these constants.
     */
    public static final String PACKET_END = "$";

    //注册 @01`02`13`
    public static final String REGISTER = "@01`02`13`";
    //获取验证码 @01`02`11`
    public static final String SEND_CODE = "@01`02`11`";
    //验证验证码 @01`02`12`
    public static final String VERIFY_CODE = "@01`02`12`";
    //登录 @01`02`14`
    public static final String LOGIN = "@01`02`14`";
    //登出 @01`02`15`
    public static final String LOGOUT = "@01`02`15`";
    //注销 @01`02`16`
    public static final String LOGOFF = "@01`02`16`";
    //查询用户信息 @01`02`21`
    public static final String QUERY_USER_INFO = "@01`02`21`";

    //绑定 @01`02`41`
    public static final String BIND_VCI = "@01`02`41`";

    //解绑 @01`02`44`
    public static final String UNBIND_VCI = "@01`02`44`";

    //VCI校验 @01`02`22`
    public static final String CHECK_VCI = "@01`02`22`";

    //状态上报 @01`02`01`
    public static final String STATEMENT_UNIQUE_ID = "@01`02`01`";

    //心跳 @01`03`11`
    public static final String HEART_BEAT = "@01`03`11`";

    //获取用户头像
    public static final String GET_HEAD_IMG = "@01`02`25`";

    //获取MCU最新升级包 @01`07`01`
    public static final String GET_MCU_ZIP = "@01`07`01`";
    /**
     * A string of 20 hex digits, read in pairs as 10 bytes, kept next to GET_MCU_ZIP; its form
     * differs from the backtick text of the command constants.
     */
    public static final String GET_MCU_ZIP_ASCII = "400160076001604F4B7C";
    //MCU最新升级包的版本 @01`07`22`
    public static final String GET_MCU_VER = "@01`07`22`";
    //MCU最新升级包的校验和 @01`07`21`
    public static final String GET_MCU_VER_NUM = "@01`07`21`";
    //获取CFG文件 @01`07`02`
    public static final String GET_CFG_ZIP = "@01`07`02`";
    /**
     * Hex-digit counterpart kept next to GET_CFG_ZIP, the same length and form as
     * GET_MCU_ZIP_ASCII.
     */
    public static final String GET_CFG_ZIP_ASCII = "400160076002604F4B7C";
    //CFG文件版本 @01`07`42`
    public static final String GET_CFG_VER = "@01`07`42`";
    //CFG文件校验和 @01`07`41`
    public static final String GET_CFG_VER_NUM = "@01`07`41`";

    //获取SK @01`05`01`
    public static final String GET_SK = "@01`05`01`";

    //写蓝牙 @01`03`61`
    public static final String CMD_WRITE_BLE_LOG = "@01`03`61`";
    //读蓝牙
    public static final String CMD_RECV_BLE_LOG = "@01`03`62`";
    //下位机日志上传 @01`03`63`
    public static final String MCU_LOG = "@01`03`63`";
    //CFG日志上传 @01`03`64`
    public static final String CFG_LOG = "@01`03`64`";
    //CDB日志上传 @01`03`65`
    public static final String CDB_LOG = "@01`03`65`";
    //地图点上传 @01`03`67`
    public static final String LOCATION_LOG = "@01`03`67`";

    //长连接创建 @01`09`01`
    public static final String REMOTE_CREATE_KEY = "@01`09`01`";
    //长连接验证 @01`09`11`
    public static final String REMOTE_CHECK_KEY = "@01`09`11`";
    //通知关闭远程 @01`09`12`
    public static final String CLOSE_REMOTE = "@01`09`12`";
    //远程数据 @01`09`41`
    public static final String REMOTE_DATA = "@01`09`41`";
    //清除远程资源 @01`09`02`
    public static final String CLEAR_REMOTE = "@01`09`02`";
    //远程信息上报 @01`09`71`
    public static final String REMOTE_INFO = "@01`09`71`";

    //根据序列号获取任务
    public static final String GET_TASK_BY_SERIAL = "@01`07`52`";
    //设置任务ID
    public static final String SET_TASK_ID = "@01`08`02`";
    //获取CDB升级包
    public static final String GET_TASK_ZIP = "@01`08`01`";
    /**
     * Hex-digit counterpart kept next to GET_TASK_ZIP, the same length and form as the MCU and CFG
     * versions above.
     */
    public static final String GET_TASK_ZIP_ASCII = "400160086001604F4B7C";
    //获取CDB最新版本
    public static final String GET_TASK_VER = "@01`08`22`";
    //获取CDB最新版本校验和
    public static final String GET_TASK_VER_NUM = "@01`08`21`";
    //获取id对应的名字
    public static final String GET_TASK_NAME = "@01`08`41`";
    //获取种类名字
    public static final String GET_TASK_TYPE_NAME = "@01`08`42`";
    //菜单日志上传
    public static final String MENU_LOG = "@01`03`66`";
    //CDB包本地MD5上报
    public static final String LOG_MD5 = "@01`10`99`";

    //获取菜单列表
    public static final String GET_MENU_LIST = "@01`12`15`";
    //获取菜单数量
    public static final String GET_MENU_NUM = "@01`12`14`";
    //获取菜单内容
    public static final String GET_MENU_CONTENT = "@01`12`13`";

}

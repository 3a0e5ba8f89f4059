/*
 * String result codes that pair with the request commands in SocketConstants. The digits of a
 * command such as "@01`02`14`", without the '@' and backticks, give the six-character group
 * "010214". An eight-character code adds a two-digit status, as in LOGIN_SUCCESS "01021400". Most
 * *_ERR values are the bare six-character group, while SPECIAL_ERR values and SET_TASK_ID_NUM_ERR
 * add a status.
 */
package com.solrito.serverservice.constants;

public class ServerResultConstants {

    /**
     * Two success statuses for the status report, 00 and 01, told apart by the suffixes
     * NO_REGISTER and NORMAL.
     */
    public static final String STATEMENT_SUCCESS_NO_REGISTER = "01020100";
    public static final String STATEMENT_SUCCESS_NORMAL = "01020101";
    /**
     * "010201" is the first six characters of both status-report success codes, so a prefix match
     * on it alone cannot tell success from failure.
     */
    public static final String STATEMENT_ERR = "010201";
    public static final String STATEMENT_SPECIAL_ERR = "01020198";
    public static final String SEND_CODE_SUCCESS = "01021100";
    public static final String SEND_CODE_ERR = "010211";
    public static final String SEND_CODE_SPECIAL_ERR = "01021114";
    public static final String VERIFY_CODE_SUCCESS = "01021200";
    public static final String VERIFY_CODE_ERR = "010212";
    public static final String VERIFY_CODE_SPECIAL_ERR = "01021219";
    public static final String REGISTER_SUCCESS = "01021300";
    public static final String REGISTER_ERR = "010213";
    public static final String LOGIN_SUCCESS = "01021400";
    //重复登录
    public static final String LOGIN_RE_ERROR = "01021401";
    public static final String LOGIN_ERR = "010214";
    public static final String LOGOUT_SUCCESS = "01021500";
    public static final String LOGOUT_ERR = "010215";
    public static final String LOGOFF_SUCCESS = "01021600";
    public static final String LOGOFF_ERR = "010216";
    public static final String QUERY_USER_SUCCESS = "01022100";
    /**
     * Its group is "010222", the one the QUERY_USER_BY_SERIAL_* codes use, with status 01.
     */
    public static final String QUERY_USER_NULL_SUCCESS = "01022201";
    public static final String QUERY_USER_ERR = "010221";
    public static final String QUERY_USER_SPECIAL_ERR = "01022113";
    public static final String QUERY_USER_BY_SERIAL_SUCCESS = "01022200";
    public static final String QUERY_USER_BY_SERIAL_ERR = "010222";
    public static final String QUERY_USER_BY_SERIAL_SPECIAL_ERR = "01022213";
    public static final String HEAD_IMG_ERR = "010225";
    public static final String BIND_VCI_SUCCESS = "01024100";
    public static final String BIND_VCI_ERR = "010241";
    public static final String BIND_VCI_SPECIAL_ERR = "01024116";
    public static final String UNBIND_VCI_SUCCESS = "01024400";
    public static final String UNBIND_VCI_ERR = "010244";
    public static final String GET_SK_SUCCESS = "01050100";
    /**
     * Three success statuses, 01 to 03, for setting a task ID; SET_TASK_ID_NUM_ERR uses status 16
     * in the same group.
     */
    public static final String SET_TASK_ID_SUCCESS = "01080201";
    public static final String SET_TASK_ID_SUCCESS2 = "01080202";
    public static final String SET_TASK_ID_SUCCESS3 = "01080203";
    public static final String SET_TASK_ID_ERR = "010802";
    public static final String SET_TASK_ID_NUM_ERR = "01080216";
    public static final String GET_VER_SUCCESS = "01082200";
    public static final String GET_VER_NUM_SUCCESS = "01082100";
    public static final String GET_VER_NUM_ERR = "010821";
    public static final String GET_VER_ERR = "010822";
    public static final String GET_NAME_SUCCESS = "01084100";
    public static final String GET_NAME_TYPE_SUCCESS = "01084200";
    public static final String GET_TASK_BY_SERIAL_SUCCESS = "01075200";
    public static final String GET_CFG_VER_SUCCESS = "01074200";
    public static final String GET_CFG_VER_NUM_SUCCESS = "01074100";
    public static final String GET_CFG_VER_NUM_ERR = "010741";
    public static final String GET_CFG_VER_ERR = "010742";
    /**
     * Same name as SocketConstants.REMOTE_DATA, whose command digits give this same group; when
     * both classes are statically imported the name has to be written qualified.
     */
    public static final String REMOTE_DATA = "010941";
    public static final String DOWNLOAD_CDB_ERR = "010801";
    public static final String GET_MCU_VER_SUCCESS = "01072200";
    public static final String GET_MCU_VER_NUM_SUCCESS = "01072100";
    public static final String GET_MCU_VER_NUM_ERR = "010721";
    public static final String GET_MCU_VER_ERR = "010722";
}

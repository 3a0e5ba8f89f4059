/*
 * Turns server result codes into user-facing message text. Each constant pairs an eight-digit code
 * with a string that is read from the app's resources when the enum class first loads.
 * parseMsgById drops the last two digits of a code to find its group, then passes the full code to
 * that group's helper. The helper checks its own constants one by one and returns the matching
 * message. Null or empty input gives an empty string. Any code that no branch recognises gives the
 * generic request-failure text. The application context must be reachable through Service before
 * this enum is first touched, because every constant reads a resource string while it is being
 * built.
 */
package com.jalrario.cdi.home.bean;

import android.text.TextUtils;

import com.solrito.common.utils.Service;
import com.jalrario.cdi.R;

/**
 * Each constant carries a code and a message; the static helpers below read both fields directly.
 * The first six digits of a code pick the helper in parseMsgById, and the last two pick the
 * constant inside it. A code is only ever returned if both its group prefix and its exact value
 * are checked somewhere in the lookup methods.
 */
public enum ServerResultInfo {
    /**
     * Every message argument is evaluated once, when the enum class initialises, and stored in
     * msg. A later change to the app's resources or configuration is therefore not reflected in
     * these texts until the process restarts. All codes in this run begin with 010201, which
     * parseMsgById sends to getStatementMsgById.
     */
    statementTempLock("01020102", Service.getApplicationContext().getString(R.string.server_state_locked_tip)),
    /**
     * This constant shares its resource string with statementTempLock. Only the code tells the two
     * apart, so any logic that must distinguish them has to compare ids, not messages.
     */
    statementLocked("01020103", Service.getApplicationContext().getString(R.string.server_state_locked_tip)),
    statementUUIDStateErr("01020123", Service.getApplicationContext().getString(R.string.server_state_uuid_state_tip)),
    statementDataErr("01020111", Service.getApplicationContext().getString(R.string.server_state_data_err_tip)),
    statementUUIDLenErr("01020112", Service.getApplicationContext().getString(R.string.server_uuid_length_err)),
    statementUUIDIllegal("01020113", Service.getApplicationContext().getString(R.string.server_uuid_illegal_tip)),
    statementHPErr("01020114", Service.getApplicationContext().getString(R.string.server_hp_err)),
    statementSPErr("01020115", Service.getApplicationContext().getString(R.string.server_sp_err)),
    statementSPLenErr("01020116", Service.getApplicationContext().getString(R.string.server_sp_len_out_tip)),
    statementSPVerLenErr("01020117", Service.getApplicationContext().getString(R.string.server_sp_ver_len_err)),
    statementSPVerErr("01020118", Service.getApplicationContext().getString(R.string.server_sp_ver_style_err)),
    statementUUIDDatabaseErr("01020119", Service.getApplicationContext().getString(R.string.server_query_uuid_database_err)),
    statementUUIDErr("01020120", Service.getApplicationContext().getString(R.string.server_query_uuid_result_err)),
    statementUUIDRecordErr("01020121", Service.getApplicationContext().getString(R.string.server_query_uuid_record_err)),
    statementUUID1Err("01020122", Service.getApplicationContext().getString(R.string.server_query_uuid_record1_err)),
    statementUUID2Err("01020124", Service.getApplicationContext().getString(R.string.server_query_uuid_record2_err)),
    statementDeviceLocked("01020125", Service.getApplicationContext().getString(R.string.server_device_locked_tip)),
    /**
     * This constant reuses the same resource as bindNoTradeInErr, so one text can come from two
     * different groups.
     */
    statementDeviceIsOld("01020126", Service.getApplicationContext().getString(R.string.server_no_trade_in_server_err)),
    /**
     * The code ends in 99, not in the 1xx range of its neighbours, but its prefix is still 010201,
     * so the statement helper handles it like the rest.
     */
    statementVerLErr("01020199", Service.getApplicationContext().getString(R.string.server_query_ver_l_err)),
    /**
     * Login codes all begin with 010214 and are resolved by getLoginMsgById. For example,
     * "01021415" gives category "010214" and then matches loginPhoneUnregister.
     */
    loginReErr("01021411", Service.getApplicationContext().getString(R.string.server_re_login_err)),
    loginPhoneErr("01021412", Service.getApplicationContext().getString(R.string.server_phone_len_err)),
    loginPhoneFErr("01021413", Service.getApplicationContext().getString(R.string.server_phone_first_err)),
    loginPhoneIllegal("01021414", Service.getApplicationContext().getString(R.string.server_phone_illegal_err)),
    loginPhoneUnregister("01021415", Service.getApplicationContext().getString(R.string.server_no_register_err)),
    loginDatabaseErr("01021416", Service.getApplicationContext().getString(R.string.server_query_database_err)),
    loginTempLock("01021417", Service.getApplicationContext().getString(R.string.server_temp_lock_tip)),
    loginLocked("01021418", Service.getApplicationContext().getString(R.string.server_locked_tip)),
    loginStateErr("01021419", Service.getApplicationContext().getString(R.string.server_account_state_err)),
    loginQueryErr("01021420", Service.getApplicationContext().getString(R.string.server_query_user_err)),
    loginGSerialErr("01021421", Service.getApplicationContext().getString(R.string.server_query_g_serial_err)),
    loginGStyleErr("01021422", Service.getApplicationContext().getString(R.string.server_g_result_err)),
    loginEndTimeOut("01021423", Service.getApplicationContext().getString(R.string.server_end_time_out_tip)),
    loginAccountTypeErr("01021424", Service.getApplicationContext().getString(R.string.server_account_type_err)),
    loginGDataStyleErr("01021425", Service.getApplicationContext().getString(R.string.server_g_data_err)),
    loginQueryFail("01021426", Service.getApplicationContext().getString(R.string.server_g_query_err)),
    /**
     * The query group spans two prefixes. The codes 01022111 to 01022118 belong to category
     * 010221, and 01022211 to 01022218 belong to category 010222. Both categories reach
     * getQueryMsgById, which compares the full code, so the two sets stay distinct even where
     * their texts are identical.
     */
    queryErr("01022111", Service.getApplicationContext().getString(R.string.server_query_empty_tip)),
    queryUSerialErr("01022112", Service.getApplicationContext().getString(R.string.server_query_err)),
    queryUGTimeOutErr("01022114", Service.getApplicationContext().getString(R.string.server_lease_timeout_err)),
    queryUDataErr("01022115", Service.getApplicationContext().getString(R.string.server_query_data_err)),
    queryUWriteErr("01022116", Service.getApplicationContext().getString(R.string.server_write_data_err)),
    queryUDeleteErr("01022117", Service.getApplicationContext().getString(R.string.server_delete_data_err)),
    queryUReWriteErr("01022118", Service.getApplicationContext().getString(R.string.server_re_write_err)),
    /**
     * These codes begin with 010222. Several of them mirror the 010221 codes above with the same
     * final digits and the same resource string.
     */
    querySerialLenErr("01022211", Service.getApplicationContext().getString(R.string.server_serial_len_err)),
    querySerialErr("01022212", Service.getApplicationContext().getString(R.string.server_query_err)),
    queryGTimeOutErr("01022214", Service.getApplicationContext().getString(R.string.server_lease_timeout_err)),
    queryDataErr("01022215", Service.getApplicationContext().getString(R.string.server_query_data_err)),
    queryWriteErr("01022216", Service.getApplicationContext().getString(R.string.server_write_data_err)),
    queryDeleteErr("01022217", Service.getApplicationContext().getString(R.string.server_delete_data_err)),
    queryReWriteErr("01022218", Service.getApplicationContext().getString(R.string.server_re_write_err)),
    /**
     * Binding codes begin with 010241 and are resolved by getBindVCIMsgById.
     */
    bindSerialNoLogin("01024111", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    bindSerialLenErr("01024112", Service.getApplicationContext().getString(R.string.server_serial_len_err)),
    bindSerialFail("01024113", Service.getApplicationContext().getString(R.string.server_bind_err)),
    bindSerialTypeErr("01024114", Service.getApplicationContext().getString(R.string.server_serial_type_err)),
    bindSerialErr("01024115", Service.getApplicationContext().getString(R.string.server_query_err)),
    /**
     * bindRefundErr and bindNoPayErr use different codes but the same resource, so the user sees
     * the same text for either one.
     */
    bindRefundErr("01024121", Service.getApplicationContext().getString(R.string.server_change_g_server_err)),
    bindNoPayErr("01024122", Service.getApplicationContext().getString(R.string.server_change_g_server_err)),
    bindNoTradeInErr("01024131", Service.getApplicationContext().getString(R.string.server_no_trade_in_server_err)),
    bindDeviceLockedErr("01024132", Service.getApplicationContext().getString(R.string.server_device_locked_tip)),
    /**
     * Unbinding codes begin with 010244; getUnbindVCIMsgById knows only these two.
     */
    unbindSerialNoLogin("01024411", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    unbindSerialFail("01024412", Service.getApplicationContext().getString(R.string.server_unbind_err)),
    /**
     * Registration codes begin with 010213 and are resolved by getRegisterMsgById. Several reuse
     * the phone-check texts of the login and verify groups.
     */
    registerDataErr("01021311", Service.getApplicationContext().getString(R.string.server_data_param_no_2_err)),
    registerPhoneLenErr("01021312", Service.getApplicationContext().getString(R.string.server_phone_len_err)),
    registerPhoneFErr("01021313", Service.getApplicationContext().getString(R.string.server_phone_first_err)),
    registerIllegal("01021314", Service.getApplicationContext().getString(R.string.server_phone_illegal_err)),
    registerTypeLenErr("01021315", Service.getApplicationContext().getString(R.string.server_user_type_err)),
    registerTypeIllegal("01021316", Service.getApplicationContext().getString(R.string.server_user_type_illegal)),
    registerTypeErr("01021317", Service.getApplicationContext().getString(R.string.server_user_type_out_err)),
    registerFail("01021318", Service.getApplicationContext().getString(R.string.server_register_fail)),
    registerQueryErr("01021319", Service.getApplicationContext().getString(R.string.server_query_database_err)),
    registerQueryResErr("01021320", Service.getApplicationContext().getString(R.string.server_query_database__result_err)),
    registerQueryRecordErr("01021321", Service.getApplicationContext().getString(R.string.server_query_database_record_err)),
    registerQueryCodeErr("01021322", Service.getApplicationContext().getString(R.string.server_query_database_code_err)),
    registerExist("01021323", Service.getApplicationContext().getString(R.string.server_account_exist_tip)),
    registerTempLock("01021324", Service.getApplicationContext().getString(R.string.server_account_temp_lock_tip)),
    registerLocked("01021325", Service.getApplicationContext().getString(R.string.server_account_locked_tip)),
    registerTypeEx("01021326", Service.getApplicationContext().getString(R.string.server_account_type_no_register)),
    registerTypeFail("01021327", Service.getApplicationContext().getString(R.string.server_account_type_out_no_register)),

    /**
     * Head-image codes begin with 010225. Separately, parseMsgById maps the whole 011099 category
     * to this same resource string without using any constant.
     */
    headImgNoExistErr("01022511", Service.getApplicationContext().getString(R.string.server_img_file_without_exist)),
    headImgParamErr("01022512", Service.getApplicationContext().getString(R.string.param_data_err_tip)),

    /**
     * Logoff codes begin with 010216 and are resolved by getLogoffMsgById.
     */
    logoffNoLogin("01021611", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    logoffVerifyErr("01021612", Service.getApplicationContext().getString(R.string.server_sms_verify_err)),
    logoffUnregister("01021613", Service.getApplicationContext().getString(R.string.server_no_register_err)),
    logoffDatabaseErr("01021614", Service.getApplicationContext().getString(R.string.server_database_err)),
    logoffFail("01021615", Service.getApplicationContext().getString(R.string.server_logoff_fail)),
    logoffTempLock("01021616", Service.getApplicationContext().getString(R.string.server_temp_lock_tip)),
    logoffLocked("01021617", Service.getApplicationContext().getString(R.string.server_locked_tip)),
    logoffEx("01021618", Service.getApplicationContext().getString(R.string.server_ex_err)),

    /**
     * Logout codes begin with 010215 and are resolved by getLogoutMsgById.
     */
    logoutNoLogin("01021511", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    logoutVerifyErr("01021512", Service.getApplicationContext().getString(R.string.server_lamble_logout_err)),

    /**
     * These sendCode constants begin with 010211, the category that parseMsgById hands to
     * getCodeMsgById.
     */
    sendCodePhoneLenErr("01021111", Service.getApplicationContext().getString(R.string.server_phone_len_err)),
    sendCodePhoneFErr("01021112", Service.getApplicationContext().getString(R.string.server_phone_first_err)),
    sendCodePhoneIllegal("01021113", Service.getApplicationContext().getString(R.string.server_phone_illegal_err)),

    /**
     * Verify codes begin with 010212 and are resolved by getVerifyMsgById.
     */
    verifyCodeDataErr("01021211", Service.getApplicationContext().getString(R.string.server_data_param_no_2_err)),
    verifyCodePhoneLenErr("01021212", Service.getApplicationContext().getString(R.string.server_phone_len_err)),
    verifyCodePhoneFErr("01021213", Service.getApplicationContext().getString(R.string.server_phone_first_err)),
    verifyCodePhoneIllegal("01021214", Service.getApplicationContext().getString(R.string.server_phone_illegal_err)),
    verifyCodeLenErr("01021215", Service.getApplicationContext().getString(R.string.server_verify_code_len_err)),
    verifyCodeIllegal("01021216", Service.getApplicationContext().getString(R.string.server_verify_illegal)),
    verifyCodeSendFail("01021217", Service.getApplicationContext().getString(R.string.server_sms_send_verfiy_code_fail)),
    verifyCodeTimeoutErr("01021218", Service.getApplicationContext().getString(R.string.server_verify_code_timeout_err)),
    /**
     * These codes end in 41 to 43 rather than 1x, but they share prefix 010212, so the same verify
     * helper resolves them.
     */
    verifyCodeEmailErr("01021241", Service.getApplicationContext().getString(R.string.server_verify_code_email_err)),
    verifyCodeEmailCodeErr("01021242", Service.getApplicationContext().getString(R.string.server_verify_code_email_coe_err)),
    verifyCodeEmailTimeoutErr("01021243", Service.getApplicationContext().getString(R.string.server_verify_code_email_timeout_err)),

    /**
     * Download codes begin with 010801 and are resolved by getDownloadCDBMsgById.
     */
    downloadCDBNoLogin("01080111", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    downloadCDBParamErr("01080112", Service.getApplicationContext().getString(R.string.server_data_param_no_2_err)),
    downloadCDBIdErr("01080113", Service.getApplicationContext().getString(R.string.server_taskid_len_err)),
    downloadCDBVerErr("01080114", Service.getApplicationContext().getString(R.string.server_ver_type_err)),
    downloadCDBAbsent("01080115", Service.getApplicationContext().getString(R.string.server_taskid_cdb_file_no_exist)),
    downloadCDBFail("01080116", Service.getApplicationContext().getString(R.string.server_get_user_info_fail)),
    downloadCDBNumFail("01080117", Service.getApplicationContext().getString(R.string.server_query_num_fail)),
    downloadCDBNoCompare("01080118", Service.getApplicationContext().getString(R.string.no_change_task_id_tip)),
    downloadCDBNoCompare2("01080119", Service.getApplicationContext().getString(R.string.vehicle_not_compare_tip)),

    /**
     * Task-id codes begin with 010802 and are resolved by getSetTaskIdMsgById. Any other code
     * under that prefix falls back to the generic text.
     */
    setTaskIDNoLogin("01080211", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    setTaskIDQueryUserErr("01080212", Service.getApplicationContext().getString(R.string.server_query_user_err)),
    setTaskIDNoBind("01080213", Service.getApplicationContext().getString(R.string.server_no_bind_serial_tip)),
    setTaskIDQueryNumErr("01080214", Service.getApplicationContext().getString(R.string.server_query_num_fail)),
    setTaskIDWriteNumErr("01080215", Service.getApplicationContext().getString(R.string.server_write_num_fail)),
    setTaskIDModifyNumErr("01080217", Service.getApplicationContext().getString(R.string.server_modify_num_fail)),

    /**
     * Version codes use two prefixes, 010821 and 010822. parseMsgById sends both to getVerMsgById.
     */
    getVerNumNoLogin("01082111", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    getVerNumParamErr("01082112", Service.getApplicationContext().getString(R.string.server_taskid_len_err)),

    getVerNoLogin("01082211", Service.getApplicationContext().getString(R.string.server_no_login_tip)),
    getVerDataErr("01082212", Service.getApplicationContext().getString(R.string.server_param_no_3_err)),
    getVerP1Err("01082213", Service.getApplicationContext().getString(R.string.server_param_1_taskid_len_err)),
    getVerP2Err("01082214", Service.getApplicationContext().getString(R.string.server_param_2_no_num_err)),
    getVerP3Err("01082215", Service.getApplicationContext().getString(R.string.server_param_3_no_num_err)),
    getVerParamErr("01082216", Service.getApplicationContext().getString(R.string.server_param_out_err)),

    /**
     * Firmware codes use four prefixes, 010721, 010722, 010741 and 010742, with one constant each.
     * All four prefixes route to getFirmwareVerMsgById.
     */
    getMCUVerNumNoLogin("01072111", Service.getApplicationContext().getString(R.string.server_no_login_tip)),


    getMCUVerNoLogin("01072211", Service.getApplicationContext().getString(R.string.server_no_login_tip)),


    getCFGVerNumNoLogin("01074111", Service.getApplicationContext().getString(R.string.server_no_login_tip)),

    getCFGVerNoLogin("01074211", Service.getApplicationContext().getString(R.string.server_no_login_tip)),

    /**
     * Remote-data codes begin with 010941 and are resolved by getRemoteDataMsgById.
     */
    remoteDataLenErr("01094111", Service.getApplicationContext().getString(R.string.server_data_param_len_err)),
    remoteDataSingleErr("01094112", Service.getApplicationContext().getString(R.string.server_single_err)),
    remoteDataHexErr("01094113", Service.getApplicationContext().getString(R.string.server_hex_err)),
    remoteDataNoCompare("01094114", Service.getApplicationContext().getString(R.string.server_no_compare)),
    /**
     * Adding a constant here is not enough for it to be returned. Its code also needs a branch in
     * the matching helper, and a new prefix also needs a branch in parseMsgById; otherwise the
     * generic failure text comes back instead.
     */
    ;
    /**
     * Holds the eight-digit code exactly as the server sends it. The constructor is the only place
     * that assigns it. The helpers compare it with equalsIgnoreCase, which for all-digit codes
     * acts the same as plain equality.
     */
    private String id;
    /**
     * Holds the resource text resolved when the enum loaded; getMsg returns this value unchanged
     * on every call.
     */
    private String msg;

    /**
     * Enum constructors run once per constant during class initialisation, in declaration order.
     * That is when each getString call in the constant list is evaluated.
     */
    ServerResultInfo(String id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    /**
     * Returns the text captured at class load rather than reading the resource again.
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Resolves a code in two steps. The code's prefix, meaning everything but its last two
     * characters, selects a group, and the group helper then matches the full code against its
     * constants. Null or empty input returns an empty string, so callers can tell "no code" apart
     * from "unknown code". Any non-empty code that no branch recognises returns the generic
     * request-failure text. For example, "01020103" gives category "010201", so
     * getStatementMsgById returns statementLocked's message.
     */
    public static String parseMsgById(String id) {
        // This stays empty only when the id is null or has no characters, because
        // TextUtils.isEmpty treats both as empty.
        String msg = "";
        if (!TextUtils.isEmpty(id)) {
            // The generic failure text is set before any parsing. Codes of one or two characters,
            // unknown prefixes, and unknown final digits all end up with it.
            msg = Service.getApplicationContext().getString(R.string.request_server_fail);
            int length = id.length();
            // A two-character id would leave an empty category that matches nothing, so the check
            // requires at least three characters. A code such as "12" therefore keeps the generic
            // text without any substring call.
            if (length > 2) {
                // the category is the id without its last two digits
                String category = id.substring(0, length - 2);
                // The prefix is compared as text, so a shorter code works too; for example,
                // "010201x" gives category "01020" and matches none of the branches.
                if ("010201".equalsIgnoreCase(category)) {//结算中心
                    msg = getStatementMsgById(id);
                } else if ("010211".equalsIgnoreCase(category)) {//动态码
                    msg = getCodeMsgById(id);
                } else if ("010212".equalsIgnoreCase(category)) {//验证码
                    msg = getVerifyMsgById(id);
                } else if ("010214".equalsIgnoreCase(category)) {//登录
                    msg = getLoginMsgById(id);
                } else if ("010216".equalsIgnoreCase(category)) {
                    //注销
                    msg = getLogoffMsgById(id);
                } else if ("010215".equalsIgnoreCase(category)) {
                    //退出logout
                    msg = getLogoutMsgById(id);
                } else if ("010213".equalsIgnoreCase(category)) {
                    //注册
                    msg = getRegisterMsgById(id);
                } else if ("010225".equalsIgnoreCase(category)) {
                    //头像
                    msg = getHeadImgMsgById(id);
                } else if ("010241".equalsIgnoreCase(category)) {
                    //设备绑定bindVCI
                    msg = getBindVCIMsgById(id);
                } else if ("010244".equalsIgnoreCase(category)) {
                    //设备解绑unbindVCI
                    msg = getUnbindVCIMsgById(id);
                } else if ("010801".equalsIgnoreCase(category)) {
                    //下载任务
                    msg = getDownloadCDBMsgById(id);
                } else if ("010802".equalsIgnoreCase(category)) {
                    //设置任务id
                    msg = getSetTaskIdMsgById(id);
                } else if ("010941".equalsIgnoreCase(category)) {
                    //远程数据
                    msg = getRemoteDataMsgById(id);
                } else if ("011099".equalsIgnoreCase(category)) {
                    // Every code under prefix 011099 gets the same missing-image text, whatever
                    // its last two digits are, and no constant is consulted.
                    msg = Service.getApplicationContext().getString(R.string.server_img_file_without_exist);
                } else if ("010221".equalsIgnoreCase(category) || "010222".equalsIgnoreCase(category)) {
                    // Both prefixes go to one helper. Because that helper compares full codes,
                    // "01022112" and "01022212" resolve to separate constants, even though both
                    // share the server_query_err text.
                    msg = getQueryMsgById(id);
                } else if ("010821".equalsIgnoreCase(category) || "010822".equalsIgnoreCase(category)) {
                    //版本
                    msg = getVerMsgById(id);
                } else if ("010721".equalsIgnoreCase(category) || "010722".equalsIgnoreCase(category)
                        || "010741".equalsIgnoreCase(category) || "010742".equalsIgnoreCase(category)) {
                    //固件版本
                    msg = getFirmwareVerMsgById(id);
                }
            }
        }
        // When a prefix matched, msg here is whatever the group helper returned, which may itself
        // be the generic text if the last two digits are unknown.
        return msg;
    }

    /**
     * Compares the full code against each statement constant in turn and returns the first match's
     * message. A null id matches nothing, because equalsIgnoreCase returns false for null, so it
     * gets the generic text. The codes in this helper are all distinct, so the order of the checks
     * does not change the result.
     */
    public static String getStatementMsgById(String id) {
        // This default survives whenever no constant matches, including codes from other groups;
        // for example, "01021411" passed here directly yields the generic text.
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (statementTempLock.id.equalsIgnoreCase(id)) {
            msg = statementTempLock.getMsg();
        } else if (statementLocked.id.equalsIgnoreCase(id)) {
            msg = statementLocked.getMsg();
        } else if (statementUUIDStateErr.id.equalsIgnoreCase(id)) {
            msg = statementUUIDStateErr.getMsg();
        } else if (statementDataErr.id.equalsIgnoreCase(id)) {
            msg = statementDataErr.getMsg();
        } else if (statementUUIDLenErr.id.equalsIgnoreCase(id)) {
            msg = statementUUIDLenErr.getMsg();
        } else if (statementUUIDIllegal.id.equalsIgnoreCase(id)) {
            msg = statementUUIDIllegal.getMsg();
        } else if (statementHPErr.id.equalsIgnoreCase(id)) {
            msg = statementHPErr.getMsg();
        } else if (statementSPErr.id.equalsIgnoreCase(id)) {
            msg = statementSPErr.getMsg();
        } else if (statementSPLenErr.id.equalsIgnoreCase(id)) {
            msg = statementSPLenErr.getMsg();
        } else if (statementSPVerLenErr.id.equalsIgnoreCase(id)) {
            msg = statementSPVerLenErr.getMsg();
        } else if (statementSPVerErr.id.equalsIgnoreCase(id)) {
            msg = statementSPVerErr.getMsg();
        } else if (statementUUIDDatabaseErr.id.equalsIgnoreCase(id)) {
            msg = statementUUIDDatabaseErr.getMsg();
        } else if (statementUUIDErr.id.equalsIgnoreCase(id)) {
            msg = statementUUIDErr.getMsg();
        } else if (statementUUIDRecordErr.id.equalsIgnoreCase(id)) {
            msg = statementUUIDRecordErr.getMsg();
        } else if (statementUUID1Err.id.equalsIgnoreCase(id)) {
            msg = statementUUID1Err.getMsg();
        } else if (statementUUID2Err.id.equalsIgnoreCase(id)) {
            msg = statementUUID2Err.getMsg();
        } else if (statementDeviceLocked.id.equalsIgnoreCase(id)) {
            msg = statementDeviceLocked.getMsg();
        } else if (statementDeviceIsOld.id.equalsIgnoreCase(id)) {
            msg = statementDeviceIsOld.getMsg();
        } else if (statementVerLErr.id.equalsIgnoreCase(id)) {
            msg = statementVerLErr.getMsg();
        }
        // The result is never null, because every path leaves either a constant's stored text or
        // the generic resource string.
        return msg;
    }

    /**
     * Works like the statement helper over the login constants. For example, "01021423" matches
     * loginEndTimeOut. A code that parseMsgById would send elsewhere, passed here directly, gets
     * the generic text.
     */
    public static String getLoginMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (loginReErr.id.equalsIgnoreCase(id)) {
            msg = loginReErr.getMsg();
        } else if (loginPhoneErr.id.equalsIgnoreCase(id)) {
            msg = loginPhoneErr.getMsg();
        } else if (loginPhoneFErr.id.equalsIgnoreCase(id)) {
            msg = loginPhoneFErr.getMsg();
        } else if (loginPhoneIllegal.id.equalsIgnoreCase(id)) {
            msg = loginPhoneIllegal.getMsg();
        } else if (loginPhoneUnregister.id.equalsIgnoreCase(id)) {
            msg = loginPhoneUnregister.getMsg();
        } else if (loginDatabaseErr.id.equalsIgnoreCase(id)) {
            msg = loginDatabaseErr.getMsg();
        } else if (loginTempLock.id.equalsIgnoreCase(id)) {
            msg = loginTempLock.getMsg();
        } else if (loginLocked.id.equalsIgnoreCase(id)) {
            msg = loginLocked.getMsg();
        } else if (loginStateErr.id.equalsIgnoreCase(id)) {
            msg = loginStateErr.getMsg();
        } else if (loginQueryErr.id.equalsIgnoreCase(id)) {
            msg = loginQueryErr.getMsg();
        } else if (loginGSerialErr.id.equalsIgnoreCase(id)) {
            msg = loginGSerialErr.getMsg();
        } else if (loginGStyleErr.id.equalsIgnoreCase(id)) {
            msg = loginGStyleErr.getMsg();
        } else if (loginEndTimeOut.id.equalsIgnoreCase(id)) {
            msg = loginEndTimeOut.getMsg();
        } else if (loginAccountTypeErr.id.equalsIgnoreCase(id)) {
            msg = loginAccountTypeErr.getMsg();
        } else if (loginGDataStyleErr.id.equalsIgnoreCase(id)) {
            msg = loginGDataStyleErr.getMsg();
        } else if (loginQueryFail.id.equalsIgnoreCase(id)) {
            msg = loginQueryFail.getMsg();
        }
        return msg;
    }

    /**
     * Covers constants from both the 010221 and the 010222 prefixes, since parseMsgById routes
     * both here. A match relies on all eight characters, so "01022114" and "01022214" resolve to
     * different constants that carry the same lease-timeout text.
     */
    public static String getQueryMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (queryErr.id.equalsIgnoreCase(id)) {
            msg = queryErr.getMsg();
        } else if (queryUSerialErr.id.equalsIgnoreCase(id)) {
            msg = queryUSerialErr.getMsg();
        } else if (queryUGTimeOutErr.id.equalsIgnoreCase(id)) {
            msg = queryUGTimeOutErr.getMsg();
        } else if (queryUDataErr.id.equalsIgnoreCase(id)) {
            msg = queryUDataErr.getMsg();
        } else if (queryUWriteErr.id.equalsIgnoreCase(id)) {
            msg = queryUWriteErr.getMsg();
        } else if (queryUDeleteErr.id.equalsIgnoreCase(id)) {
            msg = queryUDeleteErr.getMsg();
        } else if (queryUReWriteErr.id.equalsIgnoreCase(id)) {
            msg = queryUReWriteErr.getMsg();
        } else if (querySerialLenErr.id.equalsIgnoreCase(id)) {
            msg = querySerialLenErr.getMsg();
        } else if (querySerialErr.id.equalsIgnoreCase(id)) {
            msg = querySerialErr.getMsg();
        } else if (queryGTimeOutErr.id.equalsIgnoreCase(id)) {
            msg = queryGTimeOutErr.getMsg();
        } else if (queryDataErr.id.equalsIgnoreCase(id)) {
            msg = queryDataErr.getMsg();
        } else if (queryWriteErr.id.equalsIgnoreCase(id)) {
            msg = queryWriteErr.getMsg();
        } else if (queryDeleteErr.id.equalsIgnoreCase(id)) {
            msg = queryDeleteErr.getMsg();
        } else if (queryReWriteErr.id.equalsIgnoreCase(id)) {
            msg = queryReWriteErr.getMsg();
        }
        return msg;
    }

    /**
     * Matches binding codes. The no-pay constant is checked before the refund constant, opposite
     * to their declaration order, but their codes differ, so the order changes nothing.
     */
    public static String getBindVCIMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (bindSerialNoLogin.id.equalsIgnoreCase(id)) {
            msg = bindSerialNoLogin.getMsg();
        } else if (bindSerialLenErr.id.equalsIgnoreCase(id)) {
            msg = bindSerialLenErr.getMsg();
        } else if (bindSerialFail.id.equalsIgnoreCase(id)) {
            msg = bindSerialFail.getMsg();
        } else if (bindSerialTypeErr.id.equalsIgnoreCase(id)) {
            msg = bindSerialTypeErr.getMsg();
        } else if (bindSerialErr.id.equalsIgnoreCase(id)) {
            msg = bindSerialErr.getMsg();
        } else if (bindNoPayErr.id.equalsIgnoreCase(id)) {
            msg = bindNoPayErr.getMsg();
        } else if (bindRefundErr.id.equalsIgnoreCase(id)) {
            msg = bindRefundErr.getMsg();
        } else if (bindNoTradeInErr.id.equalsIgnoreCase(id)) {
            msg = bindNoTradeInErr.getMsg();
        } else if (bindDeviceLockedErr.id.equalsIgnoreCase(id)) {
            msg = bindDeviceLockedErr.getMsg();
        }
        return msg;
    }

    /**
     * Only two codes are recognised here; every other value, including null, returns the generic
     * failure text.
     */
    public static String getUnbindVCIMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (unbindSerialNoLogin.id.equalsIgnoreCase(id)) {
            msg = unbindSerialNoLogin.getMsg();
        } else if (unbindSerialFail.id.equalsIgnoreCase(id)) {
            msg = unbindSerialFail.getMsg();
        }
        return msg;
    }

    /**
     * Matches registration codes 01021311 to 01021327. Because registerQueryErr reuses the login
     * group's database-query text, the same message can appear for login and registration
     * failures.
     */
    public static String getRegisterMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (registerDataErr.id.equalsIgnoreCase(id)) {
            msg = registerDataErr.getMsg();
        } else if (registerPhoneLenErr.id.equalsIgnoreCase(id)) {
            msg = registerPhoneLenErr.getMsg();
        } else if (registerPhoneFErr.id.equalsIgnoreCase(id)) {
            msg = registerPhoneFErr.getMsg();
        } else if (registerIllegal.id.equalsIgnoreCase(id)) {
            msg = registerIllegal.getMsg();
        } else if (registerTypeLenErr.id.equalsIgnoreCase(id)) {
            msg = registerTypeLenErr.getMsg();
        } else if (registerTypeIllegal.id.equalsIgnoreCase(id)) {
            msg = registerTypeIllegal.getMsg();
        } else if (registerTypeErr.id.equalsIgnoreCase(id)) {
            msg = registerTypeErr.getMsg();
        } else if (registerFail.id.equalsIgnoreCase(id)) {
            msg = registerFail.getMsg();
        } else if (registerQueryErr.id.equalsIgnoreCase(id)) {
            msg = registerQueryErr.getMsg();
        } else if (registerQueryResErr.id.equalsIgnoreCase(id)) {
            msg = registerQueryResErr.getMsg();
        } else if (registerQueryRecordErr.id.equalsIgnoreCase(id)) {
            msg = registerQueryRecordErr.getMsg();
        } else if (registerQueryCodeErr.id.equalsIgnoreCase(id)) {
            msg = registerQueryCodeErr.getMsg();
        } else if (registerExist.id.equalsIgnoreCase(id)) {
            msg = registerExist.getMsg();
        } else if (registerTempLock.id.equalsIgnoreCase(id)) {
            msg = registerTempLock.getMsg();
        } else if (registerLocked.id.equalsIgnoreCase(id)) {
            msg = registerLocked.getMsg();
        } else if (registerTypeEx.id.equalsIgnoreCase(id)) {
            msg = registerTypeEx.getMsg();
        } else if (registerTypeFail.id.equalsIgnoreCase(id)) {
            msg = registerTypeFail.getMsg();
        }
        return msg;
    }

    /**
     * Recognises the two head-image codes. The 011099 prefix is handled in parseMsgById without
     * ever reaching this method.
     */
    public static String getHeadImgMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (headImgNoExistErr.id.equalsIgnoreCase(id)) {
            msg = headImgNoExistErr.getMsg();
        } else if (headImgParamErr.id.equalsIgnoreCase(id)) {
            msg = headImgParamErr.getMsg();
        }
        return msg;
    }

    /**
     * Matches the eight logoff codes, 01021611 to 01021618, and falls back to the generic text for
     * anything else.
     */
    public static String getLogoffMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (logoffNoLogin.id.equalsIgnoreCase(id)) {
            msg = logoffNoLogin.getMsg();
        } else if (logoffVerifyErr.id.equalsIgnoreCase(id)) {
            msg = logoffVerifyErr.getMsg();
        } else if (logoffUnregister.id.equalsIgnoreCase(id)) {
            msg = logoffUnregister.getMsg();
        } else if (logoffDatabaseErr.id.equalsIgnoreCase(id)) {
            msg = logoffDatabaseErr.getMsg();
        } else if (logoffFail.id.equalsIgnoreCase(id)) {
            msg = logoffFail.getMsg();
        } else if (logoffTempLock.id.equalsIgnoreCase(id)) {
            msg = logoffTempLock.getMsg();
        } else if (logoffLocked.id.equalsIgnoreCase(id)) {
            msg = logoffLocked.getMsg();
        } else if (logoffEx.id.equalsIgnoreCase(id)) {
            msg = logoffEx.getMsg();
        }
        return msg;
    }

    /**
     * Handles the two logout codes; for example, "01021512" returns logoutVerifyErr's text.
     */
    public static String getLogoutMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (logoutNoLogin.id.equalsIgnoreCase(id)) {
            msg = logoutNoLogin.getMsg();
        } else if (logoutVerifyErr.id.equalsIgnoreCase(id)) {
            msg = logoutVerifyErr.getMsg();
        }
        return msg;
    }

    /**
     * Resolves codes under prefix 010211 against the three sendCode constants. Those reuse the
     * same phone-check texts as the login, register and verify groups.
     */
    public static String getCodeMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (sendCodePhoneLenErr.id.equalsIgnoreCase(id)) {
            msg = sendCodePhoneLenErr.getMsg();
        } else if (sendCodePhoneFErr.id.equalsIgnoreCase(id)) {
            msg = sendCodePhoneFErr.getMsg();
        } else if (sendCodePhoneIllegal.id.equalsIgnoreCase(id)) {
            msg = sendCodePhoneIllegal.getMsg();
        }
        return msg;
    }

    /**
     * Matches both the SMS-style codes (01021211 to 01021218) and the email codes (01021241 to
     * 01021243), all of which share prefix 010212.
     */
    public static String getVerifyMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (verifyCodeDataErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeDataErr.getMsg();
        } else if (verifyCodePhoneLenErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodePhoneLenErr.getMsg();
        } else if (verifyCodePhoneFErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodePhoneFErr.getMsg();
        } else if (verifyCodePhoneIllegal.id.equalsIgnoreCase(id)) {
            msg = verifyCodePhoneIllegal.getMsg();
        } else if (verifyCodeLenErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeLenErr.getMsg();
        } else if (verifyCodeIllegal.id.equalsIgnoreCase(id)) {
            msg = verifyCodeIllegal.getMsg();
        } else if (verifyCodeSendFail.id.equalsIgnoreCase(id)) {
            msg = verifyCodeSendFail.getMsg();
        } else if (verifyCodeTimeoutErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeTimeoutErr.getMsg();
        } else if (verifyCodeEmailErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeEmailErr.getMsg();
        } else if (verifyCodeEmailCodeErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeEmailCodeErr.getMsg();
        } else if (verifyCodeEmailTimeoutErr.id.equalsIgnoreCase(id)) {
            msg = verifyCodeEmailTimeoutErr.getMsg();
        }
        return msg;
    }

    /**
     * Matches download codes 01080111 to 01080119. For example, "01080118" returns
     * downloadCDBNoCompare's text and "01080119" returns downloadCDBNoCompare2's.
     */
    public static String getDownloadCDBMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (downloadCDBNoLogin.id.equalsIgnoreCase(id)) {
            msg = downloadCDBNoLogin.getMsg();
        } else if (downloadCDBParamErr.id.equalsIgnoreCase(id)) {
            msg = downloadCDBParamErr.getMsg();
        } else if (downloadCDBIdErr.id.equalsIgnoreCase(id)) {
            msg = downloadCDBIdErr.getMsg();
        } else if (downloadCDBVerErr.id.equalsIgnoreCase(id)) {
            msg = downloadCDBVerErr.getMsg();
        } else if (downloadCDBAbsent.id.equalsIgnoreCase(id)) {
            msg = downloadCDBAbsent.getMsg();
        } else if (downloadCDBFail.id.equalsIgnoreCase(id)) {
            msg = downloadCDBFail.getMsg();
        } else if (downloadCDBNumFail.id.equalsIgnoreCase(id)) {
            msg = downloadCDBNumFail.getMsg();
        } else if (downloadCDBNoCompare.id.equalsIgnoreCase(id)) {
            msg = downloadCDBNoCompare.getMsg();
        } else if (downloadCDBNoCompare2.id.equalsIgnoreCase(id)) {
            msg = downloadCDBNoCompare2.getMsg();
        }
        return msg;
    }

    /**
     * Matches task-id codes under prefix 010802. Only the six codes declared above resolve; any
     * other final digits give the generic text.
     */
    public static String getSetTaskIdMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (setTaskIDNoLogin.id.equalsIgnoreCase(id)) {
            msg = setTaskIDNoLogin.getMsg();
        } else if (setTaskIDQueryUserErr.id.equalsIgnoreCase(id)) {
            msg = setTaskIDQueryUserErr.getMsg();
        } else if (setTaskIDNoBind.id.equalsIgnoreCase(id)) {
            msg = setTaskIDNoBind.getMsg();
        } else if (setTaskIDQueryNumErr.id.equalsIgnoreCase(id)) {
            msg = setTaskIDQueryNumErr.getMsg();
        } else if (setTaskIDWriteNumErr.id.equalsIgnoreCase(id)) {
            msg = setTaskIDWriteNumErr.getMsg();
        } else if (setTaskIDModifyNumErr.id.equalsIgnoreCase(id)) {
            msg = setTaskIDModifyNumErr.getMsg();
        }
        return msg;
    }

    /**
     * Resolves codes from both version prefixes in one chain. For example, "01082111" gives
     * getVerNumNoLogin and "01082213" gives getVerP1Err. Which prefix a code arrived under does
     * not matter, because the full code is compared.
     */
    public static String getVerMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (getVerNumNoLogin.id.equalsIgnoreCase(id)) {
            msg = getVerNumNoLogin.getMsg();
        } else if (getVerNumParamErr.id.equalsIgnoreCase(id)) {
            msg = getVerNumParamErr.getMsg();
        } else if (getVerNoLogin.id.equalsIgnoreCase(id)) {
            msg = getVerNoLogin.getMsg();
        } else if (getVerDataErr.id.equalsIgnoreCase(id)) {
            msg = getVerDataErr.getMsg();
        } else if (getVerP1Err.id.equalsIgnoreCase(id)) {
            msg = getVerP1Err.getMsg();
        } else if (getVerP2Err.id.equalsIgnoreCase(id)) {
            msg = getVerP2Err.getMsg();
        } else if (getVerP3Err.id.equalsIgnoreCase(id)) {
            msg = getVerP3Err.getMsg();
        } else if (getVerParamErr.id.equalsIgnoreCase(id)) {
            msg = getVerParamErr.getMsg();
        }
        return msg;
    }

    /**
     * Each of the four firmware prefixes has exactly one constant here, and all four map to the
     * same not-logged-in text. A firmware code with any other final digits returns the generic
     * failure text.
     */
    public static String getFirmwareVerMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (getMCUVerNumNoLogin.id.equalsIgnoreCase(id)) {
            msg = getMCUVerNumNoLogin.getMsg();
        } else if (getMCUVerNoLogin.id.equalsIgnoreCase(id)) {
            msg = getMCUVerNoLogin.getMsg();
        } else if (getCFGVerNoLogin.id.equalsIgnoreCase(id)) {
            msg = getCFGVerNoLogin.getMsg();
        } else if (getCFGVerNumNoLogin.id.equalsIgnoreCase(id)) {
            msg = getCFGVerNumNoLogin.getMsg();
        }
        return msg;
    }

    /**
     * Matches the four remote-data codes under prefix 010941. For example, "01094113" returns
     * remoteDataHexErr's text, and "01094115" returns the generic text.
     */
    public static String getRemoteDataMsgById(String id) {
        String msg = Service.getApplicationContext().getString(R.string.request_server_fail);
        if (remoteDataLenErr.id.equalsIgnoreCase(id)) {
            msg = remoteDataLenErr.getMsg();
        } else if (remoteDataSingleErr.id.equalsIgnoreCase(id)) {
            msg = remoteDataSingleErr.getMsg();
        } else if (remoteDataHexErr.id.equalsIgnoreCase(id)) {
            msg = remoteDataHexErr.getMsg();
        } else if (remoteDataNoCompare.id.equalsIgnoreCase(id)) {
            msg = remoteDataNoCompare.getMsg();
        }
        return msg;
    }
}

/*
 * Groups case-sensitive string keywords by prefix (TYPE_, MODE_, STYLE_, CONVERT_, CALCULATE_ and
 * others) alongside int codes written as sums starting from 10. Several values are prefixes of
 * others, so only exact equality tells them apart. The int codes cover 10 to 19, each used once.
 */
package com.solrito.blesdk.bean;

/**
 * 通用字符 static final
 */
public final class CDBConstants {

    /**
     * A single underscore. Several values below, such as canOriginal_checksum, contain it
     * themselves, so splitting a joined key on it would also cut those values apart.
     */
    public static final String UNDER_LINE="_";
    public static final String TYPE_SECURITY = "security";
    public static final String TYPE_PROGRAM = "program";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_QUERY = "query";
    public static final String TYPE_CONTROL = "control";
    public static final String TYPE_INTERFACE = "interface";

    public static final String MODE_FUNCTION = "function";
    public static final String MODE_VARIANT = "variant";
    public static final String MODE_REFERENCE = "reference";
    /**
     * Begins with MODE_CAN_ORIGINAL_CHECKSUM's value, which in turn begins with
     * MODE_CAN_ORIGINAL's, so a startsWith test on canOriginal matches all three.
     */
    public static final String MODE_CAN_ORIGINAL_CHECKSUM_RES_MULTI = "canOriginal_checksum_resMulti";

    /**
     * canCcp_broadcast and canCcp_increase share the canCcp_ prefix and differ only after the
     * underscore.
     */
    public static final String MODE_CAN_CCP_BROADCAST = "canCcp_broadcast";
    public static final String MODE_CAN_CCP_INCREASE = "canCcp_increase";

    //CDS固定命令规则
    public static final String MODE_CAN_STANDARD = "canStandard";
    public static final String MODE_CAN_ORIGINAL = "canOriginal";
    public static final String MODE_CAN_ORIGINAL_CHECKSUM = "canOriginal_checksum";
    public static final String MODE_CANJ1939 = "canJ1939";
    public static final String MODE_INPUT = "input";
    public static final String MODE_POPUP = "popup";
    public static final String MODE_COMBO = "combo";
    public static final String MODE_MASK = "mask";
    public static final String MODE_CONDITION = "condition";
    public static final String MODE_DTC = "dtc";
    public static final String MODE_KEEP = "keep";
    public static final String MODE_LIST = "list";
    public static final String MODE_JUMP = "jump";
    public static final String MODE_TIME = "time";
    public static final String MODE_LOOP = "loop";
    public static final String MODE_VCI_SETTING = "vciSetting";
    public static final String MODE_SET_PACKAGE_SIZE_AND_TIME = "setPackageSizeAndTime";

    //变量
    public static final String VAR_GET_Byte_Byte2Array_ByteArray = "Byte_Byte2Array_ByteArray";

    /**
     * Byte and Array both occur inside Byte_Byte2Array_ByteArray above, so a contains test on
     * either one also matches that value.
     */
    public static final String ARRAY = "Array";
    public static final String BYTE = "Byte";

    /**
     * The only all-upper-case value here; equals is case-sensitive, so infinite would not match
     * it.
     */
    public static final String PARAM_TIMES = "INFINITE";

    public static final String FAIL_CONTINUE = "continue";
    public static final String PASS_BREAK = "break";
    public static final String PASS_SHOW_MENU = "showMenu";

    public static final String COUNTER_AUTO = "auto";

    public static final String CONVERT_TYPE_STRING = "string";
    public static final String CONVERT_TYPE_DIGIT = "digit";
    public static final String CONVERT_TYPE_INT = "int";
    /**
     * Same text as FORMAT_DECIMAL, so the two cannot both be case labels in one string switch, and
     * an equals test cannot tell them apart.
     */
    public static final String CALCULATE_DECIMAL = "decimal";
    public static final String CALCULATE_HEX = "hex";
    public static final String CALCULATE_ASCII = "ascii";
    public static final String FORMAT_DECIMAL = "decimal";

    public static final String FLOW_G_SECURITY_ACCESS = "g_SecurityAccess";
    public static final String FLOW_S_EXIT_SYSTEM= "s_ExitSystem";


    public static final String STYLE_LEFT_MATCH = "leftMatch";
    public static final String STYLE_RIGHT_MATCH = "rightMatch";
    public static final String STYLE_INCREMENT = "increment";
    public static final String STYLE_STAMP = "stamp";
    public static final String STYLE_ASSIGNMENT = "assignment";
    /**
     * lessThan is a prefix of lessThanOrEqual, as moreThan is of moreThanOrEqual; only exact
     * comparison keeps each pair apart.
     */
    public static final String STYLE_LESS_THAN = "lessThan";
    public static final String STYLE_MORE_THAN = "moreThan";
    public static final String STYLE_MORE_THAN_OR_EQUAL = "moreThanOrEqual";
    public static final String STYLE_LESS_THAN_OR_EQUAL = "lessThanOrEqual";
    public static final String STYLE_EQUAL_TO = "equalTo";
    public static final String STYLE_NOT_EQUAL_TO = "notEqualTo";
    /**
     * equalTo does not occur inside lenEqualTo, because the E there is upper case, and the same
     * holds for the other len forms.
     */
    public static final String STYLE_LEN_LESS_THAN = "lenLessThan";
    public static final String STYLE_LEN_MORE_THAN = "lenMoreThan";
    public static final String STYLE_LEN_MORE_THAN_OR_EQUAL = "lenMoreThanOrEqual";
    public static final String STYLE_LEN_LESS_THAN_OR_EQUAL = "lenLessThanOrEqual";
    public static final String STYLE_LEN_EQUAL_TO = "lenEqualTo";
    public static final String STYLE_LEN_NOT_EQUAL_TO = "lenNotEqualTo";
    /**
     * oneButton is a prefix of oneButton_Value, as twoButton is of twoButton_YesNo.
     */
    public static final String STYLE_ONE_BUTTON = "oneButton";
    public static final String STYLE_ONE_BUTTON_VALUE = "oneButton_Value";
    public static final String STYLE_TWO_BTN = "twoButton";
    public static final String STYLE_TWO_BTN_YN = "twoButton_YesNo";
    public static final String STYLE_NO_BTN = "noButton";
    public static final String STYLE_TWO_TO_TWO = "twoToTwo";
    public static final String STYLE_THREE_TO_TWO = "threeToTwo";
    public static final String STYLE_THREE_TO_THREE = "threeToThree";
    public static final String STYLE_FOUR_TO_TWO = "fourToTwo";
    public static final String STYLE_FOUR_TO_THREE = "fourToThree";
    public static final String STYLE_FOUR_TO_FOUR = "fourToFour";
    public static final String STYLE_FOUR_TO_SIXTEEN = "fourToSixteen";
    public static final String STYLE_SEVEN_TO_FOUR = "sevenToFour";
    public static final String STYLE_EIGHT_TO_FOUR = "eightToFour";
    public static final String STYLE_EIGHT_TO_EIGHT = "eightToEight";
    public static final String STYLE_TWELVE_TO_TWENTY_TWO ="twelveToTwentyTwo";
    public static final String STYLE_SIX_TO_FIFTYSIX = "sixToFiftySix";
    public static final String STYLE_SIXTEEN_TO_SIXTEEN = "sixteenToSixteen";
    public static final String STYLE_THIRTY_TWO_TO_THIRTY_TWO  = "thirtyTwoToThirtyTwo";
    /**
     * menu is a prefix of menuAdd below.
     */
    public static final String STYLE_MENU = "menu";
    /**
     * These begin with CDB, which is the value of STYLE_CDB, so a startsWith test on CDB matches
     * them as well.
     */
    public static final String STYLE_CDB_E001 = "CDBE001";
    public static final String STYLE_CDB_A000 = "CDBA000";
    public static final String STYLE_CDB_A001 = "CDBA001";
    public static final String STYLE_REF_FLOW = "refFlow";
    public static final String STYLE_REF_LOCAL_FLOW = "refLocalFlow";

    /**
     * CDB is a prefix of CDBD, which is a prefix of CDBD0, CDBD1 and CDBD2; only exact equality
     * separates these flags.
     */
    public static final String STYLE_CDB = "CDB";
    public static final String STYLE_CDBD_FLAG = "CDBD";
    public static final String STYLE_CDBD0_FLAG = "CDBD0";
    public static final String STYLE_CDBD1_FLAG = "CDBD1";
    public static final String STYLE_CDBD2_FLAG = "CDBD2";

    public static final String STYLE_START_KEEP = "startKeep";
    public static final String STYLE_END_KEEP = "endKeep";
    public static final String STYLE_START_LOOP = "startLoop";
    public static final String STYLE_END_LOOP = "endLoop";
    public static final String STYLE_MENU_ADD = "menuAdd";
    public static final String STYLE_REF_LAST_VCI = "refLastVci";
    public static final String STYLE_THREE_COLUMN_CDS = "threeColumn_CDS_DB";
    public static final String STYLE_THREE_COLUMN_DTC = "threeColumn_DTC";
    public static final String STYLE_SINGLE_BOX = "singleBox";
    public static final String STYLE_CUSTOM_FUNCTION = "customFunction";
    public static final String STYLE_ALL_MATCH = "allMatch";
    public static final String STYLE_ACTUATOR = "actuator";

    public static final String STYLE_CONTAIN = "contain";
    //拼包标志位
    public static final String STYLE_SPLIT = "split";
    public static final String STYLE_RANGE = "range";
    /**
     * combine is a prefix of combineEx.
     */
    public static final String STYLE_COMBINE = "combine";
    public static final String STYLE_COMBINE_EX = "combineEx";
    //拼包延迟标志
    public static final String STYLE_DELAY = "delay";
    public static final String STYLE_TPCMRTS_CUMMINS = "TPCMRTS_Cummins";
    public static final String STYLE_SAE1939_5BYTES = "SAE1939_5Bytes";
    /**
     * taskId is a prefix of taskIdOne.
     */
    public static final String STYLE_TASK_ID = "taskId";
    public static final String STYLE_TASK_ID_ONE = "taskIdOne";
    public static final String STYLE_TIMER = "timer";

    //诊断PDU命令取反的校验和
    public static final String CS_CHECK_SUM_NEGATION = "checksum_negation";

    /**
     * These sums evaluate to 11, 12 and 13.
     */
    public static final int SEND_VCI = 10+1;
    public static final int SEND_VCI_CONTENT = 10+2;
    public static final int UPDATE_VCI_CONTENT = 10+3;
    /**
     * Evaluates to 10, the lowest of these codes; the VCI group uses 10 to 13 and 17.
     */
    public static final int CHECK_UPDATE_VCI = 10;
    /**
     * 10+3+4 = 17, placed after the config codes 14 to 16.
     */
    public static final int GET_VCI_VER = 10+3+4;

    /**
     * 10+3+1 = 14, and the next two follow at 15 and 16.
     */
    public static final int SEND_CONFIG = 10+3+1;
    public static final int SEND_CONFIG_CONTENT = 10+3+2;
    public static final int UPDATE_CONFIG_CONTENT = 10+3+3;
    /**
     * 10+3+4+1 = 18, one above GET_VCI_VER.
     */
    public static final int GET_CONFIG_VER = 10+3+4+1;

    /**
     * 10+3+4+1+1 = 19, the highest. Across the group, each value from 10 to 19 appears once, so
     * all ten can serve as distinct case labels.
     */
    public static final int STOP_ECU_REV = 10+3+4+1+1;

}

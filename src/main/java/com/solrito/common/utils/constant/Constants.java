/*
 * Shared compile-time string constants: JSON file names, key names, page root and cache names, web
 * page addresses, flags, and pairs of asset zip names with the directory name each pairs with.
 * Because they are static final literals, javac copies their values into the classes that read
 * them, so changing one needs those classes recompiled.
 */
package com.solrito.common.utils.constant;

public class Constants {
    public static final String APP_VER = "appVer";
    public static final String HARDWARE_VER = "hardwareVer";
    public static final String FLOW_FIRST_NAME = "start";
    public static final String FLOW_KEEP_NAME = "keep";
    /**
     * Stored as a charset name string; Java's charset lookup matches names case-insensitively, so
     * "gbk" resolves to GBK.
     */
    public static final String CHARSET_TYPE = "gbk";
    public static final String SYS_JSON_FILE = "sys.json";
    public static final String MENU_JSON_FILE = "menu.json";
    public static final String CDS_JSON_FILE = "cds.json";
    public static final String HOME_CDS_JSON_FILE = "homeCDS.json";
    public static final String HOME_CDS_EN_JSON_FILE = "homeCDS_en.json";
    public static final String HOME_CDS_TW_JSON_FILE = "homeCDS_tw.json";
    public static final String HOME_CDS_RU_JSON_FILE = "homeCDS_ru.json";
    public static final String ALIAS_JSON_FILE = "alias.json";
    public static final String DTC_JSON_FILE = "dtc.json";
    public static final String LIMIT_JSON_FILE = "limit.json";
    public static final String TOKEN = "token";

    public static final String PAGE_ROOT = "web";

    public static final String PAGE_CATCH_NAME = "pageCatch";

    public static final String PAGE_INDEX = "index.html";

    public static final String PAGE_LOCAL_URL = "https://web-preview.example";

    public static final String EN_PAGE_LOCAL_URL = "http://192.168.1.241:8101";

    public static final String PARAM_LOG_WEB_LOCAL = "config.webLocal";

    public static final String CDB_FLAG = "CDB";

    public static final String BIN_FLAG = "bin";

    public static final String CDB_EXE = ".cdb";

    /**
     * Each assets zip name below is followed by its unzip directory name; the pairs go together by
     * position, one per prefix (E, H, K, KX, X, XT).
     */
    public static final String EPAGE_ASSETS_FILE = "vehicle_spirit.zip";

    public static final String EPAGE_UNZIP_PATH = "2024060714";

    public static final String HPAGE_ASSETS_FILE = "huka_spirit.zip";

    public static final String HPAGE_UNZIP_PATH = "2024070513";

    public static final String KPAGE_ASSETS_FILE = "kaxiu_spirit.zip";

    public static final String KPAGE_UNZIP_PATH = "2024070317";

    public static final String KXPAGE_ASSETS_FILE = "kx_spirit.zip";

    public static final String KXPAGE_UNZIP_PATH = "2024072310";

    public static final String XPAGE_ASSETS_FILE = "xingka_spirit.zip";

    public static final String XPAGE_UNZIP_PATH = "2024072317";

    public static final String XTPAGE_ASSETS_FILE = "xtruck_spirit.zip";

    public static final String XTPAGE_UNZIP_PATH = "2024072308";

    public static final String CDS_EMPTY_FLAG = "--";

    public static final String SPECIAL_FLAG = "@@@@@";

    /**
     * Built from SPECIAL_FLAG by constant folding, so editing SPECIAL_FLAG also changes this
     * value.
     */
    public static final String DTC_HIDE = SPECIAL_FLAG + "hide";
}

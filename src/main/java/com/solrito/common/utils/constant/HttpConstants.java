/*
 * Fixed HTTPS addresses: an APK version endpoint, a payment endpoint, and service-agreement and
 * privacy-policy pages. The page addresses come in pairs that share a prefix letter (none, K, KX,
 * V, X) and a path folder, and the two in a pair differ only in the final page name.
 */
package com.solrito.common.utils.constant;

public class HttpConstants {

    public static final String UPDATE_URL = "https://portal.vendor.example/index.php/ElfApk/apkVersion";

    public static final String PAY_URL = "https://pay.vendor.example/api/Pay/elfApp";

    /**
     * Unprefixed pair; each prefixed pair below follows the same pattern, with one service
     * constant and one privacy constant per folder.
     */
    public static final String SERVICE_AGREEMENT = "https://portal.vendor.example/Public/static/html/huka_about/service.html";

    public static final String PRIVACY_POLICY = "https://portal.vendor.example/Public/static/html/huka_about/privacy-rights.html";

    public static final String KSERVICE_AGREEMENT = "https://portal.vendor.example/Public/static/html/kaxiu_about/service.html";

    public static final String KPRIVACY_POLICY = "https://portal.vendor.example/Public/static/html/kaxiu_about/privacy-rights.html";

    public static final String KXSERVICE_AGREEMENT = "https://portal.vendor.example/Public/static/html/kaxiu_one_about/service.html";

    public static final String KXPRIVACY_POLICY = "https://portal.vendor.example/Public/static/html/kaxiu_one_about/privacy-rights.html";

    public static final String VSERVICE_AGREEMENT = "https://portal.vendor.example/Public/static/html/vehicleSpirit_about_en/service.html";

    public static final String VPRIVACY_POLICY = "https://portal.vendor.example/Public/static/html/vehicleSpirit_about_en/privacy-rights.html";

    public static final String XSERVICE_AGREEMENT = "https://portal.vendor.example/Public/static/html/dndHd_about/service.html";

    public static final String XPRIVACY_POLICY = "https://portal.vendor.example/Public/static/html/dndHd_about/privacy-rights.html";
}

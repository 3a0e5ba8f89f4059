/*
 * Maps the device or app locale to language codes and applies a chosen locale to a Context's
 * resources. Several getters turn Locale.getDefault() or the resources' configuration into
 * strings, each with its own mapping and fallback. An int languageType selects a fixed Locale
 * through getAppLocal: 1, 2 and 3 mean simplified Chinese, Taiwan Chinese and English, and any
 * other value follows the device default. changeAppLanguage and isSameWithSetting read that type
 * from SPUtils under the key "languageType" and both go through getAppLocal.
 */
package com.solrito.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrito.common.utils.constant.BuildType;

import java.util.Locale;

/**
 * 项目中的多语言
 */
public class LanguageUtil {
    /**
     * Reads the deprecated Configuration.locale field and is true when the language code ends in
     * "zh".
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取相应的语言
     */
    public static String getLanguage(Context context) {
        // Collapses any locale into three codes. Chinese with country TW or HK gives "zh-TW",
        // Chinese with any other or no country gives "zh-CN", and every other language gives "en".
        // For example, zh_HK gives "zh-TW" and fr_FR gives "en".
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            if ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())) {
                language = "zh-TW";
            } else {
                language = "zh-CN";
            }
        } else {
            language = "en";
        }
        return language;
    }

    public static String getLanguage() {
        String language = "";
        // Only these five build types get a mapped code; for every other build type the method
        // returns the empty string set above.
        if (BuildType.xtruckspirit == Service.getBuildType()
                || BuildType.x003spirit == Service.getBuildType()
                || BuildType.x003Plusspirit == Service.getBuildType()
                || BuildType.x005spirit == Service.getBuildType()
                || BuildType.x005Plusspirit == Service.getBuildType()) {

            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
            // Languages outside the list fall to "en". Chinese is split only by country: CN gives
            // "zh-CN", and anything else gives "zh-TW", including a bare "zh" with no country,
            // which getLanguage(Context) maps to "zh-CN".
            if (language.equalsIgnoreCase("IT")) {
                //意大利"it"
                language = "it";
            } else if (language.startsWith("zh")) {
                //中文
                if ("CN".equalsIgnoreCase(locale.getCountry())) {
                    //简体中文-中国 简体 zh-CN
                    language = "zh-CN";
                } else {
                    //繁体中文-（港澳台）繁体 zh-TW
                    language = "zh-TW";
                }
            } else if (language.equalsIgnoreCase("DE")) {
                //德语("de")
                language = "de";
            } else if (language.equalsIgnoreCase("JA")) {
                //日语 ("ja")
                language = "ja";
            } else if (language.equalsIgnoreCase("RU")) {
                //俄罗斯文
                language = "ru";
            } else if (language.equalsIgnoreCase("FR")) {
                //法语
                language = "fr";
            } else if (language.equalsIgnoreCase("ES")) {
                //西班牙语
                language = "es";
            } else if (language.equalsIgnoreCase("PT")) {
                //葡萄牙语
                language = "pt";
            } else if (language.equalsIgnoreCase("PL")) {
                //波兰语
                language = "pl";
            } else if (language.equalsIgnoreCase("TR")) {
                //土耳其语
                language = "tr";
            } else if (language.equalsIgnoreCase("NL")) {
                //荷兰 nl
                language = "nl";
            } else if (language.equalsIgnoreCase("EL")) {
                // 希腊 Greek el
                language = "el";
            } else if (language.equalsIgnoreCase("HU")) {
                //匈牙利 HUNGARIAN
                language = "hu";
            } else if (language.equalsIgnoreCase("AR")) {
                //阿拉伯语 AR
                language = "ar";
            } else if (language.equalsIgnoreCase("DA")){
                // 丹麦语 da
                language = "da";
            } else if (language.equalsIgnoreCase("KO")){
                // 韩语 ko
                language = "ko";
            } else if (language.equalsIgnoreCase("FA")) {
                // 波斯语 fa
                language = "fa";
            } else if (language.equalsIgnoreCase("RO")) {
                // 罗马尼亚语 ro
                language = "ro";
            }  else {
                //英文
                language = "en";
            }
        }
        return language;
    }

    /**
     * Returns a mix of numeric strings and language codes. Chinese is "1" for HK, "2" for TW and
     * "0" otherwise; Russian is "4", Spanish "5", Portuguese "6", and English or any unlisted
     * language "3". Danish, for example, gives "3" here but "da" from getLanguage() under the
     * listed build types. These numbers are not the int languageType of getAppLocal, where 1 means
     * simplified Chinese rather than Hong Kong.
     */
    public static String getLanguageType() {
        String languageType = "";
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equalsIgnoreCase("IT")) {
            //意大利"it"
            languageType = "it";
        } else if (language.startsWith("zh")) {
            //中文
            if ("HK".equalsIgnoreCase(locale.getCountry())) {
                //繁体中文-香港
                languageType = "1";
            } else if ("TW".equalsIgnoreCase(locale.getCountry())) {
                //繁体中文-台湾
                languageType = "2";
            } else {
                //中文
                languageType = "0";
            }
        } else if (language.equalsIgnoreCase("DE")) {
            //德语
            languageType = "de";
        } else if (language.equalsIgnoreCase("JA")) {
            //日语
            languageType = "ja";
        } else if (language.equalsIgnoreCase("RU")) {
            //俄罗斯文
            languageType = "4";
        } else if (language.equalsIgnoreCase("FR")) {
            //法语
            languageType = "fr";
        } else if (language.equalsIgnoreCase("ES")) {
            //西班牙语
            languageType = "5";
        } else if (language.equalsIgnoreCase("PT")) {
            //葡萄牙语
            languageType = "6";
        } else if (language.equalsIgnoreCase("PL")) {
            //波兰语
            languageType = "pl";
        } else if (language.equalsIgnoreCase("TR")) {
            //土耳其语
            languageType = "tr";
        } else if (language.equalsIgnoreCase("NL")) {
            //荷兰 nl
            languageType = "nl";
        } else if (language.equalsIgnoreCase("EL")) {
            // 希腊 Greek el
            languageType = "el";
        } else if (language.equalsIgnoreCase("HU")) {
            //匈牙利 HUNGARIAN
            languageType = "hu";
        } else if (language.equalsIgnoreCase("AR")) {
            //阿拉伯语 AR
            languageType = "ar";
        } else {
            //英文
            languageType = "3";
        }
        return languageType;
    }


    /**
     * Any type other than 1, 2 or 3, including 0, defers to the device-based mapping of
     * getLanguage(context), so type 0 with a zh_HK resource locale gives "zh-TW".
     */
    public static String getAppLanguageByType(Context context, int languageType) {
        if (languageType == 1) {
            return "zh-CN";
        } else if (languageType == 2) {
            return "zh-TW";
        } else if (languageType == 3) {
            return "en";
        } else {
            return getLanguage(context);
        }
    }


    /**
     * Locale.ENGLISH carries no country. Any value besides 1 to 3 returns whatever default locale
     * is current at the time of the call.
     */
    public static Locale getAppLocal(int languageType) {
        if (languageType == 1) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (languageType == 2) {
            return Locale.TAIWAN;
        } else if (languageType == 3) {
            return Locale.ENGLISH;
        } else {
            return Locale.getDefault();
        }
    }


    public static String getAppLocalLanguageByType(int languageType) {
        // Drops the country, so types 1 and 2 both give "zh" and unknown types give the default
        // locale's language.
        return getAppLocal(languageType).getLanguage();
    }


    public static Context attachBaseContext(Context context) {
        // Always applies the default locale through getAppLocal(0), not the saved languageType. On
        // N and later the new configuration comes with the context built by
        // createConfigurationContext, so callers need the returned value. On older versions the
        // given context's resources are updated and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        }

        changeAppLanguage(context, getAppLocal(0));
        return context;
    }

    private static Context updateResources(Context mContext) {
        Resources res = mContext.getResources();
        Locale locale = getAppLocal(0);
        Configuration config = res.getConfiguration();
        // Both the primary locale and a one-entry locale list are set, so getAppLocale, which
        // reads getLocales().get(0) on N and later, sees the same locale.
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return mContext.createConfigurationContext(config);
    }

    public static void changeAppLanguage(Context context) {
        // The saved type picks the locale through getAppLocal, so a type outside 1 to 3 applies
        // the device default.
        int languageType = SPUtils.getInstance(context.getPackageName()).getInt("languageType");
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = getAppLocal(languageType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 切换语言
     */
    public static void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            context.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Every branch ends here, where the locale is applied to the given context's resources
        // together with their current display metrics.
        resources.updateConfiguration(config, metrics);
    }

    /**
     * 切换是否和手机设置一样
     */
    public static boolean isSameWithSetting(Context context) {
        Locale local = getAppLocale(context);
        String language = local.getLanguage();
        String country = local.getCountry();
        int type = SPUtils.getInstance(context.getPackageName()).getInt("languageType");
        Locale setLocale = getAppLocal(type);
        String settingLanguage = setLocale.getLanguage();
        String settingCountry = setLocale.getCountry();
        // Both language and country must be non-empty and equal. A saved type 3 (Locale.ENGLISH,
        // empty country) therefore never matches, while type 1 matches only when the resources'
        // locale is zh_CN.
        if (!TextUtils.isEmpty(language) && language.equals(settingLanguage) && !TextUtils.isEmpty(country) && country.equals(settingCountry)) {
            return true;
        }
        return false;
    }

    public static boolean isSameLocal(Locale locale, String language) {
        if (locale.getLanguage().equals(language)) {
            return true;
        }
        return false;
    }

    public static Locale getAppLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale;
        // On N and later the first entry of the locale list is the primary locale; older versions
        // have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }
        return sysLocale;
    }

}

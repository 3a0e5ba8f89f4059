/*
 * Converts a reading, given as a value string and a unit string, between metric and imperial
 * units. Callers first turn the source unit string into an integer flag with metricUnitsFlag or
 * englishUnitsFlag. They then pass the value and that flag to metricToEnglishUnit or
 * englishToMetricUnit, which scale the number, attach the target unit string and round to two
 * decimals. Both flag methods use the same numbering, so a flag from one side selects the matching
 * conversion on the other. Every member is static and no state is kept between calls.
 */
package com.jalrario.cdi.home.util;

import android.text.TextUtils;

import com.jalrario.cdi.home.bean.UnitBean;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Each converter writes unit strings that the opposite flag method recognises under the same flag,
 * so a result can be fed back; for example "lbs" from flag 9 maps to 9 again through
 * englishUnitsFlag.
 */
public class UnitConverter {



    //根据公制单位字符串 返回 单位标志，无法识别时返回 -1
    public static int metricUnitsFlag(String unit) {
        // Null or empty input falls to the final else and yields -1, the same as an unrecognised
        // string.
        if(!TextUtils.isEmpty(unit)) {
            // Matching is case-insensitive, so "M" also lands in this group and returns 0, while
            // "MM" reaches the millimetre branch and returns 5. Units in this group have no
            // conversion and share flag 0.
            if ("deg".equalsIgnoreCase(unit) || "°".equalsIgnoreCase(unit) || "rpm/s".equalsIgnoreCase(unit) || "每公里脉冲数".equalsIgnoreCase(unit) || "RPM".equalsIgnoreCase(unit) || "mg/冲程".equalsIgnoreCase(unit) || "g/kg".equalsIgnoreCase(unit) || "hp".equalsIgnoreCase(unit) ||
                    "小时:分钟".equalsIgnoreCase(unit) || "revs/km".equalsIgnoreCase(unit) || "兆欧".equalsIgnoreCase(unit) || "m".equalsIgnoreCase(unit) || "DLEhr".equalsIgnoreCase(unit) || "cm2".equalsIgnoreCase(unit) || "Ah".equalsIgnoreCase(unit) || "ml/s".equalsIgnoreCase(unit) || "kW/s".equalsIgnoreCase(unit) || "%/hr".equalsIgnoreCase(unit) || "Day(s)".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("kph/s".equalsIgnoreCase(unit)) {
                return 1;//公里每小时/秒
            } else if ("kPa".equalsIgnoreCase(unit)) {
                return 2;//千帕
            } else if ("kg/m3".equalsIgnoreCase(unit)) {
                return 3;//千克每立方米
            } else if ("L/hr".equalsIgnoreCase(unit)) {
                // Volume-based units get 0 in their own branches, so neither flag method ever
                // returns 4, 6 or 17, although the converters still test for those values.
                return 0;//无用参数 0
            } else if ("mm".equalsIgnoreCase(unit)) {
                return 5;//毫米
            } else if ("L/100 km".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("bar".equalsIgnoreCase(unit)) {
                return 7;//巴
            } else if ("km/kg".equalsIgnoreCase(unit)) {
                return 8;//千米/千克
            } else if ("kg".equalsIgnoreCase(unit)) {
                return 9;//千克
            } else if ("kg/min".equalsIgnoreCase(unit)) {
                return 10;//千克/分钟
            } else if ("g".equalsIgnoreCase(unit)) {
                return 11;//克
            } else if ("kg/hr".equalsIgnoreCase(unit)) {
                return 12;//千克/小时
            } else if ("km".equalsIgnoreCase(unit)) {
                return 13;//公里
            } else if ("km/hr".equalsIgnoreCase(unit)) {
                return 14;//公里每小时
            } else if ("℃".equalsIgnoreCase(unit) || "degC".equalsIgnoreCase(unit)) {
                return 15;//摄氏度
            } else if ("N*m".equalsIgnoreCase(unit)) {
                return 16;//牛米
            } else if ("L".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("m3/s".equalsIgnoreCase(unit)) {
                return 18;//米3/秒
            } else {
                return -1;
            }
        }else {
            return -1;
        }
    }

    //根据英制单位字符串 返回 单位标志，无法识别时返回 -1
    public static int englishUnitsFlag(String unit) {
        // Uses the same numbering as metricUnitsFlag, with -1 for null, empty or unknown strings.
        if(!TextUtils.isEmpty(unit)) {
            // A flag of 0 makes both converters return null.
            if ("°".equalsIgnoreCase(unit) || "rpm/s".equalsIgnoreCase(unit) || "每公里脉冲数".equalsIgnoreCase(unit) || "RPM".equalsIgnoreCase(unit) || "mg/冲程".equalsIgnoreCase(unit) || "gr/lb".equalsIgnoreCase(unit) || "hp".equalsIgnoreCase(unit) ||
                    "小时:分钟".equalsIgnoreCase(unit) || "rev/mi".equalsIgnoreCase(unit) || "兆欧".equalsIgnoreCase(unit) || "DGE/hr".equalsIgnoreCase(unit) || "in2".equalsIgnoreCase(unit) || "Ah".equalsIgnoreCase(unit) || "oz/s".equalsIgnoreCase(unit) || "kW/s".equalsIgnoreCase(unit) || "%/hr".equalsIgnoreCase(unit) || "Day(sl)".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("mph/s".equalsIgnoreCase(unit)) {
                return 1;//英里每小时/秒
            } else if ("inHg".equalsIgnoreCase(unit)) {
                return 2;//英寸汞柱
            } else if ("Ib/ft3".equalsIgnoreCase(unit)) {
                return 3;//磅每立方英尺
            } else if ("gph".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("in".equalsIgnoreCase(unit)) {
                return 5;//英寸
            } else if ("mpg".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("psi".equalsIgnoreCase(unit)) {
                return 7;//磅每平方英寸
            } else if ("mi/lb".equalsIgnoreCase(unit)) {
                return 8;//英里/磅
            } else if ("lbs".equalsIgnoreCase(unit)) {
                return 9;//磅
            } else if ("lb/min".equalsIgnoreCase(unit)) {
                return 10;//磅/分钟
            } else if ("oz".equalsIgnoreCase(unit)) {
                return 11;//盎司
            } else if ("lb/hr".equalsIgnoreCase(unit)) {
                return 12;//磅/小时
            } else if ("mi".equalsIgnoreCase(unit)) {
                return 13;//英里
            } else if ("mph".equalsIgnoreCase(unit)) {
                return 14;//英里每小时
            } else if ("℉".equalsIgnoreCase(unit)) {
                // Only this symbol is accepted for 15; there is no text spelling as on the metric
                // side.
                return 15;//华氏度
            } else if ("ft*lb".equalsIgnoreCase(unit)) {
                return 16;//英尺磅
            } else if ("gal".equalsIgnoreCase(unit)) {
                return 0;//无用参数 0
            } else if ("ft3ts".equalsIgnoreCase(unit)) {
                return 18;//英尺3/秒
            }else {
                return -1;
            }

        }else {
            return -1;
        }
    }

    //unitFlag 为单位标志，返回的单位为英制
    //0:无用参数，1：公里每小时/秒；2：千帕；3：千克每立方米；5：毫米；7；巴，8；千米/千克；9，千克；10:千克/分钟 ；11：克；12;千克/小时
    // 13:公里；14;公里/小时 ;15：摄氏度 ；16：牛米；18:米3/秒
    public static UnitBean metricToEnglishUnit(String value, int unitFlag) {

        // Catches both 0 and -1, so units with no conversion and unrecognised units both produce
        // null instead of a bean.
        if(unitFlag < 1){
            return null;
        }
        UnitBean unitBean = new UnitBean();
        double dValue = 0.0d;
        boolean isNumber = false;//是否为数字
        // Parsing decides whether the value is numeric. A null or non-numeric string throws and
        // the exception is swallowed, leaving dValue at 0 and isNumber false. The unit is still
        // set below, but the original string is returned unchanged.
        try {
            dValue = Double.parseDouble(value);
            isNumber = true;
        }catch (Exception ex){

        }
       if(unitFlag == 1){//公里每小时/秒 -》英里每小时/秒
           unitBean.setUnit("mph/s");
           dValue *= 0.62137d;
       }else if(unitFlag ==2){//千帕 -》英寸汞柱
           unitBean.setUnit("inHg");
           dValue *= 0.02953d;
       }else if(unitFlag ==3){//千克每立方米 -》磅每立方英尺
           unitBean.setUnit("Ib/ft3");
           dValue *= 0.062428d;
       }else if(unitFlag ==4) {//无用参数
       }else if(unitFlag ==5) {//毫米 -》英寸
           unitBean.setUnit("in");
           dValue *= 0.03937d;
       }else if(unitFlag ==6) {//无用参数
       }else if (unitFlag ==7){//巴 -》磅每平方英寸
           unitBean.setUnit("psi");
           dValue *= 14.50377439d;
       }else if(unitFlag ==8) {// 千米/千克 -》英里/磅
           unitBean.setUnit("mi/lb");
           dValue *= 0.2818498d;
       }else if(unitFlag ==9) {//千克 -》磅
           unitBean.setUnit("lbs");
           // For example, flag 9 with "10" gives 22.046226, which is stored as "22.05" with unit
           // "lbs".
           dValue *= 2.2046226d;
       }else if(unitFlag ==10) {//千克/分钟-》磅/分钟
           unitBean.setUnit("lb/min");
           dValue *= 2.2046226d;
       }else if(unitFlag ==11) {//克  -》盎司
           unitBean.setUnit("oz");
           dValue *= 0.035274d;
       }else if(unitFlag ==12) {// 千克/小时 -》磅/小时
           unitBean.setUnit("lb/hr");
           dValue *= 2.2046226d;
       }else if(unitFlag ==13) {//公里 -》英里
           unitBean.setUnit("mi");
           dValue *= 0.621371d;
       }else if (unitFlag == 14){ //公里/小时 -》英里/小时
           unitBean.setUnit("mph");
           dValue *= 0.621371d;
       }else if (unitFlag == 15){//摄氏度 -》华氏度
           unitBean.setUnit("℉");
           // This is an offset formula rather than a plain factor: 100 gives 212.0, which has one
           // decimal digit and is kept as "212.0".
           dValue = dValue * 1.8d + 32;
       }else if(unitFlag ==16) {//牛米  -》 英尺磅
           unitBean.setUnit("ft*lb");
           dValue *= 0.737562665d;
       }else if(unitFlag ==17) {// 无用参数 0  -》 无用参数 0
       }else if(unitFlag ==18) {//米3/秒   -》英尺3/秒
           unitBean.setUnit("ft3ts");
           dValue *= 35.3147248d;
       }
        // Flags 4, 6, 17 and any above 18 match no branch, so the unit stays unset and the number
        // is only reformatted; "5" comes back as "5.0".
        if(isNumber) {
            value = String.valueOf(dValue);
            if (!TextUtils.isEmpty(value)) {
                // Decimal places are counted from the text form of the double, and rounding only
                // runs when there are more than two.
                int index = value.indexOf(".");
                int length = 0;
                if (index != -1) {
                    length = value.length() - index - 1;
                }
                if (length > 2) {
                    // new BigDecimal(double) takes the exact binary value rather than the printed
                    // text, and HALF_UP rounds it to two places. The result goes back through a
                    // double, so trailing zeros drop: 2.999 becomes 3.00 and is stored as "3.0".
                    BigDecimal bigDecimal = new BigDecimal(dValue);
                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                    value = String.valueOf(bigDecimal.doubleValue());
                }
            }
        }
        unitBean.setValue(value);
       return unitBean;
    }

    //unitFlag 为单位标志，返回的单位为公制
    //0:无用参数，1：公里每小时/秒；2：千帕；3：千克每立方米；5：毫米；7；巴，8；千米/千克；9，千克；10:千克/分钟 ；11：克；12;千克/小时
    // 13:公里；14;公里/小时 ;15：摄氏度 ；16：牛米；18:米3/秒
    public static UnitBean englishToMetricUnit(String value, int unitFlag) {

        // Follows the same contract as metricToEnglishUnit: flags below 1 give null.
        if(unitFlag < 1){
            return null;
        }
        UnitBean unitBean = new UnitBean();
        double dValue =0.0d;
        boolean isNumber = false;//是否为数字
        try {
            dValue = Double.parseDouble(value);
            isNumber = true;
        }catch (Exception ex){

        }

        if(unitFlag == 1){//英里每小时/秒 -》 公里每小时/秒
            unitBean.setUnit("kph/s");
            dValue *= 1.60934d;
        }else if(unitFlag ==2){//英寸汞柱 -》 千帕
            unitBean.setUnit("kPa");
            dValue *= 3.386d;
        }else if(unitFlag ==3){//磅每立方英尺   -》千克每立方米
            unitBean.setUnit("kg/m3");
            dValue *= 16.01848d;
        }else if(unitFlag ==4) {//无用参数
        }else if(unitFlag ==5) {//英寸 -》 毫米
            unitBean.setUnit("mm");
            dValue *= 25.4d;
        }else if(unitFlag ==6) {//无用参数
        }else if (unitFlag ==7){//磅每平方英寸 -》 巴
            unitBean.setUnit("bar");
            dValue *= 0.06894757d;
        }else if(unitFlag ==8) {// 英里/磅 -》 千米/千克
            unitBean.setUnit("km/kg");
            dValue *= 3.547989d;
        }else if(unitFlag ==9) {//磅 -》 千克
            unitBean.setUnit("kg");
            // Example: "3" pounds gives 1.36077711, which has more than two decimals and is stored
            // as "1.36" with unit "kg".
            dValue *= 0.45359237d;
        }else if(unitFlag ==10) {//磅/分钟-》千克/分钟
            unitBean.setUnit("kg/min");
            dValue *= 0.45359237d;
        }else if(unitFlag ==11) {//盎司   -》克
            unitBean.setUnit("g");
            dValue *= 28.3495231d;
        }else if(unitFlag ==12) {// 磅/小时   -》千克/小时
            unitBean.setUnit("kg/hr");
            dValue *= 0.45359237d;
        }else if(unitFlag ==13) {// 英里    -》 公里
            unitBean.setUnit("km");
            dValue *= 1.609344d;
        }else if (unitFlag == 14){ // 英里/小时    -》 公里/小时
            unitBean.setUnit("km/hr");
            dValue *= 1.609344d;
        }else if (unitFlag == 15){//华氏度  -》 摄氏度
            unitBean.setUnit("degC");
            // This inverts the metric offset formula: 212 gives (212 - 32) / 1.8 = 100.0, which is
            // kept as "100.0" because it has one decimal.
            dValue = (dValue - 32d)/1.8d;
        }else if(unitFlag ==16) {//英尺磅  -》 牛米
            unitBean.setUnit("N*m");
            dValue *= 1.355817d;
        }else if(unitFlag ==17) {// 无用参数 0  -》 无用参数 0
        }else if(unitFlag ==18) {//英尺3/秒    -》米3/秒
            unitBean.setUnit("m3/s");
            dValue *= 0.0283168d;
        }
        // Rounding works the same way as in metricToEnglishUnit; a non-numeric value skips it and
        // keeps its original text.
        if(isNumber) {
            value = String.valueOf(dValue);
            if (!TextUtils.isEmpty(value)) {
                int index = value.indexOf(".");
                int length = 0;
                if (index != -1) {
                    length = value.length() - index - 1;
                }
                if (length > 2) {
                    BigDecimal bigDecimal = new BigDecimal(dValue);//注意是传入dValue  不是value
                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                    value = String.valueOf(bigDecimal.doubleValue());
                }
            }
        }
        // The bean is returned even when parsing failed, carrying the target unit together with
        // the untouched input string.
        unitBean.setValue(value);
        return unitBean;
    }

}

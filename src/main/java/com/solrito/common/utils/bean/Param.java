/*
 * Gathers many independent settings into one serializable bean. Each setting sits in a private
 * field with a plain getter and setter that assign and return without checks. Object fields stay
 * null and primitive ones stay 0 until set. Getters return the stored references, so a list or
 * nested bean read from here is shared with this object. Related settings are grouped into nested
 * beans such as SegmentAppend, ResMulti, ResValue and VarValue, and ResValue serves both resValue
 * and reqValue. Only getMinDigit and getMaxDigit compute anything: they turn min or max text with
 * a 0x or 0X prefix into decimal text.
 */
package com.solrito.common.utils.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * @description 请求类
 */

public class Param implements Serializable {

    /**
     * 报文间延时时间
     */
    private long delayMs;
    private String title;

    private String compareValue;//compareValue

    private String compareText;//compareText

    private ParamInfo info;//info
    /**
     * list : 显示内容
     */

    private ParamList list;

    /**
     * Kept as raw fastjson JSONObject entries rather than a typed bean, so readers fetch each
     * button's keys by name and must cope with keys that are absent.
     */
    private List<JSONObject> button;
    private ButtonValue buttonValue;
    private String convertType;
    /**
     * interval, showCount, delayMs, timeout and algoIndex are primitives, so an unset value reads
     * as 0, not null, and readers cannot tell it apart from an explicit 0.
     */
    private int interval;
    private String format;

    private int showCount;

    public SegmentAppend getSegmentAppend() {
        return segmentAppend;
    }

    public void setSegmentAppend(SegmentAppend segmentAppend) {
        this.segmentAppend = segmentAppend;
    }

    private SegmentAppend segmentAppend;//分包请求

    public List<Integer> getId() {
        return id;
    }

    public void setId(List<Integer> id) {
        this.id = id;
    }

    public List<Integer> getShow() {
        return show;
    }

    public void setShow(List<Integer> show) {
        this.show = show;
    }

    public List<Integer> getHide() {
        return hide;
    }

    public void setHide(List<Integer> hide) {
        this.hide = hide;
    }

    /**
     * One declaration for three lists; each starts null, and the getters above return the stored
     * list itself, so adding to a returned list changes this bean.
     */
    private List<Integer> id, show, hide;
    private String reqid;
    private String resid;

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    private String separator;


    public String getIntervalLen() {
        return intervalLen;
    }

    public void setIntervalLen(String intervalLen) {
        this.intervalLen = intervalLen;
    }

    /**
     * Held as text even though interval is an int, so any numeric use of it needs parsing by
     * whoever reads it, with a path for text that is not a number.
     */
    private String intervalLen;//intervalLen

    public String getNumberIsZero() {
        return numberIsZero;
    }

    public void setNumberIsZero(String numberIsZero) {
        this.numberIsZero = numberIsZero;
    }

    private String numberIsZero;//numberIsZero

    public List<DTCValue> getGetArrayValue() {
        return getArrayValue;
    }

    public void setGetArrayValue(List<DTCValue> getArrayValue) {
        this.getArrayValue = getArrayValue;
    }

    /**
     * Like the other lists it starts null; its accessors keep the field name whole, which is why
     * the getter reads getGetArrayValue.
     */
    private List<DTCValue> getArrayValue;//getArrayValue

    public SegmentValue getSegmentValue() {
        return segmentValue;
    }

    public void setSegmentValue(SegmentValue segmentValue) {
        this.segmentValue = segmentValue;
    }

    private SegmentValue segmentValue;

    private String optional;

    private String filter;

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getParam010C() {
        return param010C;
    }

    public void setParam010C(String param010C) {
        this.param010C = param010C;
    }

    private String param010C;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    private String functionName;
    /**
     * Three positional strings stored beside the single arg field further down; none is derived
     * from another, and setting one leaves the others as they were.
     */
    private String arg1;
    private String arg2;
    private String arg3;

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    private String cancel;

    public ReqChecksum getReqChecksum() {
        return reqChecksum;
    }

    public void setReqChecksum(ReqChecksum reqChecksum) {
        this.reqChecksum = reqChecksum;
    }

    private ReqChecksum reqChecksum;

    public ResMulti getResMulti() {
        return resMulti;
    }

    public void setResMulti(ResMulti resMulti) {
        this.resMulti = resMulti;
    }

    private ResMulti resMulti;
    private String syncAsync;

    public String getSyncAsync() {
        return syncAsync;
    }

    public void setSyncAsync(String syncAsync) {
        this.syncAsync = syncAsync;
    }

    /**
     * 变量副本
     */
    private String variantType;

    public String getVariantType() {
        return variantType;
    }

    public void setVariantType(String variantType) {
        this.variantType = variantType;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantValue() {
        return variantValue;
    }

    public void setVariantValue(String variantValue) {
        this.variantValue = variantValue;
    }

    public String getVariantIncrease() {
        return variantIncrease;
    }

    public void setVariantIncrease(String variantIncrease) {
        this.variantIncrease = variantIncrease;
    }

    private String variantName;
    private String variantValue;
    /**
     * variantIncrease is text like variantValue, so any arithmetic between them is done by the
     * reader after parsing both.
     */
    private String variantIncrease;//variantIncrease

    public String getCDB() {
        return CDB;
    }

    public void setCDB(String CDB) {
        this.CDB = CDB;
    }

    private String CDB;

    public String getTaskIdName() {
        return taskIdName;
    }

    public void setTaskIdName(String taskIdName) {
        this.taskIdName = taskIdName;
    }

    private String taskIdName;//taskIdName

    private String flowName;

    public String getArg() {
        return arg;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    private String arg;//arg
    private String times;//times

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    private String funcName;//funcName

    private String req0181;

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getReq0181() {
        return req0181;
    }

    public void setReq0181(String req0181) {
        this.req0181 = req0181;
    }

    public String getCounter20() {
        return counter20;
    }

    public void setCounter20(String counter20) {
        this.counter20 = counter20;
    }

    private String counter20, counter01;

    public String getCounter01() {
        return counter01;
    }

    public void setCounter01(String counter01) {
        this.counter01 = counter01;
    }

    private String var1Get, var2Get;

    public String getVar1Get() {
        return var1Get;
    }

    public void setVar1Get(String var1Get) {
        this.var1Get = var1Get;
    }

    public String getVar2Get() {
        return var2Get;
    }

    public void setVar2Get(String var2Get) {
        this.var2Get = var2Get;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    /**
     * Kept as strings because they may carry a 0x or 0X hex prefix; getMin and getMax return the
     * raw text, while getMinDigit and getMaxDigit return the decimal form.
     */
    private String min, max;

    private String fail;

    public String getFail() {
        return fail;
    }

    public void setFail(String fail) {
        this.fail = fail;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }


    private String pass;
    /**
     * req, bleReq and res are separate strings; setting one never fills another, so each must be
     * set on its own.
     */
    private String req;//req
    private String bleReq;
    private String res;//res

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getBleReq() {
        return bleReq;
    }

    public void setBleReq(String bleReq) {
        this.bleReq = bleReq;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ResValue getResValue() {
        return resValue;
    }

    public void setResValue(ResValue resValue) {
        this.resValue = resValue;
    }



    private String text;//text
    private ResValue resValue;

    /**
     * Reuses the ResValue type, so reqValue has the same start, size, calculate, varSet and varGet
     * fields as resValue but is a separate object set on its own.
     */
    private ResValue reqValue;

    public ResValue getReqValue() {
        return reqValue;
    }

    public void setReqValue(ResValue reqValue) {
        this.reqValue = reqValue;
    }

    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private String varSet;
    /**
     * Typed Object while varSet is a String, so readers must check the runtime type before
     * casting; varGetValue further down holds a VarValue separately.
     */
    private Object varGet;

    public String getVarSet() {
        return varSet;
    }

    public void setVarSet(String varSet) {
        this.varSet = varSet;
    }

    public Object getVarGet() {
        return varGet;
    }

    public void setVarGet(Object varGet) {
        this.varGet = varGet;
    }

    private int algoIndex;

    public int getAlgoIndex() {
        return algoIndex;
    }

    public void setAlgoIndex(int algoIndex) {
        this.algoIndex = algoIndex;
    }

    public List<ItemInfo> getItem() {
        return item;
    }

    public void setItem(List<ItemInfo> item) {
        this.item = item;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    /**
     * Starts null like the other lists; setItem stores the given list itself, so later changes the
     * caller makes to that list show up here.
     */
    private List<ItemInfo> item;//item

    private String segment;

    public VarValue getVarGetValue() {
        return varGetValue;
    }

    public void setVarGetValue(VarValue varGetValue) {
        this.varGetValue = varGetValue;
    }

    /**
     * Separate from varGet above; setting one leaves the other untouched.
     */
    private VarValue varGetValue;

    public List<JSONObject> getButton() {
        return button;
    }

    public void setButton(List<JSONObject> button) {
        this.button = button;
    }

    public ButtonValue getButtonValue() {
        return buttonValue;
    }

    public void setButtonValue(ButtonValue buttonValue) {
        this.buttonValue = buttonValue;
    }

    public ParamInfo getInfo() {
        return info;
    }

    public void setInfo(ParamInfo info) {
        this.info = info;
    }

    public ParamList getList() {
        return list;
    }

    public void setList(ParamList list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompareValue() {
        return compareValue;
    }

    public void setCompareValue(String compareValue) {
        this.compareValue = compareValue;
    }

    public String getCompareText() {
        return compareText;
    }

    public void setCompareText(String compareText) {
        this.compareText = compareText;
    }

    public String getConvertType() {
        return convertType;
    }

    public void setConvertType(String convertType) {
        this.convertType = convertType;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    // Converts a hex-prefixed min value to its decimal string form
    public String getMinDigit() {
        String str = getMin();
        // TextUtils.isEmpty is true for both null and an empty string, so either one is returned
        // as it came in, without reaching the parse.
        if (!TextUtils.isEmpty(str)) {
            try {
                // Uses contains, not startsWith, and strips every 0x or 0X: 0x1F becomes 1F,
                // parses in base 16 to 31, and the method returns "31". Text without the prefix,
                // such as "25", is returned as given and never reparsed.
                if (str.contains("0x") || str.contains("0X")) {
                    // parseInt throws on characters outside 0-9 and A-F and on values above
                    // 0x7FFFFFFF, such as 0xFFFFFFFF; the catch then leaves str untouched, so the
                    // caller gets the prefixed text back. A leading minus survives the strip, so
                    // -0x10 yields "-16".
                    int num = Integer.parseInt(str.replace("0x", "").replace("0X", ""), 16);
                    str = String.valueOf(num);
                }
            } catch (Exception e) {
                // The failure is only printed, not rethrown, so callers receive the original
                // string and no sign that conversion failed.
                e.printStackTrace();
            }
        }
        return str;
    }

    // Converts a hex-prefixed max value to its decimal string form
    public String getMaxDigit() {
        // Repeats the getMinDigit steps on the max field: 0X0A yields "10", while text that cannot
        // parse, such as 0xG1, comes back unchanged after the stack trace is printed.
        String str = getMax();
        if (!TextUtils.isEmpty(str)) {
            try {
                if (str.contains("0x") || str.contains("0X")) {
                    int num = Integer.parseInt(str.replace("0x", "").replace("0X", ""), 16);
                    str = String.valueOf(num);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public long getDelayMs() {
        return delayMs;
    }

    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Accepts any int, including negative values; nothing here clamps or checks it.
     */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}

/*
 * Turns raw diagnostic bytes and hex text into display objects and back again. It parses system
 * lists, reads and rewrites connection parameter blocks, decodes fault-code records, slices
 * live-data values and builds data-stream request strings. It also unpacks CDB package data into a
 * FileInfo and preference-cached segments, and runs the variable and condition steps described by
 * Param objects. One lazily created instance holds the shared state: the vciParam02 byte, the
 * receiveVCIDataMap live-data sink and the isGeneralVariant flag. Variable names containing "g_"
 * go to a separate global map. Fault codes flow from parseDtcDataByValue into queryDTCInfo, or
 * through getArrayValueToDtcInfoList, against definitions from getDtcInfoList, and are then ranked
 * by getDtcFlag.
 */
package com.jalrario.cdi.home.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrito.blesdk.util.AlgorithmUtil;
import com.solrito.blesdk.util.ByteUtil;
import com.solrito.common.utils.CompareUtil;
import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.LanguageUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.ObjectUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.bean.CDBFile;
import com.solrito.common.utils.bean.CDSInfo;
import com.solrito.common.utils.bean.DTCContent;
import com.solrito.common.utils.bean.DTCInfo;
import com.solrito.common.utils.bean.DTCValue;
import com.solrito.common.utils.bean.FileInfo;
import com.solrito.common.utils.bean.ItemInfo;
import com.solrito.common.utils.bean.MenuInfo;
import com.solrito.common.utils.bean.Param;
import com.solrito.common.utils.bean.ReceiveDTCValue;
import com.solrito.common.utils.bean.SysInfo;
import com.solrito.common.utils.bean.VarValue;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.R;
import com.jalrario.cdi.home.bean.CumminsCDSInfo;
import com.jalrario.cdi.home.bean.DiagnosisInfo;
import com.jalrario.cdi.home.bean.DiagnosisSys;
import com.jalrario.cdi.home.bean.UnitBean;
import com.jalrario.cdi.home.bean.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state beyond the constants lives in one shared instance. Any method that reads or writes
 * vciParam02, receiveVCIDataMap or the isGeneralVariant flag therefore affects every caller of
 * getSingleInstance.
 */
public class DataParseUtil {

    private static final String TAG = "DataParseUtil";
    /**
     * Created on the first getSingleInstance call. The constructor reads string resources through
     * Service's application context, so that call must come after the context is available.
     */
    private static DataParseUtil dataParseUtil;
    /**
     * Shared flag. isGeneralVariant(String) sets it to whether the last tested name contains the
     * general prefix, and getObjByMapKey clears it on entry and on exit. The parseVariantBy
     * methods return globalVarMap when it is true, so the order of those calls inside a method
     * decides which map comes back.
     */
    private boolean isGeneralVariant;
    /**
     * Live-data sink supplied from outside through setReceiveVCIDataMap. parseCSDResToList and
     * getCumminsSelectCDSList write display values into it only when it is not null.
     */
    private Map<String, Object> receiveVCIDataMap;
    /**
     * Last byte found after a 0x02 entry in a parameter block handled by getVciBySetting. It keeps
     * its old value when a block has no such entry.
     */
    private byte vciParam02;
    /**
     * Matched anywhere in a name and ignoring case, so both "g_speed" and "ENG_G_X" count as
     * general names.
     */
    public final String GENERAL_FLAG = "g_";//普通流程图变量前缀

    // 历史状态
    private final String DTC_STATE_HISTORY;
    // 当前状态
    private final String DTC_STATE_CURRENT;

    /**
     * Reads the history and current state labels once. DTC states are ranked by whether they
     * contain these labels, so state texts only rank correctly when they use the same app
     * language.
     */
    private DataParseUtil(){
        DTC_STATE_HISTORY = Service.getApplicationContext().getString(R.string.history_state);
        DTC_STATE_CURRENT = Service.getApplicationContext().getString(R.string.current_state);
    }

    public byte getVciParam02() {
        return vciParam02;
    }

    public void setVciParam02(byte vciParam02) {
        this.vciParam02 = vciParam02;
    }

    /**
     * The second null check runs under the class lock, so the constructor runs only once even when
     * several threads make the first call together.
     */
    public static DataParseUtil getSingleInstance(){
        if (dataParseUtil == null){
            synchronized (DataParseUtil.class){
                if (dataParseUtil == null){
                    dataParseUtil = new DataParseUtil();
                }
            }
        }
        return dataParseUtil;
    }

    public boolean isGeneralVariant() {
        return isGeneralVariant;
    }

    public void setGeneralVariant(boolean generalVariant) {
        isGeneralVariant = generalVariant;
    }

    public Map<String, Object> getReceiveVCIDataMap() {
        return receiveVCIDataMap;
    }

    public void setReceiveVCIDataMap(Map<String, Object> receiveVCIDataMap) {
        this.receiveVCIDataMap = receiveVCIDataMap;
    }

    /**
     * 解析故障诊断结果
     */
    public List<DiagnosisInfo> parseDiagnosisResult(byte[] bytes) {
        // Input is a run of groups: a type byte, a count byte, then count entries of 15 bytes
        // each. Null input or fewer than 4 bytes returns null, not an empty list.
        if (bytes == null || bytes.length < 4) return null;

        List<DiagnosisInfo> diagnosisInfoList = new ArrayList<>();
        try {
            int pos = 0;
            // A group starts only while more than 4 bytes remain after pos, so the last 4 bytes
            // never begin a group. Example: 17 bytes (type 1, count 1, one full entry) give one
            // entry and leave pos at 17, which ends the loop.
            while (pos < bytes.length - 4) {
                byte diagnosisType = bytes[pos];
                pos += 1;
                byte num = bytes[pos];
                // Groups with an unaccepted type are skipped. The kxspirit build accepts only
                // types 1 and 2; other builds accept 1 to 28 and 0xF0. The byte is signed, so 0xF0
                // reads as -16 and is recognised by the masked comparison, not by the range test.
                if (BuildType.kxspirit == Service.getBuildType() && (diagnosisType < 1 || diagnosisType > 2)
                        || (diagnosisType & 0xFF) != 0xf0 && (diagnosisType < 1 || diagnosisType > 28)) {
                    // pos still points at the count byte here, so the skip covers it and the
                    // entries. Each entry takes 15 bytes: 4 id, 1 pin, 1 baud, 1 canIDAM, 4 send id
                    // and 4 receive id. num is a signed byte, so counts from 0x80 up are negative.
                    pos += 1 + num * 15;
                    continue;
                }

                // Steps past the count byte; the entries start right after it.
                pos += 1;
                // Stops early when fewer than 4 bytes remain, so a truncated group yields only the
                // entries whose 4-byte id fits.
                for (int j = 0; j < num && pos <= bytes.length - 4; j++) {

                    byte[] transProtocol = new byte[4];
                    System.arraycopy(bytes, pos, transProtocol, 0, transProtocol.length);
                    String idStr = ByteUtil.bytesToHex(transProtocol);
                    pos = pos + 4;

                    // Each later field is read only if room remains. Otherwise it keeps its
                    // default: -1 for pin and baud, an empty string for canIDAM and the two CAN
                    // ids.
                    byte pinByte = -1;
                    if (pos < bytes.length - 1){
                        pinByte = bytes[pos];
                        pos++;
                    }

                    byte baudByte = -1;
                    if (pos < bytes.length - 1){
                        baudByte = bytes[pos];
                        pos++;
                    }

                    String canIDAM = "";
                    if (pos < bytes.length - 1){
                        // Stored as the signed decimal text of the byte, so 0x90 becomes "-112".
                        canIDAM = String.valueOf(bytes[pos]);
                        pos++;
                    }

                    String sendCanId = "";
                    if (pos <= bytes.length - 4){
                        byte[] sendCanIdByte = new byte[4];
                        System.arraycopy(bytes, pos, sendCanIdByte, 0, sendCanIdByte.length);
                        pos = pos + 4;
                        sendCanId = ByteUtil.bytesToHex(sendCanIdByte);
                    }

                    String recvCanId = "";
                    if (pos <= bytes.length - 4){
                        byte[] recvCanIdByte = new byte[4];
                        System.arraycopy(bytes, pos, recvCanIdByte, 0, recvCanIdByte.length);
                        recvCanId = ByteUtil.bytesToHex(recvCanIdByte);
                        pos = pos + 4;
                    }
                    DiagnosisInfo diagnosisInfo = new DiagnosisInfo();
                    diagnosisInfo.setType(diagnosisType);
                    diagnosisInfo.setId(idStr);
                    diagnosisInfo.setPin(pinByte);
                    diagnosisInfo.setBaud(baudByte);
                    diagnosisInfo.setCanIDAM(canIDAM);
                    diagnosisInfo.setSendCanId(sendCanId);
                    diagnosisInfo.setRecvCanId(recvCanId);

                    diagnosisInfoList.add(diagnosisInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Sorted by unsigned type, ascending, so type 0xF0 (240) comes after types 1 to 28. The
        // sort is stable, so entries of the same type keep their byte order.
        Collections.sort(diagnosisInfoList, (diagnosisInfo, t1) -> (diagnosisInfo.getType() & 0xFF) - (t1.getType() & 0xFF));
        return diagnosisInfoList;
    }

    /**
     * 按id在诊断列表中递归替换对应的系统
     */
    public List<DiagnosisInfo> parseTaskIdOneDiagnosisList(String taskId, DiagnosisInfo diagnosisInfo, List<DiagnosisInfo> diagnosisInfos) {
        // An empty id leaves the list untouched. Lists are changed in place and the same list
        // object is returned, so callers see the replacement through either reference.
        if (TextUtils.isEmpty(taskId)) return diagnosisInfos;

        // Within one level, only the first entry whose id matches (ignoring case) is replaced, and
        // then the loop ends. Entries that do not match have their child lists searched
        // recursively. A hit in one child list does not stop the search in later siblings, so the
        // same id under several parents is replaced under each.
        for (int i = 0; i < diagnosisInfos.size(); i++) {
            DiagnosisInfo info = diagnosisInfos.get(i);
            if (info == null) continue;

            if (taskId.equalsIgnoreCase(info.getId())) {
                diagnosisInfos.set(i, diagnosisInfo);
                break;
            } else {
                List<DiagnosisInfo> infoList = info.getInfoList();
                if (infoList == null || infoList.size() <= 0) continue;
                info.setInfoList(parseTaskIdOneDiagnosisList(taskId, diagnosisInfo, infoList));
                diagnosisInfos.set(i,info);
            }
        }
        return diagnosisInfos;
    }

    /**
     * 设置VCI参数
     */
    public String getVciBySetting(String vciStr, byte canSpeedIndex, byte isCheckSum, String crsAddress,
                                  String moduleIP, String moduleMask, int position) {

        // Expects hex for a block whose byte at position is 0x10 or 0x19, followed by entries of a
        // type byte plus a fixed-size value. Under 0x10 the entries are rewritten in place; under
        // 0x19 a new hex string is built so that missing baud and checksum entries can be added.
        // Any other head byte returns the bytes re-encoded unchanged. Any exception, such as
        // position lying past the end, returns vciStr as given.
        try {
            if (TextUtils.isEmpty(vciStr)) return vciStr;
            byte[] bytes = ByteUtil.hexStringToBytes(vciStr);
            if (bytes == null) return ByteUtil.bytesToHex(bytes);

            // Value sizes after the type byte: 0x01 three; 0x02, 0x03, 0x0C and 0x0D one; 0x04 to
            // 0x08 four; 0x09 to 0x0B two. An unknown type ends the scan. Each branch leaves i on
            // the last value byte, so the loop's i++ lands on the next type byte.
            if (bytes[position] == 0x10) {
                int pos = position + 1;
                int cdsLen = bytes.length;
                for (int i = pos; i < cdsLen; i++) {
                    byte typeByte = bytes[i];
                    if (typeByte == 0x01) {
                        int baudRate = 0;
                        // canSpeedIndex 0, 1 and 2 select 250000, 500000 and 1000000. Any other
                        // index leaves the stored baud as it is and only skips the entry.
                        if (canSpeedIndex == 0) baudRate = 250000;
                        else if (canSpeedIndex == 1) baudRate = 500000;
                        else if (canSpeedIndex == 2) baudRate = 1000000;

                        if (baudRate == 0) {
                            // Three plus the loop's increment skips the type byte and its three
                            // value bytes.
                            i += 3;
                            continue;
                        }

                        byte[] baudByte = ByteUtil.getByteArrayOfInt3(baudRate);
                        i++;
                        // 确保不会越界复制
                        if (cdsLen > i + 3) {
                            System.arraycopy(baudByte, 0, bytes, i, 3);
                        }
                        i += 2;
                    } else if (typeByte == 0x02 || typeByte == 0x03 || typeByte == 0x0C || typeByte == 0x0D) {
                        i++;
                        if (i >= cdsLen) continue;
                        // vciParam02 records the byte before any change. The field stays updated
                        // even if a later step throws and the original vciStr is returned.
                        if (typeByte == 0x02) vciParam02 = bytes[i];
                        if (typeByte == 0x03 && !TextUtils.isEmpty(crsAddress))
                            bytes[i] = Byte.parseByte(crsAddress);
                        if (typeByte == 0x0C) {
                            // -1 means keep the current checksum byte. Either way the 0x0C entry
                            // ends the scan, so entries after it are not rewritten.
                            if (isCheckSum != -1) bytes[i] = isCheckSum;
                            break;
                        }
                    } else if (typeByte == 0x04) {
                        // The IP and mask are hex strings written byte for byte from the position
                        // after the type byte. The scan then skips four value bytes, whatever
                        // length the hex gave.
                        byte[] ipBytes = ByteUtil.hexStringToBytes(moduleIP);
                        i++;
                        if (ipBytes != null && cdsLen > i + ipBytes.length) {
                            System.arraycopy(ipBytes, 0, bytes, i, ipBytes.length);
                        }
                        i += 3;
                    } else if (typeByte == 0x05) {
                        byte[] maskBytes = ByteUtil.hexStringToBytes(moduleMask);
                        i++;
                        if (maskBytes != null && cdsLen > i + maskBytes.length) {
                            System.arraycopy(maskBytes, 0, bytes, i, maskBytes.length);
                        }
                        i += 3;
                    } else if (typeByte == 0x09 || typeByte == 0x0A || typeByte == 0x0B) {
                        // 0x09 to 0x0B carry two value bytes and 0x06 to 0x08 carry four; they are
                        // skipped unchanged.
                        i += 2;
                    } else if (typeByte == 0x06 || typeByte == 0x07 || typeByte == 0x08) {
                        i += 4;
                    } else {
                        break;
                    }
                }
            } else if (bytes[position] == 0x19) {
                int pos = position + 1;

                StringBuilder sb = new StringBuilder();
                // The rebuilt string always starts with the head byte, so bytes before position
                // are not carried into the result.
                sb.append("19");

                int cdsLen = bytes.length;
                boolean baudFlag = false;
                boolean checkFlag = false;

                int i = pos;
                for (; i < cdsLen; i++) {
                    byte idByte = bytes[i];
                    String idStr = ByteUtil.byteToHex(idByte);
                    if (idByte == 0x01) {
                        sb.append(idStr);
                        i++;
                        byte[] byteArray = new byte[3];
                        if (cdsLen >= i + 3) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                        }
                        sb.append(ByteUtil.bytesToHex(byteArray));
                        i += 2;
                        baudFlag = true;
                    } else if (idByte == 0x02 || idByte == 0x03) {
                        sb.append(idStr);
                        i++;
                        if (cdsLen > i){
                            sb.append(ByteUtil.byteToHex(bytes[i]));
                        }
                        if (idByte == 0x02) vciParam02 = bytes[i];
                    } else if (idByte == 0x04) {
                        sb.append(idStr);
                        i++;
                        byte[] byteArray = new byte[4];
                        if (cdsLen >= i + 4) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                        }
                        sb.append(ByteUtil.bytesToHex(byteArray));
                        i += 3;
                    } else if (idByte == 0x05) {
                        sb.append(idStr);
                        i++;
                        byte[] byteArray = new byte[4];
                        if (cdsLen >= i + 4) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                        }
                        sb.append(ByteUtil.bytesToHex(byteArray));
                        i += 3;
                    } else if (idByte == 0x06 || idByte == 0x07 || idByte == 0x08) {
                        sb.append(idStr);
                        i++;
                        byte[] byteArray = new byte[4];
                        if (cdsLen >= i + 4) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                        }
                        sb.append(ByteUtil.bytesToHex(byteArray));
                        i += 3;
                    } else if (idByte == 0x09 || idByte == 0x0A || idByte == 0x0B) {
                        sb.append(idStr);
                        i++;
                        byte[] byteArray = new byte[2];
                        if (cdsLen >= i + 2) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                        }
                        sb.append(ByteUtil.bytesToHex(byteArray));
                        i += 1;
                    } else if (idByte == 0x0c) {
                        sb.append(idStr);
                        i++;
                        sb.append(ByteUtil.byteToHex(bytes[i]));
                        // Reaching a checksum entry does not stop this scan, unlike in the 0x10
                        // branch.
                        checkFlag = true;
                    } else {
                        break;
                    }
                }

                // A block that already has both entries is returned exactly as given, and the
                // canSpeedIndex and isCheckSum arguments are not applied.
                if (baudFlag && checkFlag) return vciStr;

                // A missing baud entry is inserted right after the head "19", ahead of all copied
                // entries. Example: "190205AA" with canSpeedIndex 1 scans 02 05 and stops at AA.
                // It becomes "19", "01", the three-byte form of 500000 and "0205"; then "0C" and
                // the checksum byte are added, and "AA" is appended last.
                if (!baudFlag) {
                    String new19CMDStr = sb.toString();
                    StringBuilder newStr = new StringBuilder();

                    if (new19CMDStr.length() > 1) {
                        newStr.append(new19CMDStr.substring(0, 2));
                    }
                    newStr.append("01");

                    int baudRate = 0;
                    if (canSpeedIndex == 0) baudRate = 250000;
                    else if (canSpeedIndex == 1) baudRate = 500000;
                    else if (canSpeedIndex == 2) baudRate = 1000000;

                    // An unknown speed index inserts a zero baud value rather than leaving the
                    // entry out.
                    if (baudRate == 0) newStr.append("000000");
                    else newStr.append(ByteUtil.bytesToHex(ByteUtil.getByteArrayOfInt3(baudRate)));

                    if (new19CMDStr.length() > 2) {
                        newStr.append(new19CMDStr.substring(2));
                    }
                    sb = newStr;
                }

                if (!checkFlag) {
                    // The checksum entry goes after the copied entries and before any unparsed
                    // tail.
                    sb.append("0C").append(ByteUtil.byteToHex(isCheckSum));
                }

                // 追加解析结束位置之后的剩余数据
                if (cdsLen > i) {
                    // i is where the scan stopped. It is either an unknown type byte, which is
                    // appended together with everything after it, or the end of the data, which
                    // appends nothing.
                    sb.append(ByteUtil.byteToHex(bytes[i]));
                    int next = i + 1;
                    if (next < cdsLen) {
                        int restLen = cdsLen - next;
                        byte[] tempBytes = new byte[restLen];
                        System.arraycopy(bytes, next, tempBytes, 0, restLen);
                        sb.append(ByteUtil.bytesToHex(tempBytes));
                    }
                }
                return sb.toString();
            }

            return ByteUtil.bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vciStr;
    }

    /**
     * 通过发送指令获取Dialog信息
     */
    public DiagnosisInfo getDialogInfoByReq(String canIDDialogData, int position) {

        // Reads the same kind of type-and-value block as getVciBySetting but only collects fields.
        // The result is built even when the head byte is neither 0x19 nor 0x10; it then holds only
        // the head and the defaults (baud -1, pin 0, flag 0). Empty or unparsable input returns
        // null, as does any exception.
        try {
            if (TextUtils.isEmpty(canIDDialogData)) return null;
            byte[] bytes = ByteUtil.hexStringToBytes(canIDDialogData);
            if (bytes == null) return null;

            byte dialogHead = bytes[position];
            byte dialogBaud = -1;
            byte dialogPin = 0;
            String dialogCanIDAM = "";
            String dialogSCanId = "";
            String dialogRCanId = "";
            int dialogFlag0B = 0;

            // 按类型字节依次解析参数
            if (dialogHead == 0x19 || dialogHead == 0x10) {
                int pos = position + 1;
                int cdsLen = bytes.length;
                int i = pos;
                // Unlike the for loops in getVciBySetting, each branch here moves i past its whole
                // entry itself. Entry sizes, counting the type byte: 0x01 four; 0x02, 0x0D and
                // 0x03 two; 0x04 to 0x08 five; 0x09 to 0x0B three. 0x0C and unknown types end the
                // scan.
                while (i < cdsLen) {
                    byte typeByte = bytes[i];
                    if (typeByte == 0x01) {
                        i++;
                        // 确保不会越界读取
                        if (cdsLen > i + 3) {
                            int baudRate = ByteUtil.getIntByByte3(bytes, i);
                            // The three-byte baud is mapped back to a speed index: 250000 to 0,
                            // 500000 to 1, 1000000 to 2. Any other rate keeps -1, so this index
                            // and the one getVciBySetting takes agree only for these three rates.
                            if (baudRate > 0) {
                                if (baudRate == 250000) {
                                    dialogBaud = 0;
                                } else if (baudRate == 500000) {
                                    dialogBaud = 1;
                                } else if (baudRate == 1000000) {
                                    dialogBaud = 2;
                                }
                            }
                        }
                        i += 3;
                    } else if (typeByte == 0x02 || typeByte == 0x0d) {
                        i += 2;
                    } else if (typeByte == 0x03) {
                        i++;
                        if (cdsLen > i) {
                            // Kept as the signed decimal text of the byte, matching what
                            // parseDiagnosisResult stores for canIDAM.
                            dialogCanIDAM = String.valueOf(bytes[i]);
                        }
                        i++;
                    } else if (typeByte == 0x04 || typeByte == 0x05) {
                        i++;
                        // 确保不会越界复制
                        byte[] byteArray = new byte[4];
                        if (cdsLen > i + 4) {
                            System.arraycopy(bytes, i, byteArray, 0, byteArray.length);
                            // Type 0x04 gives the send id and 0x05 the receive id, each as 4 bytes
                            // of hex.
                            if (typeByte == 4) dialogSCanId = ByteUtil.bytesToHex(byteArray);
                            else dialogRCanId = ByteUtil.bytesToHex(byteArray);
                        }
                        i = i + 4;
                    } else if (typeByte == 0x06 || typeByte == 0x07 || typeByte == 0x08) {
                        i += 5;
                    } else if (typeByte == 0x09 || typeByte == 0x0A) {
                        i += 3;
                    } else if (typeByte == 0x0b) {
                        i++;
                        // 确保不会越界复制
                        byte[] newDataByte = new byte[2];
                        if (cdsLen > i + 2) {
                            System.arraycopy(bytes, i, newDataByte, 0, newDataByte.length);
                            // flag0B becomes 1 only when the two value bytes are exactly 00 10;
                            // any other value leaves it 0.
                            if (newDataByte[0] == 0x00 && newDataByte[1] == 0x10) {
                                dialogFlag0B = 1;
                            }
                        }
                        i = i + 2;
                    } else if (typeByte == 0x0c) {
                        i++;
                        // 确保不会越界读取
                        if (cdsLen > i) {
                            // In this parser the byte after 0x0C is taken as the pin, and the scan
                            // stops there.
                            dialogPin = bytes[i];
                        }
                        break;
                    } else {
                        break;
                    }
                }
            }

            DiagnosisInfo diagnosisInfo = new DiagnosisInfo();
            diagnosisInfo.setHead(dialogHead);
            diagnosisInfo.setBaud(dialogBaud);
            diagnosisInfo.setPin(dialogPin);
            diagnosisInfo.setFlag0B(dialogFlag0B);
            // Empty strings are not written, so the DiagnosisInfo keeps its own defaults for any
            // field the block did not supply.
            if (!TextUtils.isEmpty(dialogCanIDAM)) diagnosisInfo.setCanIDAM(dialogCanIDAM);
            if (!TextUtils.isEmpty(dialogSCanId)) diagnosisInfo.setSendCanId(dialogSCanId);
            if (!TextUtils.isEmpty(dialogRCanId)) diagnosisInfo.setRecvCanId(dialogRCanId);
            return diagnosisInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据数据获取cds列表最终显示数据(通常用于低频数据的解析)
     */
    public CDSInfo getCDSInfoByValue(String varValue, String hexString, CDSInfo cds){
        // Changes and returns the given cds: its real value becomes its calculate formula applied
        // to hexString through AlgorithmUtil. Null comes back when hexString or varValue is empty
        // or cds is null.
        if (TextUtils.isEmpty(hexString) || (TextUtils.isEmpty(varValue) || cds == null)) return null;

        String realValue = AlgorithmUtil.getValueByCalculate(cds.getCalculate(), hexString, "");
        cds.setRealValue(realValue);
        return cds;
    }

    /**
     * 获取FileInfo内部的Menu
     *
     * @param fileInfo
     * @return
     */
    public MenuInfo getMenuInfo(FileInfo fileInfo) {
        // A null fileInfo gives null instead of throwing.
        MenuInfo menuInfo = null;
        if (fileInfo != null) {
            menuInfo = fileInfo.getMenu();
        }
        return menuInfo;
    }

    /**
     * 获取FileInfo内部的alias
     *
     * @param fileInfo
     * @return
     */
    public MenuInfo getAliasInfo(FileInfo fileInfo) {
        // A null fileInfo gives null instead of throwing.
        MenuInfo aliasInfo = null;
        if (fileInfo != null) {
            aliasInfo = fileInfo.getAlias();
        }
        return aliasInfo;
    }

    /**
     * 根据数据解析DTC列表数据
     */
    public ReceiveDTCValue parseDtcDataByValue(String hexString, String strType, VarValue varValue, String protocol, boolean is85Service) {
        // strType names the record layout. The exact text "Byte_Byte2Array_ByteArray" selects the
        // count-prefixed format of get99ReceiveDTCValue; every other value is split into field
        // sizes by getCommonReceiveDTCValue.
        if (TextUtils.isEmpty(hexString) || TextUtils.isEmpty(strType) || varValue == null) return null;

        byte[] dataByte = ByteUtil.hexStringToBytes(hexString);
        // Hex that does not parse, or parses to no bytes, gives null, so callers cannot tell it
        // apart from missing input.
        if (dataByte == null || dataByte.length < 1) return null;

        if ("Byte_Byte2Array_ByteArray".equals(strType)) {
            return get99ReceiveDTCValue(varValue, dataByte);
        }
        return getCommonReceiveDTCValue(varValue, strType, dataByte, protocol,is85Service);
    }

    /**
     * Splits dataByte into fixed-size records and computes an id and a state text for each from
     * the byte formulas in varValue. It drops filtered and hidden records and resolves repeated
     * ids by their state. The result's len is the number of records in the data, counted before
     * any are dropped.
     */
    private ReceiveDTCValue getCommonReceiveDTCValue(VarValue varValue, String strType, byte[] dataByte, String protocol, boolean is85Service) {
        ReceiveDTCValue receiveDtcValue = null;

        int valueLen = 0, intervalLen = 0;
        int count;
        // Field sizes come from getLenByType for each part separated by "_". The first part's size
        // is the id length and the sum is the record size. Example: "Byte2Array_Byte_Byte" gives
        // valueLen 2 and intervalLen 4, so 12 bytes make 3 records.
        if (strType.contains("_")) {
            String[] strArray = strType.split("_");
            for (int i = 0; i < strArray.length; i++) {
                String str = strArray[i];
                int length = getLenByType(str);
                //取各个字段累加得到总长度
                if (i == 0) valueLen = length; // 默认第一个是值  只取值长度
                intervalLen += length;
            }
        } else {
            valueLen = getLenByType(strType);
            intervalLen = valueLen;
        }
        // A first part that getLenByType cannot size, such as "Word", gives valueLen 0 and returns
        // null. An unsizable later part only adds 0 to the record size.
        if (valueLen <= 0 || intervalLen <= 0) return null;

        // 算长度
        int cutLen = dataByte.length;
        count = cutLen / intervalLen;
        // For the 85 service, a record size of 5 with a tail of at least 3 bytes counts as one
        // more record. The data is widened with zero bytes so that record can be read. Example: 13
        // bytes give 2 full records and a 3-byte tail, so count becomes 3 and record 3 reads bytes
        // 10 to 14, with 13 and 14 as zeros.
        if (is85Service){
            int lastTripLen = cutLen % intervalLen;
            if (intervalLen == 5 && lastTripLen >= 3) {//末尾不足一组但不少于3字节时补为一组
                count++;
                byte[] newDataByte = new byte[cutLen + lastTripLen];
                System.arraycopy(dataByte, 0, newDataByte, 0, cutLen);
                dataByte = newDataByte;
            }
        }

        receiveDtcValue = new ReceiveDTCValue();
        receiveDtcValue.setLen(count);
        // With count 0 the result has len 0, and neither idList nor dtcInfoMap is set.
        if (count > 0) {
            Map<String, DTCInfo> dtcInfoMap = new ConcurrentHashMap<>();
            List<String> idList = new ArrayList<>();

            String byte0 = varValue.getByte0();
            String byte1 = varValue.getByte1();
            String byte2 = varValue.getByte2();
            String byte3 = varValue.getByte3();
            String byte4 = varValue.getByte4();
            // byte0 to byte4 are per-byte formulas that getValueByCalculate or getStateByCalculate
            // evaluates on each record; filter is a comma list of ids to drop.
            String filter = varValue.getFilter();

            int pos = 0;
            for (int i = 0; i < count; i++, pos += intervalLen) {
                byte[] byteArray = ByteUtil.getBytesByIndex(dataByte, pos, intervalLen);
                String id="",state = "";
                try {
                    //状态为@@@@@hide时跳过不显示
                    if ("SAE1939_5Bytes".equalsIgnoreCase(protocol)) {
                        state = getStateByCalculate(byte4, byteArray);
                    }else {
                        state = getStateByCalculate(byte3, byteArray);
                    }
                    if ("@@@@@hide".equals(state)) continue;
                    //解析各字节计算
                    byte value0 = getValueByCalculate(byte0, byteArray, 0);
                    byte value1 = getValueByCalculate(byte1, byteArray, 1);
                    byte value2 = getValueByCalculate(byte2, byteArray, 2);
                    byte value3 = getValueByCalculate(byte3, byteArray, 3);
                    byte[] valueBytes = new byte[]{value0, value1, value2, value3};
                    //获取id
                    byte[] idByte;
                    // For "SAE1939_5Bytes" the id is always the four computed bytes. Otherwise it
                    // is the first valueLen of them, and a valueLen above 4 gives that many zero
                    // bytes.
                    if ("SAE1939_5Bytes".equalsIgnoreCase(protocol)) {
                        idByte = valueBytes;
                        id = ByteUtil.bytesToHex(idByte);
                    } else {
                        idByte = new byte[valueLen];//截取需要的字节
                        if (valueLen <= 4) System.arraycopy(valueBytes, 0, idByte, 0, valueLen);
                        id = ByteUtil.bytesToHex(idByte);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Filtered ids are dropped before duplicate handling, through filterDtcById.
                if (!TextUtils.isEmpty(filter) && filterDtcById(filter, id)) continue;

                // Example: id 0102 seen first with a current state and then with a history state
                // keeps the current record. Seen first as history and then as current, the current
                // record replaces it in the map and 0102 is added to idList a second time. A set
                // state also replaces an empty one, and the reverse.
                DTCInfo dtcInfo = dtcInfoMap.get(id);
                if (dtcInfo != null) { //重复的数据
                    String state0 = dtcInfo.getState();
                   // 状态处理 (两边状态都为空 | 当前状态与已存状态一致 | 新状态为历史状态而已存的不是) 时跳过
                    if ((TextUtils.isEmpty(state0) && TextUtils.isEmpty(state)) ||
                        (!TextUtils.isEmpty(state0) && !TextUtils.isEmpty(state)
                        && (state.equalsIgnoreCase(state0)
                        || !containsIgnoreCase(state0, DTC_STATE_HISTORY)
                        && containsIgnoreCase(state, DTC_STATE_HISTORY)))){
                        continue;
                    }
                }

                int flag = getDtcFlag(state);
                DTCInfo info = new DTCInfo();
                idList.add(id);
                info.setFlag(flag);
                info.setId(id);
                info.setState(state);
                dtcInfoMap.put(id, info);
            }
            receiveDtcValue.setIdList(idList);
            receiveDtcValue.setDtcInfoMap(dtcInfoMap);
        }

        return receiveDtcValue;
    }

    /**
     * Returns true when id, converted by hexStrToDecimal, equals any comma-separated filter entry.
     * Entries with a 0x or 0X prefix are converted the same way; others are read as decimal by
     * Integer.parseInt, so entries must have no spaces. An entry in neither form throws
     * NumberFormatException to the caller. An empty filter or id keeps the record.
     */
    private boolean filterDtcById(String filter, String id) {
        if (TextUtils.isEmpty(filter) || TextUtils.isEmpty(id)) return false;

        String[] filters = filter.split(",");
        int newId = ByteUtil.hexStrToDecimal(id);
        for (String item : filters){
            int tempValue;
            if (item.contains("0x") || item.contains("0X")){
                tempValue = ByteUtil.hexStrToDecimal(item.replace("0x","").replace("0X",""));
            }else {
                tempValue = Integer.parseInt(item);
            }

            if (tempValue == newId) return true;
        }

        return false;
    }

    /**
     * 获取无重复的DTC
     */
    public List<DTCInfo> getOnlyDtcListByObj(Object dtcObj){
        // Works on the caller's list itself, which the cast assumes holds DTCInfo, and removes
        // entries from it. For each pair with the same id, a later entry whose state contains the
        // history label is removed first; otherwise the earlier one is removed if its own state
        // does. Pairs where neither is history are both kept. Null input returns null.
        List<DTCInfo> dtcInfoList = null;
        if (dtcObj != null){
            dtcInfoList = (List<DTCInfo>) dtcObj;

            for (int i = 0; i < dtcInfoList.size()-1; i++){
                DTCInfo dtcInfo = dtcInfoList.get(i);
                String state = dtcInfo.getState();
                for (int j = dtcInfoList.size() - 1; j > i; j--){
                    DTCInfo dtcInfo1 = dtcInfoList.get(j);
                    if (dtcInfo1.getId().equals(dtcInfo.getId())){
                        String state1 = dtcInfo1.getState();
                        // 后者为历史状态时删除后者
                        if (!TextUtils.isEmpty(state1) && containsIgnoreCase(state1, DTC_STATE_HISTORY)){
                            // Decrementing i before the outer i++ makes the loop look at index i
                            // again. After removing the later entry, the same entry is compared
                            // with the rest; after removing the earlier one, the entry that moved
                            // into its slot is checked.
                            i--;
                            dtcInfoList.remove(dtcInfo1);
                            break;
                        }

                        // 前者为历史状态时删除前者
                        if (!TextUtils.isEmpty(state) && containsIgnoreCase(state, DTC_STATE_HISTORY)) {
                            i--;
                            dtcInfoList.remove(dtcInfo);
                            break;
                        }
                    }
                }
            }
        }
        return dtcInfoList;
    }

    /**
     * Reduces a formula result to one byte: the decimal text from AlgorithmUtil is turned into hex
     * and then bytes, and the last byte is kept. An empty formula, or a result that gives no
     * bytes, returns src[position]. A position outside src returns 0, and so does a conversion
     * error.
     */
    private byte getValueByCalculate(String data, byte[] src, int position){
        byte res = 0;

        if (src == null || src.length <= position) return res;

        String valueStr = AlgorithmUtil.getValueByCalculate(data, src, null);
        try {
            byte[] valueBytes = ByteUtil.hexStringToBytes(ByteUtil.decimalStrToHex(valueStr));
            if (valueBytes == null || valueBytes.length <= 0){
                return src[position];
            }
            res = valueBytes[valueBytes.length-1];

            if (TextUtils.isEmpty(data)) res = src[position];
        }catch (Exception e){
        }

        return res;
    }

    private String getStateByCalculate(String data, byte[] src) {
        return AlgorithmUtil.getValueByCalculate(data, src, null);
    }

    /**
     * Strips every "Array" and "Byte" and reads the rest as a decimal count. "Byte" and
     * "ByteArray" give 1, "Byte2Array" gives 2, empty or null gives 0, and leftover text that is
     * not a number gives 0 after printing the stack trace.
     */
    private int getLenByType(String strType){
        if (TextUtils.isEmpty(strType)) return 0;
        String tempStr = strType.replace("Array", "").replace("Byte", "");
        try {
            if (TextUtils.isEmpty(tempStr)) return 1;
            return Integer.parseInt(tempStr);
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Parses a count-prefixed layout: byte 0 is the number N of 3-byte records that follow from
     * byte 1. Each record is laid out as [N, b0, b1, b2], so the byte1 and byte2 formulas see b0
     * at index 1 and b1 at index 2, giving a 2-byte id. b2 is decoded as a status byte.
     */
    private ReceiveDTCValue get99ReceiveDTCValue(VarValue varValue, byte[] dataByte){
        if (dataByte == null || dataByte.length <= 3) return null;

        byte dtcLen = dataByte[0];
        // N is signed, so values from 0x80 up are negative and return null, and the data must be
        // longer than 3N bytes. Example: N 2 needs at least 7 bytes, covering records at bytes 1
        // to 3 and 4 to 6.
        if (dtcLen <= 0 || dataByte.length <= dtcLen * 3) return null;

        String byte1 = varValue.getByte1();
        String byte2 = varValue.getByte2();

        ReceiveDTCValue receiveDtcValue = new ReceiveDTCValue();
        // len is N even when filtering or duplicate handling keeps fewer records.
        receiveDtcValue.setLen(dtcLen);
        Map<String, DTCInfo> dtcInfoMap = new ConcurrentHashMap<>();
        List<String> idList = new ArrayList<>();

        int unitLen = 3;
        int pos = 1;
        String filter = varValue.getFilter();

        for (int i = 0; i < dtcLen; i++, pos += unitLen) {
            DTCInfo dtcInfo = new DTCInfo();
            byte[] newDataByte = ByteUtil.getBytesByIndex(dataByte, pos, unitLen);
            byte[] byteArray = new byte[unitLen + 1];
            byteArray[0] = dataByte[0];//数值数量
            String id = "";
            try {
                //获取id
                System.arraycopy(newDataByte, 0, byteArray, 1, unitLen);
                byte idHigh = getValueByCalculate(byte1, byteArray, 1);
                byte idLow = getValueByCalculate(byte2, byteArray, 2);
                byte[] idByte = new byte[2];
                idByte[0] = idHigh;
                idByte[1] = idLow;
                id = ByteUtil.bytesToHex(idByte);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(filter) && filterDtcById(filter, id)) continue;

            // getDtcStatusByCalculate returns comma-separated text. Its first four parts fill
            // symptom, check, state and fault light in that order; a result without a comma leaves
            // all four unset.
            String status = AlgorithmUtil.getDtcStatusByCalculate(byteArray[3]);
            if (!TextUtils.isEmpty(status) && status.contains(",")){
                String[] strings = status.split(",");
                dtcInfo.setSymptom(strings[0]);// 故障性质
                dtcInfo.setCheck(strings[1] );// 检测状态
                dtcInfo.setState(strings[2] );// 故障历史
                dtcInfo.setFaultLight(strings[3]);// 故障灯状态
            }

            // Repeated ids follow the same rule as in getCommonReceiveDTCValue, comparing the
            // state part of the decoded status.
            DTCInfo dtcInfo1 = dtcInfoMap.get(id);
            String state = dtcInfo.getState();
            if (dtcInfo1 != null) {
                String state1 = dtcInfo1.getState();
                //状态处理(两边状态都为空 | 当前状态与已存状态一致 | 新状态为历史状态而已存的不是)时跳过
                if ((TextUtils.isEmpty(state1) && TextUtils.isEmpty(state)) ||
                    (!TextUtils.isEmpty(state1)  && !TextUtils.isEmpty(state) &&
                    (state.equalsIgnoreCase(state1) || !containsIgnoreCase(state1, DTC_STATE_HISTORY)
                    && containsIgnoreCase(state, DTC_STATE_HISTORY)))) {
                    continue;
                }
            }

            int flag = getDtcFlag(state);
            idList.add(id);
            dtcInfo.setId(id);
            dtcInfo.setFlag(flag);
            dtcInfoMap.put(id,dtcInfo);
        }
        receiveDtcValue.setIdList(idList);
        receiveDtcValue.setDtcInfoMap(dtcInfoMap);
        return receiveDtcValue;
    }

    /**
     * 获取CDS选择项目
     * @param allList 所有项目
     * @param objList 选择项目
     * @return 选中的项目
     */
    public List<CDSInfo> getSelectCDSInfoList(List<CDSInfo> allList, List<Object> objList) {
        // With no selection, the full list itself is returned. Otherwise the result holds deep
        // copies from allList in objList order, each matched by its "index" field, and selections
        // with no match are skipped. Each objList item must be a fastjson JSONObject; any other
        // type throws, and the items picked so far are returned.
        List<CDSInfo> cdsList = allList;
        try {
            if (allList == null || objList == null || objList.size() <= 0) {
                return cdsList;
            }

            cdsList = new ArrayList<>();

            List<CDSInfo> tempCDSInfoList = (List<CDSInfo>) ObjectUtil.deepCopy(allList);
            if (tempCDSInfoList == null || tempCDSInfoList.size() <= 0)
                return cdsList;

            int infoListSize = tempCDSInfoList.size();
            for (int i = 0; i < objList.size(); i++) {
                JSONObject jsonObject = (JSONObject) objList.get(i);
                int localIndex = jsonObject.getIntValue("index");
                for (int j = 0; j < infoListSize; j++) {
                    CDSInfo info = tempCDSInfoList.get(j);
                    if (info == null) continue;
                    if (info.getIndex() == localIndex) {
                        cdsList.add(info);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cdsList;
    }

    /**
     * 获取选择的康明斯CDS
     *
     * @param allList       所有的CDS项目
     * @param selectObjList 已选CDS项目
     * @param count         最大请求数量
     * @return 康明斯CDS信息
     */
    public CumminsCDSInfo getSelectCumminsCDSInfo(List<CDSInfo> allList, List<Object> selectObjList, int count) {
        // A count of 0 means 10; a negative count puts nothing into the request.
        count = count == 0 ? 10 : count;
        CumminsCDSInfo cumminsCDSInfo = new CumminsCDSInfo();
        List<CDSInfo> cdsList = allList;
        // If either list is null, or the selection is empty, cdsInfoList is allList and no request
        // is built.
        if (allList != null && selectObjList != null) {
            try {
                if (selectObjList.size() <= 0) {
                    cumminsCDSInfo.setCdsInfoList(cdsList);
                    return cumminsCDSInfo;
                }

                cdsList = new ArrayList<>();
                List<CDSInfo> realCDSInfoList = new ArrayList<>();

                List<CDSInfo> tempCDSInfoList = (List<CDSInfo>) ObjectUtil.deepCopy(allList);
                if (tempCDSInfoList == null || tempCDSInfoList.size() <= 0) {
                    cumminsCDSInfo.setCdsInfoList(cdsList);
                    return cumminsCDSInfo;
                }

                // cdsInfoList gets every matched selection as a deep copy, while only the first
                // count go into reqCDSInfoList and the request.
                StringBuilder reqStr = new StringBuilder();

                int itemCount = 0;
                int infoListSize = tempCDSInfoList.size();
                for (int i = 0; i < selectObjList.size(); i++) {
                    JSONObject jsonObject = (JSONObject) selectObjList.get(i);
                    int localIndex = jsonObject.getIntValue("index");
                    CDSInfo indexInfo = null;
                    for (int j = 0; j < infoListSize; j++) {
                        CDSInfo info = tempCDSInfoList.get(j);
                        if (info == null) continue;
                        if (info.getIndex() == localIndex) {
                            indexInfo = info;
                            break;
                        }
                    }
                    if (indexInfo == null) continue;

                    itemCount++;
                    cdsList.add(indexInfo);
                    if (itemCount <= count) {
                        // Each request part is the req text without its first two characters, and
                        // the request starts with the part count converted by decimalStrToHex.
                        // Example: with count 2 and selected reqs "AB0102", "AB0304" and "AB0506",
                        // cdsReq is the hex of 2 followed by "01020304", and all three are in
                        // cdsInfoList.
                        String req = indexInfo.getReq();
                        if (!TextUtils.isEmpty(req) && req.length() > 2)
                            req = req.substring(2);
                        reqStr.append(req);
                        realCDSInfoList.add(indexInfo);
                    }
                }

                String req = ByteUtil.decimalStrToHex(realCDSInfoList.size() + "");
                cumminsCDSInfo.setReqCDSInfoList(realCDSInfoList);
                cumminsCDSInfo.setCdsReq(req + reqStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An exception midway leaves cdsInfoList unset, so it falls back to the list built so far.
        if (cumminsCDSInfo.getCdsInfoList() == null)
            cumminsCDSInfo.setCdsInfoList(cdsList);

        return cumminsCDSInfo;
    }

    /**
     * 解析康明斯CSD显示结果数据
     */
    public List<CDSInfo> parseCumminsCSDRes(List<CDSInfo> cumminsCDSList, byte[] bytes, int lens, int position){
        // Slices bytes in list order. An item's res of the form "@@@@@n" gives its byte length n,
        // and its value comes from getCalculateValue on that slice. lens is the usable length of
        // bytes given by the caller, not read from the array.
        if (cumminsCDSList == null || cumminsCDSList.size() < 1) return null;
        //遍历所有CDS
        int size = cumminsCDSList.size();
        int pos = 0;
        for (int m = 0; m < size; m++){
            CDSInfo cdsInfo = cumminsCDSList.get(m);
            if (cdsInfo == null) continue;
            String res = cdsInfo.getRes();
            int len = 0;
            if (!TextUtils.isEmpty(res) && res.contains("@@@@@")){
                res = res.replace("@@@@@", "");
                try {
                    len = Integer.parseInt(res);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A single item with no length takes all lens bytes.
            if (len == 0 && size == 1) len = lens;

            String realValue = "--";
            // A slice that does not fit in lens, or an item with no length, shows "--", yet pos
            // still advances by its length. Example: lengths 2 and 4 with lens 6 fill both items;
            // with lens 5 the second shows "--".
            if (len > 0 && lens >= len + pos) {
                byte[] newBytes = new byte[len];
                System.arraycopy(bytes, pos, newBytes, 0, newBytes.length);
                String calculate = cdsInfo.getCalculate();
                // position is an offset inside each slice, not inside bytes: with position 1, a
                // 2-byte slice yields one byte.
                realValue = DataParseUtil.getSingleInstance().getCalculateValue(newBytes, calculate, "", position, len);
            }
            pos += len;

            if (TextUtils.isEmpty(realValue)){
                cdsInfo.setRealValue("--");
            }else {
                cdsInfo.setRealValue(realValue);
            }
        }

        return cumminsCDSList;
    }

    /**
     * 解析康明斯CDS数据
     *
     * @param cumminsCDSList 选择的CDS信息
     * @param bytes          原始数据
     * @param position       偏移量位置
     * @param count          需要计算的长度
     * @param varSetName     变量名
     * @return result
     */
    public List<CDSInfo> parseCSDResToList(List<CDSInfo> cumminsCDSList, byte[] bytes, int position, int count, String varSetName) {

        // Same slicing as parseCumminsCSDRes, but lens comes from bytes, null bytes show "--", and
        // a count above 0 limits how many items are processed.
        if (cumminsCDSList == null || cumminsCDSList.size() < 1) return null;

        //遍历所有CDS
        int size = cumminsCDSList.size();
        if (count > 0 && count < size) size = count;
        int pos = 0;
        for (int m = 0; m < size; m++){
            CDSInfo cdsInfo = cumminsCDSList.get(m);
            if (cdsInfo == null) continue;
            String res = cdsInfo.getRes();
            int len = 0;
            if (!TextUtils.isEmpty(res) && res.contains("@@@@@")){
                res = res.replace("@@@@@", "");
                try {
                    len = Integer.parseInt(res);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            int lens = bytes == null ? 0 : bytes.length;
            if (len == 0 && size == 1) len = lens;

            String realValue = "--";
            if (bytes != null && len > 0 && lens >= len + pos) {
                byte[] newBytes = new byte[len];
                System.arraycopy(bytes, pos, newBytes, 0, newBytes.length);
                String calculate = cdsInfo.getCalculate();
                realValue = DataParseUtil.getSingleInstance().getCalculateValue(newBytes, calculate, "", position,len);
            }
            pos += len;

            if (TextUtils.isEmpty(realValue)){
                cdsInfo.setRealValue("--");

                // Every item writes the same varSetName key, so after the loop the map holds the
                // last processed item's value. An empty computed value is shown as "--" but stored
                // as "". An item whose slice was not computed stores "--".
                if (receiveVCIDataMap != null && !TextUtils.isEmpty(varSetName)) {
                    receiveVCIDataMap.put(varSetName, "");
                }
            }else {
                cdsInfo.setRealValue(realValue);

                if (receiveVCIDataMap != null && !TextUtils.isEmpty(varSetName)) {
                    receiveVCIDataMap.put(varSetName, realValue);
                }
            }
        }

        return cumminsCDSList;
    }

    /**
     * 解析CDS时，不支持的项
     */
    public List<String> parseCumminsCDSUnsupportRes(int length, byte[] bytes) {
        // Reads the signed count at bytes[2] and then that many 4-byte ids from byte 3, each as
        // hex. It stops early when the next id would pass length. Example: length 11 and count 2
        // give ids from bytes 3 to 6 and 7 to 10. A length of 2 or less returns null, and so does
        // a count of 0 or below.
        if (length <= 2) return null;
        int len = bytes[2];
        List<String> list = null;
        if (len > 0) {
            list = new ArrayList<>();
            int  pos = 3;
            for (int i = 0; i < len && pos <= length - 4; i++, pos += 4) {
                byte[] newBytes = new byte[4];
                System.arraycopy(bytes, pos, newBytes, 0, newBytes.length);
                list.add(ByteUtil.bytesToHex(newBytes));
            }
        }
        return list;
    }

    /**
     * 判断哪些CDS不支持
     *
     * @param object   不支持的CDS
     * @param selected 已选CDS
     * @return 最终显示数据
     */
    public CumminsCDSInfo getNeedReqCumminsCDSInfo(Object object, List<CDSInfo> selected) {
        // object is expected to be an id list such as the one from parseCumminsCDSUnsupportRes.
        // Each id removes from a deep copy of selected the first item whose req, minus its first
        // two characters, equals it ignoring case. The remaining items form the request, prefixed
        // with their count converted by decimalStrToHex.
        LogUtil.d(TAG, "getNeedReqCumminsCDSInfo = data: " + object);

        CumminsCDSInfo cumminsCDSInfo = new CumminsCDSInfo();
        List<CDSInfo> cdsInfos = null;
        if (object != null) {
            List<CDSInfo> infoList = (List<CDSInfo>) ObjectUtil.deepCopy(selected);
            if (infoList != null && infoList.size() > 0) {
                List<String> unsupportList = null;
                try {
                    // Generics are erased, so the cast checks only that object is a List. A
                    // non-list throws here and is caught, leaving the copy unfiltered.
                    unsupportList = (List<String>) object;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (unsupportList != null) {
                    int unsupportSize = unsupportList.size();
                    if (unsupportSize > 0) {
                        for (int i = 0; i < unsupportSize; i++) {
                            String req = unsupportList.get(i);
                            if (TextUtils.isEmpty(req)) continue;
                            for (int j = 0; j < infoList.size(); j++) {
                                CDSInfo info = infoList.get(j);
                                if (info == null) continue;
                                String infoReq = info.getReq();
                                if (TextUtils.isEmpty(infoReq) || infoReq.length() <= 2) continue;

                                if (req.equalsIgnoreCase(infoReq.substring(2))){
                                    infoList.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            cdsInfos = infoList;
        }

        // With object null, or nothing left after removal, count and cdsReq stay unset, and
        // cdsInfoList is then null or the empty copy.
        if (cdsInfos != null && cdsInfos.size() > 0) {
            StringBuilder reqStr = new StringBuilder();
            for (int i = 0; i < cdsInfos.size(); i++) {
                CDSInfo info = cdsInfos.get(i);
                if (info == null) continue;
                String req = info.getReq();
                if (!TextUtils.isEmpty(req) && req.length() > 2)
                    req = req.substring(2);
                reqStr.append(req);
            }

            int size = cdsInfos.size();
            cumminsCDSInfo.setCount(size);
            String req = "" + size;
            req = ByteUtil.decimalStrToHex(req);
            cumminsCDSInfo.setCdsReq(req + reqStr);
        }

        cumminsCDSInfo.setCdsInfoList(cdsInfos);

        return cumminsCDSInfo;
    }

   /**
    * 获取康明斯已选CDS列表
    *
    * @param data 数据
    * @return result
    */
   public List<CDSInfo> getCumminsSelectCDSList(Object data, List<CDSInfo> object, int cdsCount, String receiveMapKey) {
       // Returns a deep copy of object in which any item whose req matches a selected item
       // (ignoring case) is replaced by that selected item, carrying its value. The first cdsCount
       // non-null copies are reset to "--". For those, the map entry receiveMapKey plus index is
       // cleared and then set to the matched value.
       List<CDSInfo> cdsInfos = (List<CDSInfo>) ObjectUtil.deepCopy(object);
       List<CDSInfo> selectList = null;
       try {
           if (data != null)
               selectList = (List<CDSInfo>) data;
       } catch (Exception e) {
           e.printStackTrace();
       }
       try {
           if (cdsInfos == null || cdsInfos.size() <= 0) return cdsInfos;

           int cdsInfosSize = cdsInfos.size();
           int m = 0;
           for (int i = 0; i < cdsInfosSize; i++) {
               CDSInfo cacheInfo = cdsInfos.get(i);
               if (cacheInfo == null) continue;
               String key = "";
               if (m < cdsCount) {
                   cacheInfo.setRealValue("--");
                   if (!TextUtils.isEmpty(receiveMapKey)) {
                       key = receiveMapKey + cacheInfo.getIndex();
                   }
                   if (receiveVCIDataMap != null && !TextUtils.isEmpty(key)) {
                       receiveVCIDataMap.put(key, "");
                   }
               }
               // m counts only non-null items, so null entries do not use up the cdsCount budget.
               m++;

               if (selectList == null || selectList.size() <= 0) continue;

               //合并选择项中
               try {
                   for (int j = 0; j < selectList.size(); j++) {
                       CDSInfo selectInfo = selectList.get(j);
                       if (selectInfo == null) continue;
                       String selectReq = selectInfo.getReq();
                       String cacheReq = cacheInfo.getReq();
                       if (TextUtils.isEmpty(cacheReq) || !cacheReq.equalsIgnoreCase(selectReq))
                           continue;

                       cdsInfos.set(i, selectInfo);

                       // Items past cdsCount still take the selected item but have no key, so
                       // nothing is written to the map for them.
                       if (receiveVCIDataMap != null && !TextUtils.isEmpty(key)) {
                           receiveVCIDataMap.put(key, selectInfo.getRealValue());
                       }

                       // Each selected item is removed from the data list once used. This changes
                       // the caller's list, and it stops one selection from filling two entries
                       // with the same req.
                       selectList.remove(j);
                       break;
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return cdsInfos;
   }

    /**
     * 获取康明斯默认要发送 CDS列表
     *
     * @param object 列表
     * @param count  发送长度
     * @return result
     */
    public List<CDSInfo> getDefaultCumminsCDSList(List<CDSInfo> object, int count) {
       try {
           // Resets the displayed value of the first count items to "--" in place, or of all items
           // when count is 0 or below or not smaller than the size, and returns the same list.
           if (object != null && object.size() > 0){
               int size = object.size();
               int cdsCount = size;
               if (count > 0 && count < size) cdsCount = count;

               for (int i = 0; i < cdsCount; i++){
                   CDSInfo cacheInfo = object.get(i);
                   if (cacheInfo == null) continue;
                   cacheInfo.setRealValue("--");
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

        return object;
    }

    /**
     * 根据显示块获取CDS列表
     *
     * @param cdsInfoMap 列表
     * @param fileInfo   文件信息
     * @param segment    显示块名称
     * @return result
     */
    public List<CDSInfo> getCDSInfoListBySegment(Map<String, List<CDSInfo>> cdsInfoMap, FileInfo fileInfo, String segment) {
        List<CDSInfo> cdsList = null;
        // The map is tried first. On a miss, the segment's array is parsed from fileInfo's CDS
        // JSON, but the parsed list is not stored back in the map, so each miss parses again. Any
        // failure, including a null map, gives null.
        if (!TextUtils.isEmpty(segment)) {
            try {
                cdsList = cdsInfoMap.get(segment);
                if (cdsList == null && fileInfo != null) {
                    JSONObject jsonObject = fileInfo.getCdsInfo();
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray(segment);
                        cdsList = JsonUtil.parseArray(jsonArray.toJSONString(), CDSInfo.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cdsList;
    }

    /**
     * 根据搜索框 过滤的cds数值
     *
     * @param allList 查找列表
     * @param key     查找关键字
     * @return 返回值
     */
    public List<CDSInfo> getFilterCDSList(List<CDSInfo> allList, String key) {
        // An item is kept when its filter text contains the search key, ignoring case. Items
        // without filter text are always kept. Example: key "SPE" keeps an item whose filter is
        // "ENGINE SPEED". An empty key returns allList itself.
        List<CDSInfo> searchCDSInfo = null;
        // Null or empty input gives null, not an empty list.
        if (allList == null || allList.size() <= 0) return null;

        if (TextUtils.isEmpty(key)) {
            searchCDSInfo = allList;
            return searchCDSInfo;
        }

        key = key.toUpperCase();

        searchCDSInfo = new ArrayList<>();

        for (int i = 0; i < allList.size(); i++) {
            CDSInfo cdsInfo = allList.get(i);
            String titleValue = cdsInfo.getFilter();
            if (TextUtils.isEmpty(titleValue)) {
                searchCDSInfo.add(cdsInfo);
                continue;
            }

            titleValue = titleValue.toUpperCase();

            if (titleValue.contains(key)) {
                searchCDSInfo.add(cdsInfo);
            }
        }

        return searchCDSInfo;
    }

    /**
     * 用监听数据替换列表项的显示值
     *
     * @param itemInfoList 列表1
     * @param receiveVCIDataMap 监听列表
     * @param globalVarMap 全局变量
     * @return 最新项目
     */
    public List<ItemInfo> getItemListByReceiveVCIData(List<ItemInfo> itemInfoList,
                                                      Map<String, Object> receiveVCIDataMap, Map<String, Object> globalVarMap) {
        // Each item's varGet is read as a variable name and looked up through getObjByMapKey,
        // which tries the global map first for "g_" names. It is then overwritten with the value
        // text, or "" if absent. varGet thus holds a key before the call and a value after it, and
        // the list is changed in place.
        if (itemInfoList == null) return null;

        for (int j = 0; j < itemInfoList.size(); j++) {
            ItemInfo item = itemInfoList.get(j);
            Object valueObj = getObjByMapKey(receiveVCIDataMap, globalVarMap, item.getVarGet());
            String value = "";
            if (valueObj != null) value = valueObj.toString();
            item.setVarGet(value);
        }

        return itemInfoList;
    }

    /**
     * 根据索引字符串获取CDS列表
     *
     * @param objStr  逗号分隔的索引
     * @param cdsInfo cdsInfo
     * @return
     */
    public List<CDSInfo> getCDSInfosByParamList(String objStr, List<CDSInfo> cdsInfo) {

        List<CDSInfo> infoList = null;

        // objStr such as "3,7" selects the items with index 3 and then 7, in string order, as the
        // original objects. Entries are parsed with Integer.parseInt, so a space or a non-number
        // ends the parse and returns what was found before it. Duplicates in objStr give duplicate
        // entries.
        if (cdsInfo == null) return infoList;

        try {
            if (TextUtils.isEmpty(objStr)) return infoList;

            String[] objs = objStr.split(",");

            infoList = new ArrayList<>();

            int length = cdsInfo.size();

            for (String str : objs) {
                int localIndex = Integer.parseInt(str);

                for (int i = 0; i < length; i++) {
                    CDSInfo info = cdsInfo.get(i);
                    if (info == null) continue;

                    if (localIndex == info.getIndex()) {
                        infoList.add(info);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoList;
    }

    /**
     * Combines the selection of getCDSInfosByParamList with the request building of
     * getSelectCumminsCDSInfo. All matches go into cdsInfoList, and the first count (0 meaning 10)
     * go into reqCDSInfoList and cdsReq. Items are the originals, not copies. With a null list or
     * an empty objStr, the result comes back with nothing set.
     */
    public CumminsCDSInfo getCumminsCDSByParamList(String objStr, List<CDSInfo> cdsInfo, int count) {

        count = count == 0 ? 10 : count;

        CumminsCDSInfo cumminsCDSInfo = new CumminsCDSInfo();
        List<CDSInfo> infoList = null;

        if (cdsInfo == null) return cumminsCDSInfo;

        try {
            if (TextUtils.isEmpty(objStr)) return cumminsCDSInfo;

            String[] objs = objStr.split(",");

            StringBuilder reqStr = new StringBuilder();
            infoList = new ArrayList<>();
            List<CDSInfo> reqCDSInfoList = new ArrayList<>();

            int itemCount = 0;
            int length = cdsInfo.size();

            for (String str : objs) {
                int localIndex = Integer.parseInt(str);

                for (int i = 0; i < length; i++) {
                    CDSInfo info = cdsInfo.get(i);
                    if (info == null) continue;

                    if (localIndex == info.getIndex()) {
                        itemCount++;
                        infoList.add(info);

                        if (itemCount <= count) {
                            String req = info.getReq();
                            if (!TextUtils.isEmpty(req) && req.length() > 2)
                                req = req.substring(2);
                            reqStr.append(req);
                            reqCDSInfoList.add(info);
                        }

                        break;
                    }
                }
            }

            String req = ByteUtil.decimalStrToHex(reqCDSInfoList.size() + "");
            cumminsCDSInfo.setReqCDSInfoList(reqCDSInfoList);
            cumminsCDSInfo.setCdsReq(req + reqStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a parse error, cdsInfoList gets the matches found so far while the request fields
        // stay unset.
        cumminsCDSInfo.setCdsInfoList(infoList);

        return cumminsCDSInfo;
    }

    /**
     * 根据列表获取CDS
     *
     * @param cdsInfo cdsInfo
     * @return
     */
    public String getCDSReqByCDSList(List<CDSInfo> cdsInfo) {
        // Builds the request as the count of non-null items, converted by decimalStrToHex,
        // followed by each req minus its first two characters. An empty or null list gives "".
        String req = "";
        if (cdsInfo != null && cdsInfo.size() > 0) {
            StringBuilder reqStr = new StringBuilder();
            int itemCount = 0;
            for (int i = 0; i < cdsInfo.size(); i++) {
                CDSInfo info = cdsInfo.get(i);
                if (info == null) continue;
                itemCount++;
                String infoReq = info.getReq();
                if (!TextUtils.isEmpty(infoReq) && infoReq.length() > 2)
                    infoReq = infoReq.substring(2);
                reqStr.append(infoReq);
            }
            req = ByteUtil.decimalStrToHex(itemCount + "");

            req = req + reqStr;
        }

        return req;
    }

    /**
     * 获取康明斯CDS报文参数
     */
    public CumminsCDSInfo getCumminsCDSInfoByList(List<CDSInfo> cdsInfos, int count, List<String> unWriteCmds) {
        // Only reqCDSInfoList and cdsReq are filled; cdsInfoList stays unset. A count of 0 means
        // 10.
        count = count == 0 ? 10 : count;
        CumminsCDSInfo cumminsCDSInfo = new CumminsCDSInfo();
        if (cdsInfos == null || cdsInfos.size() <= 0) return cumminsCDSInfo;

        List<CDSInfo> reqCDSInfoList;
        String req = "";
        int size = cdsInfos.size();
        // With more items than count, the first count non-null originals are used. Otherwise a
        // deep copy of the whole list is used, and its request comes from getCDSReqByCDSList.
        if (size > count && count > 0) {
            reqCDSInfoList = new ArrayList<>();
            StringBuilder reqStr = new StringBuilder();
            int itemCount = 0;
            for (int i = 0; i < size; i++) {
                CDSInfo info = cdsInfos.get(i);
                if (info == null) continue;
                itemCount++;
                if (itemCount > count) break;
                String infoReq = info.getReq();
                if (!TextUtils.isEmpty(infoReq) && infoReq.length() > 2)
                    infoReq = infoReq.substring(2);
                reqStr.append(infoReq);
                reqCDSInfoList.add(info);
            }
            req = ByteUtil.decimalStrToHex(reqCDSInfoList.size() + "");

            req = req + reqStr;
        } else {
            reqCDSInfoList = (List<CDSInfo>) ObjectUtil.deepCopy(cdsInfos);
            req= getCDSReqByCDSList(reqCDSInfoList);
        }
        cumminsCDSInfo.setReqCDSInfoList(reqCDSInfoList);
        cumminsCDSInfo.setCdsReq(req);

        // Ids in unWriteCmds are removed through getNeedReqCumminsCDSInfo, and its list and
        // request replace the ones just built.
        if (unWriteCmds != null && unWriteCmds.size() > 0) {
            CumminsCDSInfo tempCDSInfo = getNeedReqCumminsCDSInfo(unWriteCmds, reqCDSInfoList);
            if (tempCDSInfo != null){
                cumminsCDSInfo.setReqCDSInfoList(tempCDSInfo.getCdsInfoList());
                cumminsCDSInfo.setCdsReq(tempCDSInfo.getCdsReq());
            }
        }

        return cumminsCDSInfo;
    }

    /**
     * 获取显示的CDS参数
     */
    public List<CDSInfo> getCDSInfoListByShow(List<CDSInfo> cdsInfos, int count){
        // Same selection as getCumminsCDSInfoByList but without a request. It takes the first
        // count non-null originals when the list is longer, and otherwise a deep copy of all
        // items. A count of 0 means 10; null or empty input gives null.
        List<CDSInfo> newCDSInfos = null;
        count = count == 0 ? 10 : count;
        if(cdsInfos == null || cdsInfos.size() <= 0) return newCDSInfos;

        int size = cdsInfos.size();
        if (size > count && count > 0) {
            newCDSInfos = new ArrayList<>();

            int itemCount = 0;
            for (int i = 0; i < size; i++) {
                CDSInfo info = cdsInfos.get(i);
                if (info == null) continue;
                itemCount++;
                if (itemCount > count) break;
                newCDSInfos.add(info);
            }
        } else {
            newCDSInfos = (List<CDSInfo>) ObjectUtil.deepCopy(cdsInfos);
        }

        return newCDSInfos;
    }

    /**
     * 解析CCP广播数据
     */
    public String getCcpBroadcastRes(Map<Byte, String> hashMap, int type){

        // hashMap maps byte keys to hex text. The result joins the values at keys 10 and 11, or 10
        // to 19 when type is 0x12; if any of them is missing or empty, the result is "". Example:
        // type 0x12 with keys 10 to 19 each holding "AABB" gives a 40-character string.
        if (hashMap == null || hashMap.size() < 3) return "";

        // The map needs at least 3 entries, or 11 for type 0x12, before the keys are read one by
        // one.
        if (type == 0x12 && hashMap.size() < 11) return "";

        StringBuilder stringBuilder = new StringBuilder();
        int loop = 12;
        boolean flag = false;
        if (type == 0x12) loop = 20;
        String value = "";
        for (int i = 10; i < loop; i++){
            value = hashMap.get((byte) i);
            if (TextUtils.isEmpty(value)) {
                flag = true;
                break;
            }
            stringBuilder.append(value);
        }
        if (flag) return "";

        LogUtil.d(TAG, "getCcpBroadcastRes res: " + stringBuilder);

        return stringBuilder.toString();
    }

    /**
     * 处理CCP数据显示
     */
    public List<CDSInfo> parseCcpCDSInfoList(List<CDSInfo> cdsInfos, int count, String cdsRes) {
        // Fills the displayed value of the first count items in place; count 0 means 10, and the
        // count is capped at the list size. Each item gets its formula applied to cdsRes, or all
        // of them get "--" when cdsRes is empty.
        count = count == 0 ? 10 : count;
        boolean isNotValue = TextUtils.isEmpty(cdsRes);
        if (cdsInfos == null || cdsInfos.size() <= 0) return cdsInfos;
        int size = cdsInfos.size();
        if (size <= count || count <= 0) count = size;

        for (int i = 0; i < count; i++) {
            CDSInfo info = cdsInfos.get(i);
            String realValue = "--";
            if (!isNotValue){
                realValue = AlgorithmUtil.getValueByCalculate(info.getCalculate(), cdsRes, "");
            }
            info.setRealValue(realValue);
            cdsInfos.set(i,info);
        }

        return cdsInfos;
    }

    /**
     * Returns converted deep copies and leaves the given list as it was. The conversion itself
     * applies only in the xingkaspirit build.
     */
    public List<CDSInfo> convertUnitToCDSList(List<CDSInfo> cdsList) {
        if (cdsList == null) return null;

        List<CDSInfo> convertedList = (List<CDSInfo>) ObjectUtil.deepCopy(cdsList);
        for (int i = 0; i < convertedList.size(); i++) {
            CDSInfo cdsInfo = convertedList.get(i);
            cdsInfo = cdsUnitConvert(cdsInfo);
            convertedList.set(i,cdsInfo);
        }
        return convertedList;
    }

    /**
     * 单位转换
    */
    public CDSInfo cdsUnitConvert(CDSInfo cdsInfo){
        // Converts in place and returns the same object. The preference "unitSwitch" (default 0)
        // picks the direction: 0 converts values whose unit UnitConverter flags as metric into
        // English units, and 1 does the reverse. A unit that is not flagged, an empty unit, or a
        // null result from UnitConverter leaves the item unchanged.
        if(BuildType.xingkaspirit == Service.getBuildType()) {
            String unit = cdsInfo.getUnit();

            int unitSwitch = SPUtils.getInstance().getInt("unitSwitch", 0);

            if (!TextUtils.isEmpty(unit)){
                if (unitSwitch == 0){
                    int tempUnitFlag = UnitConverter.metricUnitsFlag(unit);
                    if(tempUnitFlag > 0){
                        UnitBean unitBean = UnitConverter.metricToEnglishUnit(cdsInfo.getRealValue(), tempUnitFlag);
                        if (unitBean != null) {
                            cdsInfo.setRealValue(unitBean.getValue());
                            cdsInfo.setUnit(unitBean.getUnit());
                        }
                    }
                }else if (unitSwitch == 1){
                    int tempUnitFlag = UnitConverter.englishUnitsFlag(unit);
                    if(tempUnitFlag > 0){
                        UnitBean unitBean = UnitConverter.englishToMetricUnit(cdsInfo.getRealValue(), tempUnitFlag);
                        if (unitBean != null) {
                            cdsInfo.setRealValue(unitBean.getValue());
                            cdsInfo.setUnit(unitBean.getUnit());
                        }
                    }
                }
            }
        }
        return cdsInfo;
    }


    /**
     *根据接收指令获取dtc列表 (区分多DTC构成)
     *
     * @param receiveCommand 指令信息参数
     * @param dataList dtc信息
     * @param dataMap DTC缓存数据
     * @param globalVarMap 全局缓存
     * @return dtc列表
     */
    public List<DTCInfo> getSelectDtcInfos(Param receiveCommand, List<DTCInfo> dataList, Map<String, Object> dataMap, Map<String, Object> globalVarMap, String protocol, boolean is85Service) {
        // The receive command's varGet is both the key of the stored hex data and the record
        // layout passed to parseDtcDataByValue as strType, such as "Byte2Array_Byte_Byte".
        // dataList holds the DTC definitions that queryDTCInfo matches by id. A command without a
        // segment returns null even when data exists.
        if (dataList == null || dataList.size() < 1 || receiveCommand == null) return null;

        String varGetStr = getVarGetStr(receiveCommand.getVarGet());
        if (TextUtils.isEmpty(varGetStr)) return null;

        Object objByMapKey = getObjByMapKey(dataMap, globalVarMap, varGetStr);
        if (objByMapKey == null) return null;

        List<DTCInfo> dtcList = null;
        if (!TextUtils.isEmpty(receiveCommand.getSegment())) {

            ReceiveDTCValue receiveDtcValue = parseDtcDataByValue(objByMapKey.toString(), varGetStr, receiveCommand.getVarGetValue(), protocol, is85Service);

            if (receiveDtcValue != null) {
                dtcList = queryDTCInfo(dataList, receiveDtcValue);
            }
        }

        return dtcList;
    }

    /**
     * Parses the definitions of one segment from the file's DTC JSON; a missing segment or any
     * parse error gives null.
     */
    public List<DTCInfo> getDtcInfoList(FileInfo dtcFileInfo, String segment){
        List<DTCInfo> infoList = null;
        try {
            if (TextUtils.isEmpty(segment) || dtcFileInfo == null) return infoList;
            JSONObject dtcJson = dtcFileInfo.getDtcInfo();
            if (dtcJson == null) return infoList;

            LogUtil.d(TAG,"getDtcInfoList segment:" + segment);
            JSONArray jsonArray = dtcJson.getJSONArray(segment);
            String segmentJson = jsonArray.toJSONString();
            LogUtil.d(TAG,"getDtcInfoList text:" + segmentJson);
            infoList = JsonUtil.parseArray(segmentJson, DTCInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return infoList;
    }

    //查询dtc列表
    private List<DTCInfo> queryDTCInfo(List<DTCInfo> dtcFileInfoList, ReceiveDTCValue receiveDtcValue) {

        // Walks the ids in idList order and attaches code and content from the first definition
        // with the same id, ignoring case. An id with no definition gets itself as its code plus
        // the undefined label, except an unmatched "0000", which is dropped. An empty definition
        // list adds nothing.
        List<DTCInfo> dataInfoList = new ArrayList<>();
        List<String> idList = receiveDtcValue.getIdList();
        if (idList == null || idList.size() < 1) return dataInfoList;
        LogUtil.d(TAG, "queryDTCInfo idList: " + idList);
        Map<String, DTCInfo> dtcInfoMap = receiveDtcValue.getDtcInfoMap();
        for (int i = 0, size = idList.size(); i < size; i++) {
            String id = idList.get(i);
            DTCInfo info = dtcInfoMap.get(id);
            if (info == null) continue;
            String errorInfo = info.getId();
            for (int j = 0; j < dtcFileInfoList.size(); j++) {
                DTCInfo fileInfo = dtcFileInfoList.get(j);
                if (fileInfo == null) continue;
                String fileId = fileInfo.getId();
                if (!TextUtils.isEmpty(fileId) && fileId.equalsIgnoreCase(errorInfo)) {
                    info.setCode(fileInfo.getCode());
                    info.setContent(fileInfo.getContent());
                    dataInfoList.add(info);
                    break;
                }

                if (j == dtcFileInfoList.size() - 1 && !"0000".equals(errorInfo)) {
                    //没有对应的dtc,直接显示code码到界面
                    info.setCode(errorInfo);
                    info.setContent(Service.getApplicationContext().getString(R.string.undefined_text));
                    dataInfoList.add(info);
                }
            }
        }

        // Sorted by flag, descending, so current (2) comes before history (1) and unranked (0).
        // The sort is stable, so ties keep the idList order.
        Collections.sort(dataInfoList, (data1, data2) -> data2.getFlag() - data1.getFlag());

        return dataInfoList;
    }

    /**
     * 匹配故障列表
     *
     * @param fileInfo       数据源信息
     * @param param          参数
     * @param dataMap        缓存Map
     * @param globalVarMap 全局变量
     * @return result
     */
    public List<DTCInfo> getArrayValueToDtcInfoList(FileInfo fileInfo, Param param, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        // Decodes records of intervalLen bytes from the variable named by param's varGet and names
        // each one through a rule list. getArrayValue holds DTCValues, each with an optional
        // separator and DTCContents giving a segment, an id formula, an id filter and a state
        // formula with its text. For each record the DTCValues are tried in order; the first one
        // that yields an id, or hits a filter, ends the search. Its contents can add several
        // matches joined by the separator.
        if (param == null || fileInfo == null) return null;
        String intervalLenStr = param.getIntervalLen();
        if (TextUtils.isEmpty(intervalLenStr)) return null;
        int intervalLen = 0;
        try {
            intervalLen = Integer.parseInt(intervalLenStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An intervalLen that is missing, not a number, or below 1 returns null.
        if (intervalLen < 1) return null;

        List<DTCValue> getArrayValue = param.getGetArrayValue();
        if (getArrayValue == null || getArrayValue.size() == 0) return null;

        String varGetStr = getVarGetStr(param.getVarGet());
        if (TextUtils.isEmpty(varGetStr)) return null;
        Object objByMapKey = getObjByMapKey(dataMap, globalVarMap, varGetStr);
        if (objByMapKey == null) return null;

        byte[] dataByte = ByteUtil.hexStringToBytes(objByMapKey.toString());
        if (dataByte == null || dataByte.length < 1) return null;

        int cutLen = dataByte.length;
        int count = cutLen / intervalLen;
        // Only for the task id "000010AD": with a record size of 5, a tail of 3 or 4 bytes becomes
        // one more record padded with zeros, as in getCommonReceiveDTCValue.
        if ("000010AD".equalsIgnoreCase(fileInfo.getTaskId())) {
            int lastTripLen = cutLen % intervalLen;
            if (intervalLen == 5 && lastTripLen >= 3) {//末尾不足一组但不少于3字节时补为一组
                count++;
                cutLen = cutLen + lastTripLen;
                byte[] newDataByte = new byte[cutLen];
                System.arraycopy(dataByte, 0, newDataByte, 0, dataByte.length);
                dataByte = newDataByte;
            }
        }

        if (count < 1) return null;

        List<DTCInfo> dataInfoList = new ArrayList<>();
        int size = getArrayValue.size();
        boolean objFlag = false;
        // objFlag is true only when there are exactly two DTCValues and the second has no usable
        // first entry. That is, it is null, it has no contents, or its first content is null or
        // has segment, id, lastContent, lastFormula and filter all empty. objFlag changes how a
        // failing entry is handled below.
        if (size == 2){
            DTCValue dtcValue = getArrayValue.get(1);
            if (dtcValue != null){
                List<DTCContent> dtcContents = dtcValue.getContent();
                if (dtcContents != null && dtcContents.size() > 0){
                    DTCContent dtcContent = dtcContents.get(0);
                    objFlag = !(dtcContent != null && (!TextUtils.isEmpty(dtcContent.getSegment())
                            || !TextUtils.isEmpty(dtcContent.getId())
                            || !TextUtils.isEmpty(dtcContent.getLastContent())
                            || !TextUtils.isEmpty(dtcContent.getLastFormula())
                            || !TextUtils.isEmpty(dtcContent.getFilter())));
                }else {
                    objFlag = true;
                }
            }else {
                objFlag = true;
            }
        }

        int pos = 0;
        // The record loop also stops once a full record no longer fits, so every copy stays within
        // dataByte.
        for (int k = 0; k < count && cutLen >= pos + intervalLen; k++, pos += intervalLen) {
            byte[] byteArray = new byte[intervalLen];
            System.arraycopy(dataByte, pos, byteArray, 0, byteArray.length);
            String recordHex = ByteUtil.bytesToHex(byteArray);
            StringBuilder id = new StringBuilder();
            StringBuilder code = new StringBuilder();
            StringBuilder content = new StringBuilder();
            StringBuilder stateText = new StringBuilder();
            boolean filter = false;
            for (int i = 0; i < size; i++) {
                DTCValue dtcValue = getArrayValue.get(i);
                if (dtcValue == null) continue;
                List<DTCContent> dtcContents = dtcValue.getContent();
                if (dtcContents == null || dtcContents.size() == 0) continue;
                int contentCount = dtcContents.size();
                String separator = dtcValue.getSeparator();
                for (int j = 0; j < contentCount; j++) {
                    DTCContent dtcContent = dtcContents.get(j);
                    if (dtcContent == null){
                        // A failed entry (null, no segment, no id formula, an empty computed id,
                        // or no definitions) skips to the next entry. The exception is the first
                        // entry of a DTCValue when objFlag is false, which abandons that DTCValue.
                        if (j != 0 || objFlag) continue;
                        break;
                    }
                    String segment = dtcContent.getSegment();
                    if (TextUtils.isEmpty(segment)) {
                        if (j != 0 || objFlag) continue;
                        break;
                    }

                    String idFormula = dtcContent.getId();
                    if (TextUtils.isEmpty(idFormula)){
                        if (j != 0 || objFlag) continue;
                        break;
                    }

                    String recordId = AlgorithmUtil.getValueByCalculate(idFormula, byteArray, null);
                    if (TextUtils.isEmpty(recordId)) {
                        if (j != 0 || objFlag) continue;
                        break;
                    }

                    String filterById = dtcContent.getFilter();
                    // A filter hit stops the whole record: no later entry or DTCValue is tried.
                    // The record is dropped unless an earlier entry already gave an id.
                    if (filterDtcById(filterById,recordId)){
                        filter = true;
                        break;
                    }

                    List<DTCInfo> dtcInfos = getDtcInfoList(fileInfo, segment);
                    if (dtcInfos == null || dtcInfos.size() < 1){
                        if (j != 0 || objFlag) continue;
                        break;
                    }

                    String lastFormula = dtcContent.getLastFormula();
                    String lastContent = dtcContent.getLastContent();
                    // The state text for each match is lastContent followed by the lastFormula
                    // result computed on the record.
                    String valueByCalculate = AlgorithmUtil.getValueByCalculate(lastFormula, byteArray, null);
                    for (int m = 0; m < dtcInfos.size(); m++) {

                        DTCInfo dtcInfo = dtcInfos.get(m);
                        if (dtcInfo == null)  continue;

                        String dtcId = dtcInfo.getId();
                        if (!TextUtils.isEmpty(recordId) && recordId.equalsIgnoreCase(dtcId)) {
                            String dtcCode = dtcInfo.getCode();
                            String contentText = dtcInfo.getContent();

                            // With a separator, each part gets it only when both the text gathered
                            // so far and the new piece are non-empty. Example: separator "/" with
                            // matches whose codes are "P01" and "P02" gives the code "P01/P02".
                            if (!TextUtils.isEmpty(separator)) {

                                if (!TextUtils.isEmpty(id.toString()) && !TextUtils.isEmpty(dtcId))
                                    id.append(separator);

                                if (!TextUtils.isEmpty(code.toString().trim()) && !TextUtils.isEmpty(dtcCode))
                                    code.append(separator);

                                if (!TextUtils.isEmpty(content.toString()) && !TextUtils.isEmpty(contentText))
                                    content.append(separator);

                                if (!TextUtils.isEmpty(stateText.toString()) && !TextUtils.isEmpty(lastContent) && !TextUtils.isEmpty(valueByCalculate))
                                    stateText.append(separator);

                            }
                            id.append(dtcId);
                            code.append(dtcCode);
                            content.append(contentText);

                            stateText.append(lastContent);
                            stateText.append(valueByCalculate);

                            break;
                        }
                    }
                    // When the first entry of a DTCValue finds no matching definition and objFlag
                    // is false, the rest of that DTCValue is skipped.
                    if (TextUtils.isEmpty(id.toString()) && j == 0 && !objFlag) break;// 首项内容没有匹配到ID时结束本组解析
                    // When objFlag is set, an entry with no match still adds its lastContent to
                    // the state and the undefined label to the content. These stay in the texts
                    // only if a later entry, in this DTCValue or a later one, gives an id.
                    if (TextUtils.isEmpty(id.toString()) && objFlag) {
                        // 没有匹配到id时显示未定义
                        stateText.append(lastContent);
                        content.append(Service.getApplicationContext().getString(R.string.undefined_text));
                    }
                }
                // 已匹配到ID或被过滤时结束本条数据的解析
                if (filter || !TextUtils.isEmpty(id.toString())) break;
            }

            // With no id from any DTCValue and no filter hit, the record is listed with its raw
            // hex as id and code, the undefined label and an empty state, so its flag stays 0.
            if (!filter && TextUtils.isEmpty(id.toString())) {
                DTCInfo newDtcInfo = new DTCInfo();
                newDtcInfo.setId(recordHex);
                newDtcInfo.setCode(recordHex);
                newDtcInfo.setContent(Service.getApplicationContext().getString(R.string.undefined_text));
                newDtcInfo.setState("");
                dataInfoList.add(newDtcInfo);
                continue;
            }

            // 被过滤且没有ID时不显示
            if (TextUtils.isEmpty(id.toString())) continue;

            DTCInfo newDtcInfo = new DTCInfo();
            newDtcInfo.setId(id.toString());
            String codeStr = code.toString();
            // If the matched definitions supplied only empty codes, the record's raw hex is shown
            // as the code.
            if (TextUtils.isEmpty(codeStr)) {
                //没有对应的dtc,直接显示code码到界面
                newDtcInfo.setCode(recordHex);
            } else {
                newDtcInfo.setCode(codeStr);
            }

            //Content
            newDtcInfo.setContent(content.toString());

            String stateStr = stateText.toString();
            newDtcInfo.setState(stateStr);

            // The flag is taken from the joined state text, so a record whose states contain the
            // history label ranks as history even if another part is current.
            if (!TextUtils.isEmpty(stateStr)) {
                int flag = getDtcFlag(stateStr);
                newDtcInfo.setFlag(flag);
            }

            dataInfoList.add(newDtcInfo);
        }

        // Ranked as in queryDTCInfo: current, then history, then unranked, with the order kept
        // within each group.
        if (dataInfoList != null && dataInfoList.size() > 0)
            Collections.sort(dataInfoList, (data1, data2) -> data2.getFlag() - data1.getFlag());

        return dataInfoList;
    }

    /**
     * Ranks a state by substring, ignoring case: containing the history label gives 1, otherwise
     * containing the current label gives 2, otherwise 0. History is tested first, so a text
     * containing both gives 1.
     */
    private int getDtcFlag(String state) {
        int flag = 0;
        try {
            if (TextUtils.isEmpty(state))  return  flag;

            if (containsIgnoreCase(state,DTC_STATE_HISTORY)) {// 匹配历史状态
                flag = 1;
            } else if (containsIgnoreCase(state, DTC_STATE_CURRENT)) {
                flag = 2;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 忽略大小写 string1 是否包含 string2
     * @param source 源字符串
     * @param search 匹配字符串
     * @return true 包含 ， false 不包含
     */
    public boolean containsIgnoreCase(String source, String search) {

        // Both strings are upper-cased with the default locale before matching. A null or empty
        // argument gives false, so an empty search never matches.
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(search)) return flag;
            flag = source.toUpperCase().contains(search.toUpperCase());
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Same lookup as getObjByMapKey, but it returns the value's text, or "" for an empty key or a
     * missing value.
     */
    public String getValueByKey(String key, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        if (!TextUtils.isEmpty(key)) {
            Object value = getObjByMapKey(dataMap, globalVarMap, key);
            if (value != null) return value.toString();
        }
        return "";
    }

    /**
     * 获取SeedKey密钥
     */
    public String getSeed2Key(String seedStr, Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {

        // The value stored under the command's varGet name is combined with seedStr by
        // AlgorithmUtil.calculateValueByType, using the command's algorithm index. Any missing
        // piece, including a null command, gives "".
        Object keyObj;
        if (receiveCommand != null) {
            String keyStr = getVarGetStr(receiveCommand.getVarGet());
            if (TextUtils.isEmpty(keyStr)) return "";

            Object objByMapKey = getObjByMapKey(dataMap, globalVarMap, keyStr);
            if (objByMapKey == null) return "";

            keyObj = AlgorithmUtil.calculateValueByType(objByMapKey.toString(), seedStr, receiveCommand.getAlgoIndex());
            if (keyObj != null) return keyObj.toString();
        }

        return "";
    }

    /**
     * 根据接收数据解析结果判断是否继续执行当前指令
     * @param comObject 方法参数
     * @param condition 计算条件
     * @param hashMap 数据集合
     * @return 判断结果
     */
    public boolean parseControlByCondition(Param comObject, String condition, Map<String, Object> hashMap) {
        // Reads the value straight from hashMap under varGet, so unlike getObjByMapKey it never
        // looks in the global map. A missing or empty value, a null command, an unknown condition
        // or any exception gives false.
        if (comObject == null) return false;
        String varGetObj = getVarGetStr(comObject.getVarGet());
        if (TextUtils.isEmpty(varGetObj)) {
            LogUtil.e(TAG, "parseControlByCondition varGet is null!");
            return false;
        }

        Object obj = hashMap.get(varGetObj);

        if (obj == null || TextUtils.isEmpty(obj.toString())) {
            LogUtil.e(TAG, varGetObj + " is null!");
            return false;
        }

        try {
            String compareValuesSrc = comObject.getCompareValue();

            String actualValue = obj.toString();
            LogUtil.d(TAG, "parseControlByCondition " + comObject.getVarGet() + " : " + actualValue);

            String convertType = comObject.getConvertType();
            boolean isDigit = "digit".equalsIgnoreCase(convertType);

            String valuesSrc = "";

            // Condition names are compared case-sensitively for equalTo, lenEqualTo, lenMoreThan,
            // lenMoreThanOrEqual, notEqualTo, lenNotEqualTo, moreThan and moreThanOrEqual. They
            // are compared ignoring case for contain, lessThan, lessThanOrEqual, lenLessThan,
            // lenLessThanOrEqual and range.
            if ("equalTo".equals(condition)) {
                String[] split = null;
                // equalTo accepts a list split on ";", or on the full-width "；" when there is no
                // ";", and any match returns true. Example: compareValue "0x1F;40" with
                // convertType digit matches an actual value of 31 or 40.
                if (!TextUtils.isEmpty(compareValuesSrc)) {
                    if (compareValuesSrc.contains(";")) {
                        split = compareValuesSrc.split(";");
                    } else if (compareValuesSrc.contains("；")) {
                        split = compareValuesSrc.split("；");
                    } else {
                        split = new String[]{compareValuesSrc};
                    }
                }

                if (split == null) return false;

                for (String value : split) {
                    if (isDigit) {
                        try {
                            // In digit mode a 0x value is turned into decimal text before the
                            // numeric compare; a bad hex value is left as written.
                            if(value.contains("0x") || value.contains("0X"))
                                value = String.valueOf(Integer.parseInt(value.replace("0x", "").replace("0X", ""), 16));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (CompareUtil.compareDigitEquals(actualValue, value))
                            return true;
                    } else {
                        // Any other convert type compares text ignoring case, so "ab" equals "AB".
                        if (actualValue.equalsIgnoreCase(value))
                            return true;
                    }
                }
                return false;

            } else {
                // For the other conditions the compare value is converted once: 0x text becomes
                // decimal and anything else is kept. A bad hex value leaves it empty.
                if (!TextUtils.isEmpty(compareValuesSrc)) {
                    try {
                        if(compareValuesSrc.contains("0x") || compareValuesSrc.contains("0X"))
                            valuesSrc = String.valueOf(Integer.parseInt(compareValuesSrc.replace("0x", "").replace("0X", ""), 16));
                        else
                            valuesSrc = compareValuesSrc;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Lengths count bytes for digit (two hex characters each) and characters for
                // string. Example: "0A0B0C" with lenEqualTo 3 is true for digit and false for
                // string, which counts 6. Other convert types give false.
                if ("lenEqualTo".equals(condition)) {
                    return isDigit ? CompareUtil
                            .compareDigitEquals( String.valueOf(actualValue.length() / 2), valuesSrc) :
                                "string".equalsIgnoreCase(convertType) ?
                                CompareUtil.compareDigitEquals(String.valueOf(actualValue.length()),valuesSrc)
                                      : false ;
                } else if ("contain".equalsIgnoreCase(condition)) {
                    // contain works only for the string type, matching the raw compare value
                    // anywhere and ignoring case.
                    return "string".equalsIgnoreCase(convertType) ?
                            !TextUtils.isEmpty(actualValue) &&
                                    !TextUtils.isEmpty(compareValuesSrc) &&
                                    actualValue.toUpperCase().contains(compareValuesSrc.toUpperCase()) : false ;
                } else if ("lessThan".equalsIgnoreCase(condition)) {
                    return isDigit ? CompareUtil.compareDigitLessThan(actualValue, valuesSrc) : false;
                } else if ("lessThanOrEqual".equalsIgnoreCase(condition)) {
                    return isDigit ? CompareUtil.compareDigitLessThanOrEqual(actualValue, valuesSrc) : false;
                } else if ("lenLessThan".equalsIgnoreCase(condition)) {
                    // These len conditions run for any convert type and count characters whenever
                    // the type is not digit.
                    return CompareUtil.compareDigitLessThan(String.valueOf(isDigit ? actualValue.length() / 2 : actualValue.length()), valuesSrc);
                } else if ("lenLessThanOrEqual".equalsIgnoreCase(condition)) {
                    return CompareUtil.compareDigitLessThanOrEqual(String.valueOf(isDigit ? actualValue.length() / 2 : actualValue.length()), valuesSrc);
                } else if ("lenMoreThan".equals(condition)) {
                    return CompareUtil.compareDigitMoreThan(String.valueOf(isDigit ? actualValue.length() / 2 : actualValue.length()), valuesSrc);
                } else if ("lenMoreThanOrEqual".equals(condition)) {
                    return CompareUtil.compareDigitMoreThanOrEqual(String.valueOf(isDigit ? actualValue.length() / 2 : actualValue.length()), valuesSrc);
                } else if ("notEqualTo".equals(condition)) {
                    // notEqualTo in string mode compares against the raw compare value, not the
                    // converted one, so "0x1F" is matched as text. Types other than digit and
                    // string give false.
                    return isDigit ? !CompareUtil.compareDigitEquals(actualValue, valuesSrc) :
                            "string".equalsIgnoreCase(convertType) &&
                                    !actualValue.equalsIgnoreCase(compareValuesSrc);
                } else if ("lenNotEqualTo".equals(condition)) {
                    // In string mode, lenNotEqualTo compares the actual length with the length of
                    // the compare text itself, not with its number: "ABCD" against "12" is true
                    // because 4 differs from 2.
                    int len = actualValue.length() / 2;
                    return isDigit ? !CompareUtil
                            .compareDigitEquals( String.valueOf(len), valuesSrc) :
                            "string".equalsIgnoreCase(convertType) &&
                                    actualValue.length() != compareValuesSrc.length();
                } else if ("moreThan".equals(condition)) {
                    return isDigit ? CompareUtil.compareDigitMoreThan(actualValue, valuesSrc) : false;
                } else if ("moreThanOrEqual".equals(condition)) {
                    return isDigit ? CompareUtil.compareDigitMoreThanOrEqual(actualValue, valuesSrc) : false;
                } else if ("range".equalsIgnoreCase(condition)) {
                    String minDigit = comObject.getMinDigit();

                    String maxDigit = comObject.getMaxDigit();

                    // range needs the digit type and includes both ends: 5 passes with min 5 and
                    // max 10.
                    return isDigit && !CompareUtil.compareDigitLessThan(actualValue, minDigit) &&
                            !CompareUtil.compareDigitMoreThan(actualValue, maxDigit) ;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 解析登录发送命令接受数据
     *
     * @param string res
     */
    public boolean parseSocketResult(String string) {

        // "NOK" is tested first because it also contains "OK"; text with neither gives false.
        if (string.contains("NOK")) {
            return false;
        }

        if (string.contains("OK")) {
            return true;
        }

        return false;
    }

    /**
     * 取 | 分割后的第 position 个字符串
     *
     * @param string res
     */
    public String getResultContent(String string, int position) {
        String result = "";
        // All "$" are removed, then the text is split on "|" and field position is returned.
        // Example: "$A|B|C$" with position 1 gives "B". Text without "|", or with too few fields,
        // gives "". String.split drops trailing empty fields, so "A|B||" has only two.
        if (TextUtils.isEmpty(string)) return result;

        String replace = string.replace("$", "");
        if (replace.contains("|")) {
            String[] split = replace.split("\\|");
            if (split != null && split.length > position) {
                result = split[position];
            }
        }

        return result;
    }

    /**
     * 获取所有menu名字
     *
     * @param string res
     */
    public String[] getMenuNameList(String string) {
        String result[] = null;
        // Returns the fields from index 2 on, after the same "$" removal and "|" split:
        // "$X|Y|M1|M2$" gives M1 and M2. Fewer than three fields, or no "|", give null.
        if (TextUtils.isEmpty(string)) return result;

        String replace = string.replace("$", "");
        if (replace.contains("|")) {
            String[] split = replace.split("\\|");
            if (split != null && split.length > 2) {
                result = Arrays.copyOfRange(split, 2, split.length);
            }
        }

        return result;
    }

    /**
     * 获取用户信息
     *
     * @param string res
     */
    public UserInfo getUserInfoByRes(String string) {
        UserInfo result = new UserInfo();
        // Fields 2 to 14 of the "|" split fill the user fields in a fixed order. Fields 0 and 1,
        // and any past 14, are ignored, and missing fields leave their setters uncalled. Empty
        // input returns an empty UserInfo, never null.
        if (TextUtils.isEmpty(string)) return result;

        String replace = string.replace("$", "");
        if (replace.contains("|")) {
            String[] split = replace.split("\\|");
            if (split != null) {

                for (int i = 2; i < split.length; i++) {
                    String value = split[i];
                    if (i == 2) {// ID
                        result.setID(value);
                    } else if (i == 3) {// ip
                        result.setIp(value);
                    } else if (i == 4) {// uuid
                        result.setUuid(value);
                    } else if (i == 5) {// phone
                        result.setPhone(value);
                    } else if (i == 6) {// pass
                        result.setPass(value);
                    } else if (i == 7) {// serial
                        result.setSerial(value);
                    } else if (i == 8) {// type
                        result.setType(value);
                    } else if (i == 9) {// state
                        result.setState(value);
                    } else if (i == 10) {// reason
                        result.setReason(value);
                    } else if (i == 11) {// deadline
                        result.setDeadline(value);
                    } else if (i == 12) {// stamp
                        result.setStamp(value);
                    } else if (i == 13) {// msg_type
                        result.setMsg_type(value);
                    } else if (i == 14) {// message
                        result.setMessage(value);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 解析下载的CDB文件
     *
     * @param cdbFileHex cdb文件十六进制数据
     */
    public CDBFile parseCDBFile(String cdbFileHex, CDBFile cdbFile, String key) {
        // Decodes a package laid out as 64 bytes not read here, a 4-byte public document count at
        // 64, the documents, a 4-byte script count and the scripts. Every count and length is read
        // with bytesToLongLowAhead. Each name and content goes through decryptByKey with key and
        // then convertHexToUnicode; content is unzipped first when cdbFile's unzipType is 1.
        if (cdbFile == null) return null;

        try {
        byte[] bytes = ByteUtil.hexStringToBytes(cdbFileHex);

        int length = bytes.length;

        String language = LanguageUtil.getLanguage();

        boolean isSuccess = true;

        // pos always points past the last item read. Each step adds the field size first and then
        // checks pos against length, so an item that would run past the end fails the parse
        // instead of being copied.
        int pos = 68;
        if (length > 68) {

            byte unzipType = cdbFile.getUnzipType();

            int publicDocNum = (int) ByteUtil.bytesToLongLowAhead(bytes, 64);

            // 校验完整性
            if (length < 72) {
                // Files of 69 to 71 bytes return null here, before cdbFile is changed.
                return null;
            }

            cdbFile.setPublicDocNum(publicDocNum);

            FileInfo fileInfo = new FileInfo();
            String taskId = "";
            MenuInfo menuInfo = null;
            MenuInfo aliasInfo = null;
            SysInfo sysInfo = null;
            JSONObject dtcInfo = null;
            JSONObject cdsInfoJson = null;
            JSONObject limitJson = null;

            // A public document is kept only when its name matches one of the six JSON names,
            // ignoring case; others are read and skipped. sys.json also supplies the task id used
            // in the cache keys below. A document that fails to parse leaves its field null.
            for (int doc = 0; doc < publicDocNum; doc++) {//读取公共说明文档
                // 文件名称长度
                pos = pos + 4;
                if (length < pos) {// 文件长度校验
                    isSuccess = false;
                    break;
                }
                int fileNameLen = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);

                // 文件名称
                pos = pos + fileNameLen;
                if (length < pos) {// 文件长度校验
                    isSuccess = false;
                    break;
                }
                byte[] fileNameByte = new byte[fileNameLen];
                System.arraycopy(bytes, pos - fileNameLen, fileNameByte, 0, fileNameByte.length);
                String fileName = AlgorithmUtil.decryptByKey(fileNameByte, key);
                fileName = ByteUtil.convertHexToUnicode(fileName);
                // 文件内容长度
                pos = pos + 4;
                if (length < pos) {// 文件长度校验
                    isSuccess = false;
                    break;
                }
                int fileContentLen = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);

                // 文件内容
                pos = pos + fileContentLen;
                if (length < pos) {// 文件长度校验
                    isSuccess = false;
                    break;
                }
                byte[] fileContentByte = new byte[fileContentLen];
                System.arraycopy(bytes, pos - fileContentLen, fileContentByte, 0, fileContentByte.length);
                String fileContent = AlgorithmUtil.decryptByKey(fileContentByte, key);
                //判断文件是否需要解压缩
                if (unzipType == 1)
                    fileContent = ZLibUtils.decompressByHex(fileContent);
                fileContent = ByteUtil.convertHexToUnicode(fileContent);

                try {

                // An empty name skips the document; its bytes have already been consumed.
                if (TextUtils.isEmpty(fileName)) continue;
                    if ("alias.json".equalsIgnoreCase(fileName)) {
                        aliasInfo = JsonUtil.parseObject(fileContent, MenuInfo.class);
                    } else if ("menu.json".equalsIgnoreCase(fileName)) {
                        menuInfo = JsonUtil.parseObject(fileContent, MenuInfo.class);
                    } else if ("sys.json".equalsIgnoreCase(fileName)) {
                        sysInfo = JsonUtil.parseObject(fileContent, SysInfo.class);
                        if (sysInfo != null){
                            taskId = sysInfo.getTaskId();
                        }
                    } else if ("dtc.json".equalsIgnoreCase(fileName)){
                        dtcInfo = JsonUtil.parseObject(fileContent);
                    } else if ("cds.json".equalsIgnoreCase(fileName)) {
                        cdsInfoJson = JsonUtil.parseObject(fileContent);
                    } else if ("limit.json".equalsIgnoreCase(fileName)){
                        limitJson = JsonUtil.parseObject(fileContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 读取脚本数量
            pos = pos + 4;

            // If the script count is missing, a successful public part returns cdbFile without its
            // FileInfo attached, and a failed one returns null.
            if (length < pos) {// 文件长度校验
                return isSuccess ? cdbFile : null;
            } else {
                int functionNum = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);
                // Even with zero scripts, four more bytes must follow the count; otherwise the
                // result is the same as when the count is missing.
                if (length < pos + 4) {// 文件长度校验
                    return isSuccess ? cdbFile : null;
                }
                cdbFile.setFunctionNum(functionNum);

                //执行脚本之前先清空缓存
                String keyPrefix = "cdbData" + taskId + language;
                SPUtils.getInstance().remove("cdbDatafileInfo" + taskId + language);
                SPUtils.getInstance().removeContainsKey(keyPrefix);
                // 脚本循环体
                for (int fun = 0; fun < functionNum && isSuccess; fun++) {
                    // 脚本编码
                    pos = pos + 4;
                    if (length < pos) {// 文件长度校验
                        isSuccess = false;
                        break;
                    }
                    byte[] functionNumByte = new byte[4];
                    System.arraycopy(bytes, pos - 4, functionNumByte, 0, functionNumByte.length);
                    // The 4-byte script code becomes decimal text and forms part of each segment's
                    // cache key.
                    String functionCode = String.valueOf(ByteUtil.bytesToLongLowAhead(functionNumByte, 0));
                    // 文件记录数
                    pos = pos + 4;
                    if (length < pos) {// 文件长度校验
                        isSuccess = false;
                        break;
                    }
                    int fileNum = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);
                    if (length < pos + 4) {// 文件长度校验
                        isSuccess = false;
                        break;
                    }

                    // 文件循环体
                    for (int file = 0; file < fileNum && isSuccess; file++) {
                        // 文件名称长度
                        pos = pos + 4;

                        if (length < pos) {// 文件长度校验
                            isSuccess = false;
                            break;
                        }
                        int fileLen = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);

                        // 文件名称
                        pos = pos + fileLen;
                        if (length < pos) {// 文件长度校验
                            isSuccess = false;
                            break;
                        }
                        byte[] newFileNameByte = new byte[fileLen];
                        System.arraycopy(bytes, pos - fileLen, newFileNameByte, 0, newFileNameByte.length);
                        String fileNameHex = AlgorithmUtil.decryptByKey(newFileNameByte, key);
                        String realFileName = ByteUtil.convertHexToUnicode(fileNameHex);

                        // 文件内容分段数
                        pos = pos + 4;
                        if (length < pos) {// 文件长度校验
                            isSuccess = false;
                            break;
                        }
                        int segmentNum = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);
                        if (length < pos + 4) {// 文件长度校验
                            isSuccess = false;
                            break;
                        }

                        // A segment failure breaks only this loop; the isSuccess test in the file
                        // and script loop conditions then stops the outer loops too.
                        for (int segment = 0; segment < segmentNum; segment++) {
                            // 分段内容长度
                            pos = pos + 4;
                            if (length < pos) {// 文件长度校验
                                isSuccess = false;
                                break;
                            }

                            int fileContentLen = (int) ByteUtil.bytesToLongLowAhead(bytes, pos - 4);

                            // 分段内容
                            pos = pos + fileContentLen;
                            if (length < pos) {// 文件长度校验
                                isSuccess = false;
                                break;
                            }

                            byte[] segmentByte = new byte[fileContentLen];
                            System.arraycopy(bytes, pos - fileContentLen, segmentByte, 0, segmentByte.length);
                            String segmentHex = AlgorithmUtil.decryptByKey(segmentByte, key);

                            //判断文件是否需要解压缩
                            if (unzipType == 1) {
                                segmentHex = ZLibUtils.decompressByHex(segmentHex);
                            }

                            String segmentText = ByteUtil.convertHexToUnicode(segmentHex);
                            // 将数据缓存起来
                            String segmentKey = keyPrefix + functionCode + realFileName + "_" + segment;
                            // Each segment is cached under the prefix, script code, file name, "_"
                            // and segment number; segment 0 of "a.json" in script 5 is stored as
                            // keyPrefix + "5a.json_0". Segments already cached stay even if a
                            // later check fails and null is returned.
                            SPUtils.getInstance().put(segmentKey, segmentText);
                        }
                    }
                }

                // FileInfo is attached even when a script step failed, so the cdbFile passed in is
                // changed even though null is then returned.
                fileInfo.setMenu(menuInfo);
                fileInfo.setAlias(aliasInfo);
                fileInfo.setSysInfo(sysInfo);
                fileInfo.setDtcInfo(dtcInfo);
                fileInfo.setCdsInfo(cdsInfoJson);
                fileInfo.setLimitInfo(limitJson);
                fileInfo.setTaskId(taskId);
                cdbFile.setFileInfo(fileInfo);
            }
        } else {
            isSuccess = false;
        }

        // Null is returned for a failed length check, for an exception such as unparsable hex, or
        // for a file of 68 bytes or fewer.
        if (isSuccess) return cdbFile;

        } catch (Exception e) {
            LogUtil.e(TAG, "parseCDBFile cdbFile exception :" + e.getMessage());
            e.printStackTrace();
        }

        LogUtil.e(TAG, "parseCDBFile cdbFile error");
        return null;
    }

    /**
     * 获取实际值
     */
    public String getCalculateValue(byte[] newBytes, String calculate, String globalVarKey,
                                    int offset, int count){

        // A formula containing "CDB" gets the whole buffer plus globalVarKey converted from hex,
        // and offset and count are ignored. Otherwise count bytes are taken from offset, cut to what
        // remains (6 bytes with offset 2 and count 10 give 4 bytes), then shown as hex, ASCII or
        // decimal.
        if (newBytes == null || count < 0) return "";
        String realValue = "";

        if (!TextUtils.isEmpty(calculate)){
            if (calculate.contains("CDB")){
                byte[] keyData = ByteUtil.hexStringToBytes(globalVarKey);
                return AlgorithmUtil.getValueByCalculate(calculate, newBytes, keyData);
            }
        }

        int remainLen = newBytes.length - offset;
        if (count > remainLen){
            count = remainLen;
        }

        byte[] valueBytes = new byte[count];
        System.arraycopy(newBytes, offset, valueBytes, 0, valueBytes.length);

        realValue = ByteUtil.bytesToHex(valueBytes);

        // Any formula other than "ascii" or "decimal" (compared ignoring case) leaves the hex
        // text, including a null or empty formula.
        if ("ascii".equalsIgnoreCase(calculate)) {
            realValue = ByteUtil.convertHexToASC(realValue);
        } else if ("decimal".equalsIgnoreCase(calculate)) {
            realValue = ByteUtil.convertStrToDecimal(realValue);
        }

        return realValue;
    }

    /**
     * 对变量进行单个分割
     *
     * @param receiveCommand 需要处理的指令
     * @param dataMap        接收数据的HashMap
     * @return result
     */
    public Map<String, Object> parseVariantBySplit(Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        // Takes the hex stored under varGet, cuts size bytes from start, formats them with
        // getCalculateValue, and stores the text under varSet. It goes to the global map for "g_"
        // names and to dataMap otherwise. Example: "0102030405" with start 1 and size 0 stores the
        // hex of bytes 02 to 05.
        try {
            // Early returns before getObjByMapKey pick the map from whatever isGeneralVariant an
            // earlier call left behind. Returns after it always give dataMap, because that call
            // clears the flag.
            if (receiveCommand == null) return isGeneralVariant ? globalVarMap : dataMap;

            String varGetStr = getVarGetStr(receiveCommand.getVarGet());
            if (TextUtils.isEmpty(varGetStr)) return isGeneralVariant ? globalVarMap : dataMap;

            Object objByMapKey = getObjByMapKey(dataMap, globalVarMap, varGetStr);

            if (objByMapKey == null) return isGeneralVariant ? globalVarMap : dataMap;

            String hex = objByMapKey.toString();
            LogUtil.d(TAG, "parseVariantBySplit hex: " + hex);
            byte[] bytes = ByteUtil.hexStringToBytes(hex);
            if (bytes == null) return isGeneralVariant ? globalVarMap : dataMap;

            VarValue varGetValue = receiveCommand.getVarGetValue();
            if (varGetValue == null) return isGeneralVariant ? globalVarMap : dataMap;

            int start = varGetValue.getStart();
            int size = varGetValue.getSize();
            String varSet = "";

            int byteLen = bytes.length;

            // A start at or past the end stores nothing. A size of 0, or larger than what remains,
            // takes everything from start.
            if (start >= byteLen) return isGeneralVariant ? globalVarMap : dataMap;

            varSet = varGetValue.getVarSet();
            int length = byteLen - start;
            if (size > length || size == 0) size = length;

            String realValue = getCalculateValue(bytes, varGetValue.getCalculate(), "", start, size);
            LogUtil.d(TAG, "parseVariantBySplit value: " + realValue);
            // This call sets the flag, so the final return gives the map that was just written.
            if (isGeneralVariant(varSet)){
                globalVarMap.put(varSet, realValue);
            }else {
                dataMap.put(varSet, realValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGeneralVariant ? globalVarMap : dataMap;
    }

    /**
     * 将两个变量合并成一个变量
     *
     * @param receiveCommand 需要处理的指令
     * @param dataMap        接收数据的HashMap
     * @return result
     */
    public Map<String, Object> parseVariantByCombine(Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        try {
            // Joins the two stored values as text, with the separator between them when one is
            // set: "AB" and "CD" with "-" give "AB-CD". Nothing is stored when either value is
            // missing.
            if (receiveCommand == null) return isGeneralVariant ? globalVarMap : dataMap;

            String var1GetStr = receiveCommand.getVar1Get();
            String var2GetStr = receiveCommand.getVar2Get();
            Object value = getObjByMapKey(dataMap, globalVarMap, var1GetStr);
            Object value2 = getObjByMapKey(dataMap, globalVarMap, var2GetStr);

            if (value == null || value2 == null) return isGeneralVariant ? globalVarMap : dataMap;

            String separator = receiveCommand.getSeparator();
            String varSet = receiveCommand.getVarSet();
            String res;

            if (TextUtils.isEmpty(separator)) {
                res = value + value2.toString();
            } else {
                res = value + separator + value2;
            }

            LogUtil.d(TAG, "parseVariantByCombine res: " + res);

            if (isGeneralVariant(varSet)){
                globalVarMap.put(varSet, res);
            }else {
                dataMap.put(varSet, res);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGeneralVariant ? globalVarMap : dataMap;
    }

    /**
     * 变量通过CDB计算
     *
     * @param receiveCommand 需要处理的指令
     * @param dataMap        接收数据的HashMap
     * @return result
     */
    public Map<String, Object> parseVariantByCDB(Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        try {
            // Runs a CDB formula through AlgorithmUtil and stores the text under varSet. A formula
            // containing "CDBE001" takes its inputs from two variables named in its parentheses;
            // any other formula takes the value stored under varGet.
            if (receiveCommand == null) return isGeneralVariant ? globalVarMap : dataMap;

            String varGetStr = getVarGetStr(receiveCommand.getVarGet());
            String cdb = receiveCommand.getCDB();
            String varSet = receiveCommand.getVarSet();
            String res = "";

            if (TextUtils.isEmpty(cdb)) return isGeneralVariant ? globalVarMap : dataMap;

            if (cdb.contains("CDBE001")){// CDBE001 需要两个变量参与计算，变量名在括号里用逗号隔开
                // "CDBE001" and the parentheses are removed and the rest is split on commas. The
                // second and third parts are looked up as variable names; the first is not.
                // Example: "CDBE001(p,v1,v2)" reads v1 and v2. Fewer than three parts, or either
                // value empty, stores nothing.
                String argStr = cdb.replace("CDBE001", "").replace("(", "").replace(")", "");
                if (argStr.contains(",")){
                    String[] split = argStr.split(",");
                    if (split.length > 2) {
                        String s1 = "";
                        Object value = getObjByMapKey(dataMap, globalVarMap, split[1].trim());
                        if (value != null){
                            s1 = value.toString();
                        }
                        String s2 = "";
                        Object value2 = getObjByMapKey(dataMap, globalVarMap, split[2].trim());
                        if (value2 != null){
                            s2 = value2.toString();
                        }
                        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) return isGeneralVariant ? globalVarMap : dataMap;
                        res = AlgorithmUtil.getValueByCalculate(cdb, s1, s2);
                        LogUtil.d(TAG, "parseVariantByCDB res: " + res);
                        if (isGeneralVariant(varSet)){
                            globalVarMap.put(varSet, res);
                        }else {
                            dataMap.put(varSet, res);
                        }
                    }
                }
            }else {
                if (TextUtils.isEmpty(varGetStr)) return isGeneralVariant ? globalVarMap : dataMap;

                Object objByMapKey = getObjByMapKey(dataMap, globalVarMap, varGetStr);

                if (objByMapKey == null) return isGeneralVariant ? globalVarMap : dataMap;

                String varValue = objByMapKey.toString();

                // A formula containing "CDBD0" first turns the stored text into the hex of its
                // bytes in the default charset, so "AB" is passed as the hex of 0x41 0x42.
                if (cdb.contains("CDBD0")) {// CDBD0 先将字符串转为十六进制
                    byte[] bytes = varValue.getBytes();
                    varValue = ByteUtil.bytesToHex(bytes);
                }

                res = AlgorithmUtil.getValueByCalculate(cdb, varValue, "");

                LogUtil.d(TAG, "parseVariantByCDB res: " + res);

                if (isGeneralVariant(varSet)){
                    globalVarMap.put(varSet, res);
                }else {
                    dataMap.put(varSet, res);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGeneralVariant ? globalVarMap : dataMap;
    }

    /**
     * 变量赋值
     *
     * @param receiveCommand 需要处理的指令
     * @return result
     */
    public Map<String, Object> parseVariantByAssignment(Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        try {
            // Stores the command's variant value under its name, in the global map for "g_" names.
            // For type "int", a 0x value is stored as decimal text, so "0x1F" becomes "31". A bad
            // hex value throws, is caught, and nothing is stored.
            if (receiveCommand == null) return isGeneralVariant ? globalVarMap : dataMap;

            String varType = receiveCommand.getVariantType();
            String name = receiveCommand.getVariantName();
            String value = receiveCommand.getVariantValue();

            if ("int".equalsIgnoreCase(varType) && !TextUtils.isEmpty(value) && (value.contains("0x") || value.contains("0X"))){
                value = String.valueOf(Integer.parseInt(value.replace("0x", "").replace("0X", ""), 16));
            }

            if (!TextUtils.isEmpty(name)) {
                if (isGeneralVariant(name)){
                    globalVarMap.put(name,value);
                }else {
                    dataMap.put(name,value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGeneralVariant ? globalVarMap : dataMap;
    }

    /**
     * 变量增量
     *
     * @param receiveCommand 需要处理的指令
     * @param dataMap        接收数据的HashMap
     * @return result
     */
    public Map<String, Object> parseVariantByIncrement(Param receiveCommand, Map<String, Object> dataMap, Map<String, Object> globalVarMap) {
        try {
            // Adds the increment to the number stored under the name: a stored "5" with an "int"
            // increment of "0x02" becomes "7". If the name has no value, or either side is not a
            // decimal integer, the increment text itself is stored instead.
            if (receiveCommand == null) return isGeneralVariant ? globalVarMap : dataMap;

            String varType = receiveCommand.getVariantType();
            String name = receiveCommand.getVariantName();
            String increment = receiveCommand.getVariantIncrease();

            if ("int".equalsIgnoreCase(varType) && !TextUtils.isEmpty(increment) && (increment.contains("0x") || increment.contains("0X"))){
                increment = String.valueOf(Integer.parseInt(increment.replace("0x", "").replace("0X", ""), 16));
            }

            if (!TextUtils.isEmpty(name)) {
                // getObjByMapKey clears the flag and isGeneralVariant(name) below sets it again,
                // so the returned map matches the one written.
                Object value = getObjByMapKey(dataMap, globalVarMap, name);
                if (value != null) {
                    try {
                        int storedInt = Integer.parseInt(value.toString());
                        int incrementInt =  Integer.parseInt(increment);
                        int result = storedInt + incrementInt;
                        increment = String.valueOf(result);
                    } catch (Exception e) {
                    }
                }

                if (isGeneralVariant(name)){
                    globalVarMap.put(name,increment);
                }else {
                    dataMap.put(name,increment);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGeneralVariant ? globalVarMap : dataMap;
    }

    /**
     * "INFINITE", ignoring case, loops forever. Otherwise the loop continues while count is
     * below the number, and a non-numeric loopTimes stops it.
     */
    public boolean isLoopWithTimes(int count, String loopTimes) {
        try {
            if ("INFINITE".equalsIgnoreCase(loopTimes)) return true;
            if (TextUtils.isEmpty(loopTimes))  return false;

            int intValue = Integer.parseInt(loopTimes);

            // Example: loopTimes "3" allows counts 0, 1 and 2.
            return count < intValue;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Has a side effect: the result is also written to the isGeneralVariant field, which the
     * parseVariantBy methods use to choose their return map. isGeneralFlowName gives the same test
     * without it.
     */
    public boolean isGeneralVariant(String varName){
        isGeneralVariant = !TextUtils.isEmpty(varName) && containsIgnoreCase(varName, GENERAL_FLAG);
        return isGeneralVariant;
    }

    /**
     * Same "g_" test as isGeneralVariant(String), but it leaves the shared flag alone.
     */
    public boolean isGeneralFlowName(String name){
        return !TextUtils.isEmpty(name) && containsIgnoreCase(name, GENERAL_FLAG);
    }

    /**
     * True only for a "g_" name that already has a non-null value in globalVarMap. It also sets
     * the flag, which getObjByMapKey clears again.
     */
    private boolean withValueByGeneralParams(String name, Map<String, Object> globalVarMap) {
        return isGeneralVariant(name) && globalVarMap != null && globalVarMap.get(name) != null;
    }

    /**
     * A "g_" name is read from globalVarMap when it has a non-null value there, and from dataMap
     * otherwise, so a global name not yet set falls back to the local map. Example: "g_rpm"
     * missing globally but present in dataMap returns the dataMap value. The flag is cleared
     * before and after, so it is always false on return.
     */
    public Object getObjByMapKey(Map<String, Object> dataMap, Map<String, Object> globalVarMap, String key){
        isGeneralVariant = false;

        if (TextUtils.isEmpty(key)) return null;

        Object obj =  withValueByGeneralParams(key, globalVarMap) ? globalVarMap.get(key) : dataMap.get(key);

        isGeneralVariant = false;

        return obj;
    }

    public String getVarGetStr(Object varGetObj){
        String varGetStr = "";

        if (varGetObj != null)
            varGetStr = varGetObj.toString();

        return varGetStr;
    }

    //字符串转int整型
    public int strToInt(String str){
        // Accepts decimal text, or hex with a 0x or 0X prefix: "0x10" gives 16 and "12" gives 12.
        // Empty or unparsable text gives 0, so a real 0 cannot be told apart from a failure.
        int value = 0;

        try {
            if (TextUtils.isEmpty(str)) return value;

            if (str.contains("0x") || str.contains("0X")){
                value = Integer.parseInt(str.replace("0x","").replace("0X",""), 16);
            }else {
                value = Integer.parseInt(str);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Treats empty, null and unparsable hex as zero. Otherwise it is true only when every byte is
     * 0, so "0000" gives true and "0001" false.
     */
    public boolean isZeroByBytesData(String bytesHex){
        if (TextUtils.isEmpty(bytesHex)) return true;

        byte[] bytes = ByteUtil.hexStringToBytes(bytesHex);

        if (bytes == null) return true;

        for (byte b : bytes){
            if (b != 0) return false;
        }

        return true;
    }

    /**
     * 解析系统信息末级
     */
    public List<DiagnosisSys> parseMenuToDiagnosisSysList(List<DiagnosisSys> diagnosisSysList, MenuInfo menuInfo){
        // Walks the menu tree depth first, parent before children, and appends one entry for each
        // menu with a non-empty taskid, named by its text when that is set. The list is filled in
        // place; with a null list nothing is added, but the walk still runs.
        if (menuInfo == null) return diagnosisSysList;

        String taskId = menuInfo.getTaskid();

        if (!TextUtils.isEmpty(taskId)){
            DiagnosisSys diagnosisSys = new DiagnosisSys();
            diagnosisSys.setId(taskId);

            String text = menuInfo.getText();
            if (!TextUtils.isEmpty(text)){
                diagnosisSys.setName(text);
            }

            if (diagnosisSysList != null) diagnosisSysList.add(diagnosisSys);
        }

        List<MenuInfo> menuInfoList = menuInfo.getMenu();
        if (menuInfoList == null || menuInfoList.size() <= 0) return diagnosisSysList;

        int size = menuInfoList.size();
        for (int i = 0; i < size; i++){
            diagnosisSysList = parseMenuToDiagnosisSysList(diagnosisSysList, menuInfoList.get(i));
        }

        return diagnosisSysList;
    }

    /**
     * 本地化诊断界面
     * @param diagnosisInfoList 诊断界面
     * @return 最终显示列表
     */
    public List<DiagnosisInfo> getDiagnosisListWithLocal(List<DiagnosisInfo> diagnosisInfoList) {
       // Sets each entry's content to its type name and its entry name, joined by one space. Both
       // are read from preferences, keyed by the unsigned type or by the id, plus the current
       // language. Entries that are null or have no id are left alone, and the list is changed in
       // place.
       if (diagnosisInfoList == null || diagnosisInfoList.size() <= 0) return diagnosisInfoList;

       String language = LanguageUtil.getLanguage();

       for (int i = 0; i < diagnosisInfoList.size(); i++){
           DiagnosisInfo diagnosisInfo = diagnosisInfoList.get(i);

           if (diagnosisInfo == null) continue;
           String id = diagnosisInfo.getId();
           if (TextUtils.isEmpty(id)) continue;

           String type = String.valueOf(diagnosisInfo.getType() & 0xFF);

           String typeName = SPUtils.getInstance().getString("cdbDataDiagnosisTypeName" + type + language);
           String name = SPUtils.getInstance().getString("cdbDataDiagnosisName" + id + language);

           diagnosisInfo.setContent(typeName + " " + name);

           diagnosisInfoList.set(i, diagnosisInfo);
       }

       return diagnosisInfoList;
    }
}

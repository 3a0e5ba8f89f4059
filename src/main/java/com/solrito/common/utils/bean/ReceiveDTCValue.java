package com.solrito.common.utils.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Trouble codes decoded from one reply: the raw record count, the ids in reply order (an id may
 * repeat) and the DTCInfo last kept for each id.
 */
public class ReceiveDTCValue implements Serializable {

    private int len;
    private List<String> idList;
    private Map<String, DTCInfo> dtcInfoMap;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public Map<String, DTCInfo> getDtcInfoMap() {
        return dtcInfoMap;
    }

    public void setDtcInfoMap(Map<String, DTCInfo> dtcInfoMap) {
        this.dtcInfoMap = dtcInfoMap;
    }
}

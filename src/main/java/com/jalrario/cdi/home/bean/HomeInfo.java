/*
 * Serializable bundle of two state strings, a serial number, two MenuInfo values, a list of
 * CDSInfo records and two CDBInfo values. Each setter keeps the reference it is given and each
 * getter returns it; toString produces JSON through JsonUtil.
 */
package com.jalrario.cdi.home.bean;

import com.solrito.common.utils.JsonUtil;
import com.solrito.common.utils.bean.CDBInfo;
import com.solrito.common.utils.bean.CDSInfo;
import com.solrito.common.utils.bean.MenuInfo;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable{

   /**
    * States are free strings; no setter checks them against a fixed set of values.
    */
   private String bleConnectState;
    private String vehicleState;
    private String serialNum;
   /**
    * menu and alias share one type but are separate fields set independently.
    */
   private MenuInfo menu;
    /**
     * Java serialization of this object succeeds only if this list and the MenuInfo, CDBInfo and
     * CDSInfo objects it reaches are serializable too.
     */
    private List<CDSInfo> carInfoList;
   private CDBInfo verInfo;
   private MenuInfo alias;
   private CDBInfo maskCDBInfo;

    public CDBInfo getMaskCDBInfo() {
        return maskCDBInfo;
    }

    public void setMaskCDBInfo(CDBInfo maskCDBInfo) {
        this.maskCDBInfo = maskCDBInfo;
    }

    public String getBleConnectState() {
        return bleConnectState;
    }

    public void setBleConnectState(String bleConnectState) {
        this.bleConnectState = bleConnectState;
    }

    public String getVehicleState() {
        return vehicleState;
    }

    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public MenuInfo getMenu() {
        return menu;
    }

    public void setMenu(MenuInfo menu) {
        this.menu = menu;
    }

    public List<CDSInfo> getCarInfoList() {
        return carInfoList;
    }

    public void setCarInfoList(List<CDSInfo> carInfoList) {
        this.carInfoList = carInfoList;
    }

    public CDBInfo getVerInfo() {
        return verInfo;
    }

    public void setVerInfo(CDBInfo verInfo) {
        this.verInfo = verInfo;
    }

    public MenuInfo getAlias() {
        return alias;
    }

    public void setAlias(MenuInfo alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return JsonUtil.toJSONString(this);
    }

}

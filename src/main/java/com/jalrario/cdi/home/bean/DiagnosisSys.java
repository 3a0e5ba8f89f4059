package com.jalrario.cdi.home.bean;

/**
 * One diagnosis system: id is the task id, curVer the locally installed version (from the
 * webTaskID.ini properties), name the menu text.
 */
public class DiagnosisSys {

    private String id;
    private String curVer;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurVer() {
        return curVer;
    }

    public void setCurVer(String curVer) {
        this.curVer = curVer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Serializable holder for software version data: a local version name and int code next to a name,
 * download page, notes, MD5 value and versions string. Accessors only store and return fields.
 */
package com.jalrario.cdi.home.bean;

import java.io.Serializable;

/**
 * 软件版本信息
 */
public class VersionInfo implements Serializable{
    private String localVerName;
    /**
     * Only the local version is numeric; vname and versions are strings, so comparing them with it
     * needs parsing first.
     */
    private int localVersion;
    private String vname;
    //下载页面地址
    private String download_page;
    private String notes;
    //MD5值
    private String md5_code;
    private String versions;

    public String getLocalVerName() {
        return localVerName;
    }

    public void setLocalVerName(String localVerName) {
        this.localVerName = localVerName;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getDownload_page() {
        return download_page;
    }

    public void setDownload_page(String download_page) {
        this.download_page = download_page;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMd5_code() {
        return md5_code;
    }

    /**
     * Stored as given; nothing here checks the MD5 text's length or format.
     */
    public void setMd5_code(String md5_code) {
        this.md5_code = md5_code;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }
}

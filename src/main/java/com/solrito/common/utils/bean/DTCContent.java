package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * One lookup inside a DTCValue group: the dtc.json segment to search, the formula that computes the
 * id from a record, the extra text and formula appended to the state, and ids to filter out.
 */
public class DTCContent implements Serializable {

    private String segment;
    private String id;
    private String lastContent;
    private String lastFormula;
    private String filter;

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getLastFormula() {
        return lastFormula;
    }

    public void setLastFormula(String lastFormula) {
        this.lastFormula = lastFormula;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}

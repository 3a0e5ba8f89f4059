/*
 * Serializable holder of five event fields, with getters, setters and a toString for logging. It
 * performs no validation, so any field may be null except confirm, which is an int that defaults
 * to 0.
 */
package com.jalrario.cdi.js.bean;

import java.io.Serializable;

public class EventParam implements Serializable {

    private String id;
    private int confirm;
    private String button;
    /**
     * Typed as Object, so Java serialization of an EventParam succeeds only if the value stored
     * here is itself serializable.
     */
    private Object data;
    private String varSet;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getVarSet() {
        return varSet;
    }

    public void setVarSet(String varSet) {
        this.varSet = varSet;
    }

    @Override
    public String toString() {
        return "EventParam{" +
                "id='" + id + '\'' +
                ", confirm=" + confirm +
                ", button='" + button + '\'' +
                ", data='" + data + '\'' +
                ", varSet='" + varSet + '\'' +
                '}';
    }
}

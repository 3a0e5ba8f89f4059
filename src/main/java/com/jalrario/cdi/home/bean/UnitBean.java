package com.jalrario.cdi.home.bean;

/**
 * A value converted by UnitConverter together with the label of its new unit.
 */
public class UnitBean {

    private String unit;
    private String value;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

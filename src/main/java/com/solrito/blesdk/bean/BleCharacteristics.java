/*
 * Pairs one characteristic's UUID with its CharacterProperties. Neither setter checks or
 * normalises its value, so either field may be null.
 */
package com.solrito.blesdk.bean;

/**
 * 服务下的特征值: its UUID as lowercase text and what it supports.
 */
public class BleCharacteristics {
    private String uuid;
    private CharacterProperties properties;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public CharacterProperties getProperties() {
        return properties;
    }

    public void setProperties(CharacterProperties properties) {
        this.properties = properties;
    }

    /**
     * Quotes the uuid and uses the properties' own toString; string concatenation prints null for
     * either unset field.
     */
    @Override
    public String toString() {
        return "BleCharacteristics{uuid='" + uuid + "', properties=" + properties + '}';
    }
}

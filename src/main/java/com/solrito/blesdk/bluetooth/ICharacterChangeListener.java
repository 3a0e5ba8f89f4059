package com.solrito.blesdk.bluetooth;

import com.solrito.blesdk.bean.CharacterValue;

/**
 * 特征值数据变化监听
 */
public interface ICharacterChangeListener {
    /**
     * @param characterValue the received packet, or null
     */
    void onChange(CharacterValue characterValue);
}

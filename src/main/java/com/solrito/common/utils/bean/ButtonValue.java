package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Type of Param.buttonValue. Nothing in the app reads its content, so it declares no fields.
 */
public class ButtonValue implements Serializable {
}

package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Type of Param.list (显示内容). Nothing in the app reads its content, so it declares no fields.
 */
public class ParamList implements Serializable {
}

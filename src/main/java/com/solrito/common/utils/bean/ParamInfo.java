package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * Type of Param.info. Nothing in the app reads its content, so it declares no fields.
 */
public class ParamInfo implements Serializable {
}

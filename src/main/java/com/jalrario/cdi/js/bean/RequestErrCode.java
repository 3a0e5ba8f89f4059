/*
 * Integer result codes as interface constants, where SUCCESS is 1 and FAILED is 0.
 */
package com.jalrario.cdi.js.bean;

public interface RequestErrCode {

    int FAILED = 0;
    int SUCCESS = 1;
    int PARSE_ERR = 2;
    int PARAM_ERR = 3;
    int PARAM_CANCEL = 4;
    int PERMISSION_DENY = 5;
}

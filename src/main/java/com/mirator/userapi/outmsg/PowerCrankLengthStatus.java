/*
 * Crank length status, from invalid through default, manually or automatically set.
 */
package com.mirator.userapi.outmsg;

public enum PowerCrankLengthStatus {
    CLS_UNKNOWN,
    CLS_CL_INVALID,
    CLS_DEFAULT_CL_USED,
    CLS_CL_MANUALLY_SET,
    CLS_CL_AUTOMATICALLY_SET
}

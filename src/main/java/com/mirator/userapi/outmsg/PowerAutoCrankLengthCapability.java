/*
 * Crank length auto-detection capability: unknown, present or not present.
 */
package com.mirator.userapi.outmsg;

public enum PowerAutoCrankLengthCapability {
    ACLC_UNKNOWN,
    ACLC_PRESENT,
    ACLC_NOT_PRESENT
}

/*
 * Handles a step's success message and returns the next step's request, or null.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.OutMsg;

public interface ISuccessHandler {
    InMsg onSuccess(OutMsg result, ISequenceContext _this);
}

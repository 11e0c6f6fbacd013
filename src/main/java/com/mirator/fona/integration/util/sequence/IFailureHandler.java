/*
 * Callback for a step's failure message; Sequence ignores the returned InMsg.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.OutMsg;

public interface IFailureHandler {
    InMsg onFailure(OutMsg result);
}

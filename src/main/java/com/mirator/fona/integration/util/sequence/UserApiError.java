/*
 * Unchecked exception holding the OutMsg that ended a sequence as failed; Sequence raises it with
 * the failure's message id or die's reason as its text.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.OutMsg;

public class UserApiError extends RuntimeException {
    private static final long serialVersionUID = -7250836811919560753L;
    private OutMsg              mOutMsg;
    public UserApiError(String reason, OutMsg outMsg) {
        super(reason);
        mOutMsg = outMsg;
    }
    public OutMsg getOutMsg() {
        return mOutMsg;
    }
}

/*
 * Builder stage that appends a further step, expecting its request id and reply ids; failure and
 * update ids may be omitted.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;

public interface ISequence extends ISequencePartial {
    ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId);

    ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId);

    ISequencePartial next(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId, OutMsgID updateMsgId);
}

/*
 * Opening builder stage: sequence-wide settings first, then the first step with its request and
 * reply ids.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;

public interface ISequenceStart {
    ISequenceStart setDefaultFailureHandler(IFailureHandler defaultFailureHandler);
    ISequenceStart setSessionFilter(ISessionFilter sessionFilter);
    ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId, OutMsgID updateMsgId);
    ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId, OutMsgID failureMsgId);
    ISequencePartial first(InMsgID inMsgId, OutMsgID successMsgId);
    /**
     * Adds a step whose request id is null.
     */
    ISequencePartial first(OutMsgID successMsgId, OutMsgID failureMsgId);
}

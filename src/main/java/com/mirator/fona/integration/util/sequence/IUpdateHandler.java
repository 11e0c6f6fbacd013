/*
 * Handles an update message; returning true makes Sequence drop the update observer.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.OutMsg;

public interface IUpdateHandler {
    boolean onUpdate(OutMsg result, ISequenceContext _this);
}

/*
 * Decides whether a delivered OutMsg is handled by the sequence.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.OutMsg;

public interface ISessionFilter {
    boolean isMessageRelevant(OutMsg outMsg);
}

/*
 * Session filter that accepts every message, so no handle filtering happens.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.OutMsg;

public class DisabledSessionFilter implements ISessionFilter {
    @Override
    public boolean isMessageRelevant(OutMsg msg) {
        return true;
    }
}

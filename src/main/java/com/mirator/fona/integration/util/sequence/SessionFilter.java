/*
 * Accepts an OutMsg only when its handle equals the configured session handle, unless filtering is
 * off, and logs each rejected message with both handles in hex.
 */
package com.mirator.fona.integration.util.sequence;

import com.mirator.userapi.OutMsg;

import timber.log.Timber;

/**
 * Filters all {@link com.mirator.userapi.OutMsg} depending on a given filter handle
 *
 */
public class SessionFilter implements ISessionFilter {
    /**
     * Stays -1 until setFilterSessionHandle is called; a handle of -1 lets every message through.
     */
    private int mFilterSessionHandle = -1;

    @Override
    public boolean isMessageRelevant(OutMsg outMsg) {
        if (mFilterSessionHandle == -1) {
            // initial value -> no filtering
            return true;
        }

        // default filter
        if (mFilterSessionHandle == outMsg.getHandle()) {
            return true;
        } else {
            // Rejections are logged at debug level under the Timber tag "Sequence".
            Timber.tag("Sequence").d("Filtered MsgID: " + outMsg.getMsgId()
                    + " Handle: 0x" + Integer.toHexString(outMsg.getHandle())
                    + " ExpectedHandle: 0x" + Integer.toHexString(mFilterSessionHandle));
            return false;
        }
    }

    public int getFilterSessionHandle() {
        return mFilterSessionHandle;
    }

    public void setFilterSessionHandle(int filterSessionHandle) {
        mFilterSessionHandle = filterSessionHandle;
    }
}

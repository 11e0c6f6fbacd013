/*
 * Pairs a Sequence with the InMsg that starts it, as one entry in SenderQueue's job queue;
 * SenderQueue passes this message to the sequence's start().
 */
package com.mirator.fona.integration.util;

import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.userapi.InMsg;

public class SenderQueueJob
{
    Sequence mSequence;
    InMsg mMsg;

    public Sequence getSequence()
    {
        return mSequence;
    }

    public InMsg getMsg()
    {
        return mMsg;
    }

    public SenderQueueJob(Sequence seq, InMsg msg)
    {
        mSequence = seq;
        mMsg = msg;
    }

}

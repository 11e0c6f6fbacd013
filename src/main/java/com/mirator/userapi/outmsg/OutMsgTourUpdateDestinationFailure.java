package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to update the tour destination
 */
public class OutMsgTourUpdateDestinationFailure extends OutMsgTourFailureBase
{
    /**
     * No initializer, because one would run after super(buffer) returns and overwrite a handle
     * read during that call.
     */
    private int mDestinationHandle;

    public OutMsgTourUpdateDestinationFailure(ByteBuffer buffer)
    {
        super(buffer);
    }

    /**
     * Getter.
     * @return the DestinationHandle.
     */
    public int getDestinationHandle() {
        return mDestinationHandle;
    }

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        // Base failure size plus 4 for the int handle read in deserialize.
        return super.getSerializedSize() + 4;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourUpdateDestinationFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourUpdateDestinationFailure(buffer);
        }
    }
}

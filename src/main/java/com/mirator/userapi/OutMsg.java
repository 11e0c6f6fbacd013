package com.mirator.userapi;

import java.nio.ByteBuffer;

public class OutMsg extends AbstractOutMsgStruct
{
	public static final int INVALID_SESSION_HANDLE_VALUE = -1;
	
	protected OutMsgID	mMsgId;
	protected int mHandle;
	protected int mMessageLength;

    /**
     *  Get OutMsgID of this out message
     */
	public OutMsgID getMsgId() {
		return mMsgId;
	}

    /**
     * Get session handle/message handle related to this out message
     * @warning : The value -1 as session handle is invalid 
     */
	public int getHandle() {
		return mHandle;
	}

    /**
     * Get message length of this out message
     */
	public int getMessageLength() {
		return mMessageLength;
	}
	
	@Override
	public int getSerializedSize() {
		// Message ID, handle and length, 4 bytes each, read by deserialize in that order.
		return 12; // 3x int = 12Byte
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		// The ID arrives as an OutMsgID ordinal. A value outside 0..values().length-1 throws
		// ArrayIndexOutOfBoundsException, and reordering OutMsgID changes which constant a number
		// maps to.
		mMsgId = OutMsgID.values()[buffer.getInt()];
		mHandle = buffer.getInt();
		mMessageLength = buffer.getInt();		
	}

}

/*
 * Decodes a failed pathway search: after the base tour result code, a destination handle and a
 * shortest-path-tree result are read from the buffer during the base constructor's deserialize
 * call.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourFindPathwaysFailure extends OutMsgTourFailureBase {

	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer aData) {
			return new OutMsgTourFindPathwaysFailure(aData);
		}
	}
	
	private int mDestinationHandle;
	private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;


	public OutMsgTourFindPathwaysFailure(ByteBuffer aData) {
		super(aData);
	}

	public int getDestinationHandle() {
		return mDestinationHandle;
	}

	public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() {
		return mComputeSptResult;
	}

	@Override
	public String toString() {
		// The inherited mHandle prints as eight zero-padded hex digits, so mHandle 26 and
		// destination 5 give "0000001a: <tour text> (handle 5: <spt text>)".
		return String.format("%08x: %s (handle %d: %s)", mHandle,
								 super.toString(),
								 mDestinationHandle,
								 mComputeSptResult.toString());
	}

	@Override
	public void deserialize(ByteBuffer aData) {
		super.deserialize(aData);
		mDestinationHandle = aData.getInt();
		mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(aData);
	}

	@Override
	public int getSerializedSize() {
		// Four bytes for the destination handle plus the fixed SPT result size.
		return super.getSerializedSize() 
				 + 4 + OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
	}

}

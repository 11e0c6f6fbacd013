/*
 * Decodes the failure reply of ending dragging mode: the base class reads the tour result code,
 * then a destination handle and a shortest-path-tree result follow. The base constructor calls
 * deserialize, which dispatches to the override here, so both fields are set before this
 * constructor body runs.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * The end dragging call could not execute successfully. A failure
 * type and message is processed from the data.
 */
public class OutMsgTourEndDraggingFailure extends OutMsgTourFailureBase {

	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer aData) {
			return new OutMsgTourEndDraggingFailure(aData);
		}
	}
	
	private int mDestinationHandle;
	private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

	public OutMsgTourEndDraggingFailure(ByteBuffer aData) {
		super(aData);
	}

	public int getDestinationHandle() {
		return mDestinationHandle;
	}

	public OutMsgRoutingFailureBase.ComputeSptResult getCalculateRouteFailure() {
		return mComputeSptResult;
	}

	@Override
	public String toString() {
		// Prints the base description with the SPT result in parentheses; the destination handle
		// is left out.
		return String.format("%s (%s)",
								 super.toString(),
							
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
		return super.getSerializedSize() 
				 + 4 + OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
	}
}

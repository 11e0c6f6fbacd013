/*
 * Decodes a tour failure report raised while dragging a destination: the base class reads the tour
 * result code, then this class reads a destination handle and a shortest-path-tree result. The
 * constructor passes the buffer to the base constructor, whose deserialize call dispatches to the
 * override here.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * The while dragging a destination call could not execute succesfully. An failure
 * type and message is processed from the data.
 */
public class OutMsgTourDragFailure extends OutMsgTourFailureBase {

	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer aData) {
			return new OutMsgTourDragFailure(aData);
		}
	}
	
	/**
	 * These fields have no initializers because they are filled while the base constructor runs,
	 * and an initializer would reset them after that.
	 */
	private int mDestinationHandle;
	private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

	public OutMsgTourDragFailure(ByteBuffer aData) {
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

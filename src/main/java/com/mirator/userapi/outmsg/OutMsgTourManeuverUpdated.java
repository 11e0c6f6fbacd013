/*
 * Parses a Tour_ManeuverUpdated notification. After the common OutMsg fields it reads a
 * destination handle and a version as ints, then lets GuidanceManeuverUpdate read the rest of the
 * buffer. The size calculation follows the same layout, adding each maneuver's own size to a fixed
 * part.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GuidanceManeuverUpdate;

import java.nio.ByteBuffer;

/** Tour_ManeuverUpdated out message */
public class OutMsgTourManeuverUpdated extends OutMsg {
	private int mDestinationHandle;
	private int mVersion;
	private GuidanceManeuverUpdate mGuidanceManeuverUpdate;
	
	public OutMsgTourManeuverUpdated(ByteBuffer buffer) {
		deserialize(buffer);
	}	
	
	/** Gets guidance destination handle this event is for */
	public int getDestinationHandle() {
		return mDestinationHandle;
	}	

	/** Gets version of guidance maneuver update */
	public int Version() {
		return mVersion;
	}
	
	/** Gets guidance maneuver update */
	public GuidanceManeuverUpdate getGuidanceManeuverUpdate() {
		return mGuidanceManeuverUpdate;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		mDestinationHandle = buffer.getInt();
		mVersion = buffer.getInt();
		// GuidanceManeuverUpdate reads from the current buffer position, so it must come after the
		// two ints.
		mGuidanceManeuverUpdate = new GuidanceManeuverUpdate(buffer);
	}	

    @Override
    public int getSerializedSize() {
        // The fixed part is seven four-byte fields, 28 bytes on top of the base size. The size of
        // each maneuver is then added in the loop below.
        int res = super.getSerializedSize() + 7*4;
        GuidanceManeuverUpdate gmu = mGuidanceManeuverUpdate;
        for (Maneuver m: gmu.getManeuvers()) {
        	res += m.getSerializedSize();
		}
        return res;
    }    
    
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourManeuverUpdated(buffer);
		}			
	}	
}

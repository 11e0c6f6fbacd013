/*
 * Holds a fixed block of 17 distance ints read from a ByteBuffer. getDistances returns null until
 * deserialize runs.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;

public class RouteStatistics {
	private static final int VALUE_COUNT = 17;
	private int[] mDistance;
	
	public RouteStatistics()
	{
	}
	
	public RouteStatistics(ByteBuffer buff)
	{
		deserialize(buff);
	}

	public void deserialize(ByteBuffer buff) {
		mDistance = new int[VALUE_COUNT];
		for (int i = 0; i < VALUE_COUNT; ++i) {
			mDistance[i] = buff.getInt();
		}
	}

	public int[] getDistances() {
		return mDistance;
	}

	public int getSerializedSize() {
		// 17 ints × 32 bits / 8 = 68 bytes.
		return VALUE_COUNT*Integer.SIZE/Byte.SIZE;
	}
}

/*
 * Decodes one street (route) search hit as a RouteKey, an int distance and a GeoPos, and sizes it
 * from the same three parts.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.RouteKey;

import java.nio.ByteBuffer;

public class DataObjectSearchResultRoute extends AbstractOutMsgStruct {

	private RouteKey mRouteKey;
	private int mDistance;
	private GeoPos mPerpendicularPos;
	
	public DataObjectSearchResultRoute(ByteBuffer buffer) {
		super(buffer);
	}

	protected void deserialize(ByteBuffer buffer) {
		mRouteKey=new RouteKey(buffer);
		mDistance=buffer.getInt();
		mPerpendicularPos=new GeoPos(buffer);
	}
	
	/**
	 * The size is the key size plus 4 bytes for the distance plus the position size; the sum
	 * follows the read order in deserialize, so the two methods change together.
	 */
	public int getSerializedSize() {
		return mRouteKey.getSerializedSize()+4+mPerpendicularPos.getSerializedSize();
	}

	/**
	 * @return the mRouteKey
	 */
	public RouteKey getRouteKey() {
		return mRouteKey;
	}

	/**
	 * @return the mDistance
	 */
	public int getDistance() {
		return mDistance;
	}

	/**
	 * @return the mPerpendicularPos
	 */
	public GeoPos getPerpendicularPos() {
		return mPerpendicularPos;
	}

}

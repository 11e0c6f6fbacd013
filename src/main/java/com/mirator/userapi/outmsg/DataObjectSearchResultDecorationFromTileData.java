/*
 * Decodes a search result decoration: a distance, a perpendicular position, a category, a geometry
 * and a name list, read in that order from one buffer. getSerializedSize sums the same pieces,
 * including a skipped short.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.NameList;

import java.nio.ByteBuffer;

public class DataObjectSearchResultDecorationFromTileData extends AbstractOutMsgStruct {

	private int m_Distance;
	private GeoPos m_PerpendicularPos;
	private short m_Category;
	private Geometry m_Geometry;
	private NameList m_NameList;

	public DataObjectSearchResultDecorationFromTileData(ByteBuffer msgBuffer) {
		super(msgBuffer);
	}

	@Override
	public int getSerializedSize() {
		// 4 bytes for the distance, the position's size, 4 bytes for the category and the skipped
		// short, then the geometry and the name list.
		return (Integer.SIZE) / 8 + m_PerpendicularPos.getSerializedSize()
				+ (Short.SIZE * 2) / 8
				+ m_Geometry.getSerializedSize()
				+ m_NameList.getSerializedSize();
	}

	@Override
	protected void deserialize(ByteBuffer msgBuffer) {
		m_Distance = msgBuffer.getInt();
		m_PerpendicularPos = new GeoPos(msgBuffer);
		m_Category = msgBuffer.getShort();
		// Read only to move past it, so Geometry starts at the right offset.
		msgBuffer.getShort(); // skip unused short
		m_Geometry = new Geometry(msgBuffer);
		m_NameList = new NameList(msgBuffer);
	}

	public int getDistance() {
		return m_Distance;
	}

	public GeoPos getPerpendicularPos() {
		return m_PerpendicularPos;
	}

	public short getCategory() {
		return m_Category;
	}

	public Geometry getGeometry() {
		return m_Geometry;
	}

	public NameList getNameList() {
		return m_NameList;
	}
}

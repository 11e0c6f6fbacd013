/*
 * Describes one map entry decoded from a message buffer: map and raster types, flags, a creation
 * value, a bounding box, an area id and two strings. deserialize reads the fields in strict order
 * and getSerializedSize mirrors that layout, so a new field must be placed the same way in both;
 * the getters only return what deserialize stored.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class CountryData extends AbstractOutMsgStruct {

	private int m_MapType;
	private int m_RasterMapType;
	private boolean m_IsActive;
	private int m_CreationDate;
	private AABoundingBox m_BoundingBox;
	private int m_AreaId;
	private boolean m_HasDTM;
	private boolean m_HasLandmarks;
	private boolean m_HasTrafficPatterns;
	private String m_CountryStateIso;
	private String m_FalkVersion;

	public CountryData(ByteBuffer msgBuffer) {
		super(msgBuffer);
	}

	@Override
	public int getSerializedSize() {
		// Eight 4-byte ints (map type, raster type, active flag, creation date, area id and three
		// feature flags) give 32 bytes, plus the box and both strings; this dereferences
		// m_BoundingBox, so call it only after deserialize has run.
		return ((Integer.SIZE * 8) / 8 + m_BoundingBox.getSerializedSize()
				+ SDKString.getSerializedSize(m_CountryStateIso) + SDKString
					.getSerializedSize(m_FalkVersion));
	}

	@Override
	protected void deserialize(ByteBuffer msgBuffer) {
		m_MapType = msgBuffer.getInt();
		m_RasterMapType = msgBuffer.getInt();
		// Flags travel as full ints; any nonzero value means true.
		m_IsActive = (msgBuffer.getInt() != 0);
		m_CreationDate = msgBuffer.getInt();
		// The box reads its own bytes here, between the creation date and the area id.
		m_BoundingBox = new AABoundingBox(msgBuffer);
		m_AreaId = msgBuffer.getInt();
		m_HasDTM = (msgBuffer.getInt() != 0);
		m_HasLandmarks = (msgBuffer.getInt() != 0);
		m_HasTrafficPatterns = (msgBuffer.getInt() != 0);
		m_CountryStateIso = SDKString.deserializeString(msgBuffer);
		m_FalkVersion = SDKString.deserializeString(msgBuffer);
	}

	public int getMapType() {
		return m_MapType;
	}
	;

	public int getRasterMapType() {
		return m_RasterMapType;
	}
	;

	public boolean isActive() {
		return m_IsActive;
	}
	;

	public int getCreationDate() {
		return m_CreationDate;
	}
	;

	public AABoundingBox getBoundingBox() {
		return m_BoundingBox;
	}
	;

	public int getAreaId() {
		return m_AreaId;
	}
	;

	public boolean hasDtm() {
		return m_HasDTM;
	}
	;

	public boolean hasLandmarks() {
		return m_HasLandmarks;
	}
	;

	public boolean hasTrafficPatterns() {
		return m_HasTrafficPatterns;
	}
	;

	public String getCountryStateIso() {
		return m_CountryStateIso;
	}
	;

	public String getFalkVersion() {
		return m_FalkVersion;
	}
	;


}

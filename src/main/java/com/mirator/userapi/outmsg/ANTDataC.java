/*
 * Decodes a fixed-layout message from a ByteBuffer and exposes each value through a read-only
 * getter. The message holds a state code, an ID, three cadence ints, a nested BatteryStatus and a
 * tick count. deserialize reads the fields strictly in wire order, and getSerializedSize mirrors
 * that layout.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataC extends AbstractOutMsgStruct
{
	private ANTState m_eState;
	private int m_nID;
	private int m_nCadence;
	private int m_nCadenceCount;
	private int m_nCadenceTime;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataC()
	{
		super();
	}
	
	public ANTDataC(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		// Six 4-byte ints (state, ID, three cadence values, ticks) plus the battery block;
		// m_BatteryStatus must already be set by deserialize.
		return 6*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nCadence = buffer.getInt();
		m_nCadenceCount = buffer.getInt();
		m_nCadenceTime = buffer.getInt();
		m_BatteryStatus = new BatteryStatus(buffer);
		m_nTicks = buffer.getInt();
    }
	
	public ANTState getState()
	{
		return m_eState;
	}
	
	public int getID()
	{
		return m_nID;
	}
	
	public int getCadence()
	{
		return m_nCadence;
	}
	
	public int getCadenceCount()
	{
		return m_nCadenceCount;
	}
	
	public int getCadenceTime()
	{
		return m_nCadenceTime;
	}
	
	public BatteryStatus getBatteryStatus()
	{
		return m_BatteryStatus;
	}
	
	public int getTicks()
	{
		return m_nTicks;
	}
}

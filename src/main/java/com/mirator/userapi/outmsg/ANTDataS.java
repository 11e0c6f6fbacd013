/*
 * Reads a speed record from a ByteBuffer and returns each value through a getter. The record holds
 * a state code, ID, speed, count and time, then a BatteryStatus block, then ticks. The reads in
 * deserialize and the size sum in getSerializedSize describe the same layout.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataS extends AbstractOutMsgStruct
{
	private ANTState m_eState;
	private int m_nID;
	private int m_nSpeed;
	private int m_nSpeedCount;
	private int m_nSpeedTime;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataS()
	{
		super();
	}
	
	public ANTDataS(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		// 6*4 counts the five ints before the battery block and m_nTicks after it: 24 bytes plus
		// the battery size.
		return 6*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nSpeed = buffer.getInt();
		m_nSpeedCount = buffer.getInt();
		m_nSpeedTime = buffer.getInt();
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
	
	public int getSpeed()
	{
		return m_nSpeed;
	}
	
	public int getSpeedCount()
	{
		return m_nSpeedCount;
	}
	
	public int getSpeedTime()
	{
		return m_nSpeedTime;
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

/*
 * Reads a heart-rate record from a ByteBuffer and offers a getter for each value. The fields come
 * in this order: state code, ID, rate, count and time ints, a BatteryStatus block and a tick
 * count. getSerializedSize must stay in step with the reads in deserialize.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataHRM extends AbstractOutMsgStruct
{
	private ANTState m_eState;
	private int m_nID;
	private int m_nHeartRate;
	private int m_nHeartCnt;
	private int m_nHeartTime;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataHRM()
	{
		super();
	}
	
	public ANTDataHRM(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		return 6*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		// The int is used as an ANTState ordinal, so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nHeartRate = buffer.getInt();
		m_nHeartCnt = buffer.getInt();
		m_nHeartTime = buffer.getInt();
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
	
	public int getHeartRate()
	{
		return m_nHeartRate;
	}
	
	public int getHeartCnt()
	{
		return m_nHeartCnt;
	}
	
	public int getHeartTime()
	{
		return m_nHeartTime;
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

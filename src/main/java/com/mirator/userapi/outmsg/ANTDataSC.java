/*
 * Combines the cadence and speed layouts in one record, read in order from a ByteBuffer. The
 * record holds a state code, an ID, three cadence ints, three speed ints, a BatteryStatus block
 * and a tick count. Getters return the stored values unchanged, and getSerializedSize adds up the
 * same fields.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataSC extends AbstractOutMsgStruct
{
	private ANTState m_eState;
	private int m_nID;
	private int m_nCadence;
	private int m_nCadenceCount;
	private int m_nCadenceTime;
	private int m_nSpeed;
	private int m_nSpeedCount;
	private int m_nSpeedTime;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataSC()
	{
		super();
	}
	
	public ANTDataSC(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		// Nine ints (eight before the battery block, m_nTicks after) give 36 bytes, plus the
		// battery size.
		return 9*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nCadence = buffer.getInt();
		m_nCadenceCount = buffer.getInt();
		m_nCadenceTime = buffer.getInt();
		// Speed fields follow the cadence fields directly; swapping these groups would mislabel
		// every value.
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

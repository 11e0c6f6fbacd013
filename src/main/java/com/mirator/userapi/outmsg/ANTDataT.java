/*
 * Reads a temperature record from a ByteBuffer: state code, ID, temperature, a BatteryStatus block
 * and a tick count, exposing each through a getter.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataT extends AbstractOutMsgStruct
{
	private ANTState m_eState;
	private int m_nID;
	private int m_nTemperature;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataT()
	{
		super();
	}
	
	public ANTDataT(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		// Four ints (state, ID, temperature, ticks) make 16 bytes. The battery block adds its own
		// size, read from m_BatteryStatus once deserialize has set it.
		return 4*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nTemperature = buffer.getInt();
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
	
	public int getTemperature()
	{
		return m_nTemperature;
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

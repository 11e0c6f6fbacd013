/*
 * Decodes a power sensor record from one ByteBuffer and exposes it through read-only getters.
 * deserialize reads thirty ints in a fixed order, then a nested BatteryStatus, then a final tick
 * count. Ints become enums by ordinal and booleans by comparing with zero; the rest are kept raw
 * with no scaling. getSerializedSize counts the same layout, so adding, removing or reordering a
 * read means changing both methods and the sending side together.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class ANTDataP extends AbstractOutMsgStruct
{
	/**
	 * All fields keep Java defaults (null, 0, false) until deserialize runs; nothing else in this
	 * class assigns them.
	 */
	private ANTState m_eState;
	private int m_nID;
	private int m_nPowerOnlyUpdateEventCount;
	/**
	 * Stored from a full 4-byte int on the wire, not a single byte.
	 */
	private boolean m_bPedalPowerDifferentiated;
	private int m_nPedalPower;
	private int m_nAccumulatedPower;
	private int m_nInstantaneousPower;
	private int m_nTorqueUpdateEventCount;
	private int m_nRevolutionTicks;
	private int m_nAccumulatedPeriod;
	private int m_nAccumulatedTorque;
	private int m_nLeftTorqueEffectiveness;
	private int m_nRightTorqueEffectiveness;
	private boolean m_bPedalSmoothnessDifferentiated;
	private int m_nLeftOrCombinedPedalSmoothness;
	private int m_nRightOrCombinedPedalSmoothness;
	private int m_nSlope;
	private int m_nOffset;
	private int m_nRotationTimestamp;
	private int m_nTorqueTicks;
	private PowerManualCalibState m_eManualCalibState;
	private int m_nCalibrationQuality;
	private PowerAutoZeroState m_eAutoZeroState;
	private PowerCrankLengthStatus m_eCrankLengthStatus;
	private int m_nCrankLength;
	private PowerAutoCrankLengthCapability m_eAutoCrankLengthCapability;
	private PowerSensorType m_eSensorType;
	private int m_nAveragePower;
	private int m_nSpeed;
	private int m_nCadence;
	private BatteryStatus m_BatteryStatus;
	private int m_nTicks;

	public ANTDataP()
	{
		super();
	}
	
	public ANTDataP(ByteBuffer buffer)
	{
		super(buffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		// 31 counts every int read in deserialize: the thirty before the battery block plus
		// m_nTicks after it. That gives 31*4 = 124 bytes, plus whatever BatteryStatus reports;
		// m_BatteryStatus must already be set.
		return 31*4 + m_BatteryStatus.getSerializedSize();
	}
	
	@Override
    protected void deserialize(ByteBuffer buffer)
    {
		// Each getInt consumes 4 bytes in the buffer's current byte order, so the statement order
		// here is the wire order.
		m_eState = ANTState.values()[buffer.getInt()];
		m_nID = buffer.getInt();
		m_nPowerOnlyUpdateEventCount = buffer.getInt();
		// Any nonzero int means true; only 0 gives false.
		m_bPedalPowerDifferentiated = buffer.getInt() != 0;
		m_nPedalPower = buffer.getInt();
		m_nAccumulatedPower = buffer.getInt();
		m_nInstantaneousPower = buffer.getInt();
		m_nTorqueUpdateEventCount = buffer.getInt();
		m_nRevolutionTicks = buffer.getInt();
		m_nAccumulatedPeriod = buffer.getInt();
		m_nAccumulatedTorque = buffer.getInt();
		m_nLeftTorqueEffectiveness = buffer.getInt();
		m_nRightTorqueEffectiveness = buffer.getInt();
		// Nonzero means true, as with the pedal power flag.
		m_bPedalSmoothnessDifferentiated = buffer.getInt() != 0;
		m_nLeftOrCombinedPedalSmoothness = buffer.getInt();
		m_nRightOrCombinedPedalSmoothness = buffer.getInt();
		m_nSlope = buffer.getInt();
		m_nOffset = buffer.getInt();
		m_nRotationTimestamp = buffer.getInt();
		m_nTorqueTicks = buffer.getInt();
		// Each enum field maps its int through values(), so the constant order in
		// PowerManualCalibState and the other Power enums must match the sender's numbering. An
		// out-of-range int throws ArrayIndexOutOfBoundsException.
		m_eManualCalibState = PowerManualCalibState.values()[buffer.getInt()];
		m_nCalibrationQuality = buffer.getInt();
		m_eAutoZeroState = PowerAutoZeroState.values()[buffer.getInt()];
		m_eCrankLengthStatus = PowerCrankLengthStatus.values()[buffer.getInt()];
		m_nCrankLength = buffer.getInt();
		m_eAutoCrankLengthCapability = PowerAutoCrankLengthCapability.values()[buffer.getInt()];
		m_eSensorType = PowerSensorType.values()[buffer.getInt()];
		m_nAveragePower = buffer.getInt();
		m_nSpeed = buffer.getInt();
		m_nCadence = buffer.getInt();
		// The battery block sits between m_nCadence and m_nTicks and reads its own bytes from the
		// same buffer, advancing the position before the final int.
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
	
	public int getPowerOnlyUpdateEventCount()
	{
		return m_nPowerOnlyUpdateEventCount;
	}
	
	public boolean isPedalPowerDifferentiated()
	{
		return m_bPedalPowerDifferentiated;
	}
	
	public int getPedalPower()
	{
		return m_nPedalPower;
	}
	
	public int getAccumulatedPower()
	{
		return m_nAccumulatedPower;
	}
	
	public int getInstantaneousPower()
	{
		return m_nInstantaneousPower;
	}
	
	public int getTorqueUpdateEventCount()
	{
		return m_nTorqueUpdateEventCount;
	}
	
	public int getRevolutionTicks()
	{
		return m_nRevolutionTicks;
	}
	
	public int getAccumulatedPeriod()
	{
		return m_nAccumulatedPeriod;
	}
	
	public int getAccumulatedTorque()
	{
		return m_nAccumulatedTorque;
	}
	
	public int getLeftTorqueEffectiveness()
	{
		return m_nLeftTorqueEffectiveness;
	}
	
	public int getRightTorqueEffectiveness()
	{
		return m_nRightTorqueEffectiveness;
	}
	
	public boolean isPedalSmoothnessDifferentiated()
	{
		return m_bPedalSmoothnessDifferentiated;
	}
	
	public int getLeftOrCombinedPedalSmoothness()
	{
		return m_nLeftOrCombinedPedalSmoothness;
	}
	
	public int getRightOrCombinedPedalSmoothness()
	{
		return m_nRightOrCombinedPedalSmoothness;
	}
	
	public int getSlope()
	{
		return m_nSlope;
	}
	
	public int getOffset()
	{
		return m_nOffset;
	}
	
	public int getRotationTimestamp()
	{
		return m_nRotationTimestamp;
	}
	
	public int getTorqueTicks()
	{
		return m_nTorqueTicks;
	}
	
	public PowerManualCalibState getManualCalibState()
	{
		return m_eManualCalibState;
	}
	
	public int getCalibrationQuality()
	{
		return m_nCalibrationQuality;
	}
	
	public PowerAutoZeroState getAutoZeroState()
	{
		return m_eAutoZeroState;
	}
	
	public PowerCrankLengthStatus getCrankLengthStatus()
	{
		return m_eCrankLengthStatus;
	}
	
	public int getCrankLength()
	{
		return m_nCrankLength;
	}
	
	public PowerAutoCrankLengthCapability getAutoCrankLengthCapability()
	{
		return m_eAutoCrankLengthCapability;
	}
	
	public PowerSensorType getSensorType()
	{
		return m_eSensorType;
	}
	
	public int getAveragePower()
	{
		return m_nAveragePower;
	}
	
	public int getSpeed()
	{
		return m_nSpeed;
	}
	
	public int getCadence()
	{
		return m_nCadence;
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

package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;

import java.nio.ByteBuffer;

public class BatteryStatus extends AbstractOutMsgStruct {

	public BatteryStatus(ByteBuffer msgBuffer) {
		super(msgBuffer);
	}

	/**
	 * Wire values are the declaration order, because deserialize indexes values(). Codes 0 to 6
	 * are valid.
	 */
	public enum BatteryChargeState {
		BCS_DUMMY, // No battery fitted
		BCS_NEW, /// equal or above 4000 mV
		BCS_GOOD, /// equal or above 3819 mV
		BCS_OK, /// equal or above 3676 mV
		BCS_LOW, /// equal or above 3476 mV
		BCS_CRITICAL, /// equal or above 3000 mV
		BCS_INVALID
	};

	private int m_CumulativeOperatingTime;
	private int m_Voltage;
	private BatteryChargeState m_ChargeState;

	@Override
	protected void deserialize(ByteBuffer msgBuffer) {
		m_CumulativeOperatingTime = msgBuffer.getInt();
		m_Voltage = msgBuffer.getInt();
		// A code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		m_ChargeState = BatteryChargeState.values()[msgBuffer.getInt()];
	}

	public int getCumulativeOperatingTime() {
		return m_CumulativeOperatingTime;
	}

	public int getVoltage() {
		return m_Voltage;
	}

	public BatteryChargeState getChargeState() {
		return m_ChargeState;
	}

	@Override
	public int getSerializedSize() {
		// Three 4-byte ints: 32 * 3 / 8 = 12 bytes.
		return (Integer.SIZE * 3) / 8;
	}

}

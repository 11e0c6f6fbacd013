/*
 * Holds an announcer description read from a message buffer: its output kind, a name, a language
 * code and a relative directory path. deserialize reads them in that fixed order and
 * getSerializedSize sums the same fields, so the two must change together.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class AnnouncerOut extends AbstractOutMsgStruct {

	public AnnouncerOut(ByteBuffer msgBuffer) {
		super(msgBuffer);
	}

	public static enum OutputType {
		OT_WAV_SPEECH,
		OT_WAV_BEEP,
		OT_TTS,
		OT_BUZZER,
	};

	private OutputType m_OutputType;
	private String m_Name;
	private String m_LanguageCode;
	private String m_RelativeDirPath;

	@Override
	public int getSerializedSize() {
		// One 4-byte int for the output type, plus the serialized size of each of the three
		// strings.
		return (Integer.SIZE) / 8
				+ SDKString.getSerializedSize(m_Name)
				+ SDKString.getSerializedSize(m_LanguageCode)
				+ SDKString.getSerializedSize(m_RelativeDirPath);
	}

	@Override
	protected void deserialize(ByteBuffer msgBuffer) {
		// The int is used as an ordinal, so 0 gives OT_WAV_SPEECH and 3 gives OT_BUZZER;
		// reordering the constants changes decoding, and a value outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		m_OutputType = OutputType.values()[msgBuffer.getInt()];
		m_Name = SDKString.deserializeString(msgBuffer);
		m_LanguageCode = SDKString.deserializeString(msgBuffer);
		m_RelativeDirPath = SDKString.deserializeString(msgBuffer);
	}

	public OutputType getOutputType() {
		return m_OutputType;
	}

	public String getName() {
		return m_Name;
	}

	public String getLanguageCode() {
		return m_LanguageCode;
	}

	public String getRelativeDirPath() {
		return m_RelativeDirPath;
	}



}

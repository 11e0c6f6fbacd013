package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A different serialization schema applied to normal Java strings. This
 * is used across the SDK and transforms Java String classes into
 * MessageStruct derived classes.
 * 
 */
public abstract class SDKString extends AbstractInOutMsgStruct {
	
	/**
	 * This is the method used to deserialize and convert
	 * an String object previously converted to Byte Array.
	 * 
	 * @param buff
	 *            Byte Arrays object containing the SDK String.
	 * @return Deserialized String object.
	 */
	public static String deserializeString(ByteBuffer buff)	{
		// String size
		int length = buff.getInt();

		String str = null;
		// buff.array() needs a buffer backed by an accessible array. The length counts the
		// terminator, so (length-1)*2 bytes of text are decoded. If decoding throws, str stays
		// null.
		try {
			// Each character takes 2 bytes; the length includes the terminating zero,
			// which is not read
			str = new String(buff.array(), buff.position(), (length-1) * 2,
					"UTF-16LE");
		} catch (Exception e) {
			// It should never go here.
			// Java uses UTF-16 internally
		}
		// Skip string characters
		((Buffer) buff).position( buff.position() + length*2);
	
		// If size is odd, it was padded. Discard an additional short in this case
		if (length%2 != 0)
			buff.getShort(); // skip / discard
		
		// Every read consumes a multiple of 4 bytes, which keeps the next field aligned.
		return str;
	}

	/**
	 * This is the method used to serialize a String object into a Byte Array
	 * following the SDK Api format.
	 * 
	 * @param msgString
	 *            String to be serialized.
	 * @param buff
	 *            Buffer where the String bytes are stored.
	 */
	public static void serializeString(String msgString, ByteBuffer buff) {
		// Null strings serialized as empty strings
		if (msgString == null) {
			// A null string is written as length 1 plus 4 zero bytes (terminator and padding), so
			// it reads back as "" rather than null.
			buff.putInt(1);
			buff.putInt(0);
			return;
		}
		
		// String size comprised of:
		// - the length
		// - the actual string
		// - trailing zero
		// - padding zero
		int length = msgString.length() +1;
		// length() counts UTF-16 code units, which matches the 2 bytes per unit that UTF-16LE
		// writes.
		buff.putInt(length);// put in the string size

		buff.put(msgString.getBytes(Charset.forName("UTF-16LE")));

		// Add zero termination
		buff.putChar((char) 0);
	
		// If it was odd length, add another padding zero
		if (length % 2 != 0)
			buff.putChar((char) 0);
	}

	/**
	 * Get size that the string would take after serialization
	 * @param msgString - String to be serialized
	 * @return Size of the serialized string.
	 */
	public static int getSerializedSize(String msgString) {
		// Null string is equal to the empty string
		if (msgString == null)
			return 4 + 4;
		
		// 2 bytes for zero termination, 2 bytes for padding zero(may be) 4 bytes for size
		int l = msgString.length() +1;
		// "abc": l=4, so 4 + 2*4 = 12 bytes. "ab": l=3, so 4 + 2*(3+1) = 12, including one padding
		// char.
		return 4 + 2* (l + (l&1));
	}
}

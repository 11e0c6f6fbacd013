package com.mirator.userapi;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class InMsgStructHelper {
	
	/**
	 * Serializes msg into a buffer of exactly getSerializedSize() bytes and decodes the whole
	 * backing array as ISO-8859-1. Any bytes that serialize leaves unwritten stay zero and appear in
	 * the string.
	 */
	public static <T extends IInMsgStruct> String inMsgToString(T msg) {
		ByteBuffer buffer = ByteBuffer.allocate(msg.getSerializedSize());
    	msg.serialize(buffer);
    	byte[] byteArray = buffer.array();
    	String message = null;
		try {
			message = new String(byteArray, "ISO-8859-1");
		} catch(UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1, so this branch is not expected to run.
			throw new UserApiException(e);
		}
    	return message;
	}
	
	public static <T extends IInMsgStruct> byte[] inMsgToBytes(T msg) {
		ByteBuffer buffer = ByteBuffer.allocate(msg.getSerializedSize());
    	msg.serialize(buffer);
    	return buffer.array();
	}

	/**
	 * Builds T through its public ByteBuffer constructor. A null input returns null. A missing
	 * constructor, or one that throws, is rethrown as UserApiException.
	 */
	public static <T extends IInMsgStruct> T bytesToInMsg(byte[] jsonStr, Class<T> clazz) {
		T inMsg = null;
		try {
			if(jsonStr != null) {
				inMsg = clazz.getConstructor(ByteBuffer.class).newInstance(ByteBuffer.wrap(jsonStr));
			}
		} catch(Exception e) {
			throw new UserApiException(e);
    	} 
		
		return inMsg;
	}

	public static <T extends IInMsgStruct> T stringToInMsg(String jsonStr, Class<T> clazz) {
		T inMsg = null;
		try {
			if(jsonStr != null) {
				inMsg = clazz.getConstructor(ByteBuffer.class).newInstance(ByteBuffer.wrap(jsonStr.getBytes("ISO-8859-1")));
			}
		} catch(Exception e) {
			throw new UserApiException(e);
    	} 
		
		return inMsg;
	}
	
}

package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SDKStringList extends AbstractInOutMsgStruct{

	/**
	 * Simulated variable length array of SDK Strings
	 */
	private String[] mStringList;


	/**
	 * Constructs the list from String array.
	 * 
	 * @param list The element to be embedded within the list.
	 */
	public SDKStringList(String[] list) {
		// The references are copied into a new array, so later changes to the caller's array don't
		// reach the list.
		mStringList = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			mStringList[i] = list[i];
		}
	}
	
	public SDKStringList(ArrayList<String> list)
	{
		mStringList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mStringList[i] = list.get(i);
		}
	}
	
	/**
	 * An empty list serializes as a single count of 0.
	 */
	public SDKStringList() {
		mStringList = new String[0];
	}

	/**
	 * Deserialize the SDKList
	 * 
	 * @param buff the ByteBuffer to deserialize
	 */
	public SDKStringList(ByteBuffer buff) {
		super(buff);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSerializedSize() {
		// A 4-byte element count comes first, then each string.
		int size = Integer.SIZE/Byte.SIZE;
		for (String element : mStringList) {
			size += SDKString.getSerializedSize(element);
		}

		return size;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serialize(ByteBuffer buff) {
		// Null elements are written as empty strings, so they read back as "".
		buff.putInt(mStringList.length);
		for (String element : mStringList) {
			SDKString.serializeString(element, buff);
		}
	}

	/**
	 * @param buff
	 */
	@Override
	public void deserialize(ByteBuffer buff) {

		int length = buff.getInt();
		// The count comes straight from the buffer; a negative value throws
		// NegativeArraySizeException.
		mStringList = new String[length];
		for (int i = 0; i < length; i++) {
			mStringList[i] = SDKString.deserializeString(buff);
		}
	}
	
	public String[] getStringList () {
		// This returns the internal array, so changing it changes what is serialized.
		return mStringList;
	}
	
}

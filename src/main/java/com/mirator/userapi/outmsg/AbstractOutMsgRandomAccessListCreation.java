/*
 * Serves as a base for OutMsg types whose body holds a list handle and a maximum list size, both
 * ints read after OutMsg's own fields. The constructor decodes immediately.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public abstract class	AbstractOutMsgRandomAccessListCreation extends OutMsg
{
	private int	m_nListHandle, m_nListMaxSize;
	
	protected AbstractOutMsgRandomAccessListCreation(ByteBuffer pBuffer)
	{
		deserialize(pBuffer);
	}
	
	@Override
	public int getSerializedSize()
	{
		return super.getSerializedSize() + 4*2;
	}
	
	@Override
    public void deserialize(ByteBuffer buffer)
    {
        super.deserialize(buffer);
		m_nListHandle =		buffer.getInt();
		m_nListMaxSize =	buffer.getInt();
    }
	
	public int	getListHandle()
	{
		return m_nListHandle;
	}
	
	/**
	 * Returns the maximum size read from the buffer, m_nListMaxSize.
	 */
	public int	getListLength()
	{
		return m_nListMaxSize;
	}
}

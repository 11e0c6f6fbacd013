/*
 * Carries routing memory pool settings: allocation limits and initial sizes for large, medium and
 * small pools, plus a backend for the large pool. They are written as seven 4-byte ints, 28 bytes
 * after the header, in the order getSerializedSize counts them.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgRoutingConfigureMemoryPool extends InMsg {
	/**
	 * Each constant is sent as its ordinal(), so the declaration order is the wire value: NONE is
	 * 0, SOA__WH__BOH is 9 and SOA__WH__WH__BOH is 15. Inserting or reordering constants changes
	 * what the receiver reads.
	 */
	public enum LmaBackend
	{
	    NONE,
	    WINDOWS_HEAP,
	    RAW_VIRTUAL_ALLOC,
	    SMALL_OBJECT_ALLOCATOR,
	    PAGE_ALLOCATOR,
	    BIG_OBJECT_HEAP,
	    SMALL_OBJECT_ALLOCATOR__WINDOWS_HEAP,
	    WINDOWS_HEAP__RAW_VIRTUAL_ALLOC,
	    WINDOWS_HEAP__BIG_OBJECT_HEAP,
	    SOA__WH__BOH,
	    CRT_MALLOC,
		MEDIUM_OBJECT_HEAP,
		MEDIUM_OBJECT_HEAP__BIG_OBJECT_HEAP,
		SOA__MOH__BOH,

		SOA__MALLOC__BOH,

		SOA__WH__WH__BOH
	};
	
	public InMsgRoutingConfigureMemoryPool(int LargeMaxAllocationLimit,
            int LargeInitialAllocation,
            LmaBackend LargeUpperBackend,
            int MediumMaxAllocationLimit,
            int SmallMaxAllocationLimit,
            int SmallInitialAllocation,
            int MediumInitialAllocation)
	{
		super(InMsgID.ROUTING_CONFIGURE_MEMORY_POOL);
		mMaxLimit = LargeMaxAllocationLimit;
		mInitial = LargeInitialAllocation;
		mBackend = LargeUpperBackend;
		// In the numbered fields, mMaxLimit1 holds the medium limit, mMaxLimit2 the small limit,
		// mInitial1 the small initial size and mInitial2 the medium initial size; serialize writes
		// them in that field order.
		mMaxLimit1 = MediumMaxAllocationLimit;
		mMaxLimit2 = SmallMaxAllocationLimit;
		mInitial1 = SmallInitialAllocation;
		mInitial2 = MediumInitialAllocation;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mMaxLimit);
        buffer.putInt(mInitial);
        // A null backend throws NullPointerException here.
        buffer.putInt(mBackend.ordinal());
        buffer.putInt(mMaxLimit1);
        buffer.putInt(mMaxLimit2);
        buffer.putInt(mInitial1);
        buffer.putInt(mInitial2);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mMaxLimit
        result += (Integer.SIZE / Byte.SIZE); // mInitial
        result += (Integer.SIZE / Byte.SIZE); // mBackend
        result += (Integer.SIZE / Byte.SIZE); // mMaxLimit1
        result += (Integer.SIZE / Byte.SIZE); // mMaxLimit2
        result += (Integer.SIZE / Byte.SIZE); // mInitial1
        result += (Integer.SIZE / Byte.SIZE); // mInitial2
        
        return result;
    }

    // Fields
    int mMaxLimit;
    int mInitial;
    LmaBackend mBackend;
    int mMaxLimit1;
    int mMaxLimit2;
    int mInitial1;
    int mInitial2;
}

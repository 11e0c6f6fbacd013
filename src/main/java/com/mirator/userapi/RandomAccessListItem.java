package com.mirator.userapi;

import java.nio.ByteBuffer;

/**
 * Data structure managed by {@link RandomAccessList}.
 * 
 * For each OutMsg response which need to be handled by the RandomAccessList,
 * there must be its own item.
 */
public abstract class RandomAccessListItem extends AbstractOutMsgStruct {
    
    protected RandomAccessListItem() {
	super();
    }

    /**
     * Used by item creators; the chunk reads items back-to-back from one buffer.
     */
    public RandomAccessListItem(final ByteBuffer buffer) {
	super(buffer);
    }
}

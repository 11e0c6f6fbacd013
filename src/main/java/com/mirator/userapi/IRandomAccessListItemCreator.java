/*
 * Factory that builds one list item from a buffer.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;

public interface IRandomAccessListItemCreator {
    RandomAccessListItem create(ByteBuffer buff);
}

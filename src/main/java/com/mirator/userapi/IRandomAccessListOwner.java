/*
 * Receives either a chunk of list items, with its start index and the list's total length, or an
 * error code. Both are tagged with the message id.
 */
package com.mirator.userapi;

public interface IRandomAccessListOwner {
    public void RandomAccessListUpdated(OutMsgID outMsgID, int chunkStartIndex, int listTotalLength ,RandomAccessListItem[] chunkItems);
    public void RandomAccessListFailure(OutMsgID outMsgID, int errorCode);
}

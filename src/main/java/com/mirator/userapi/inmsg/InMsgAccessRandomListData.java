/*
 * Message asking for the list entries from a start index to an end index, addressed by an object
 * handle, a list handle or both.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgAccessRandomListData extends InMsg {
  int mStartIndex;

  int mEndIndex;

  int mListHandle;

  public InMsgAccessRandomListData(InMsgID msgType, int objectHandle, int listHandle,
      int startIndex, int endIndex) {
    // With objectHandle -1 the list handle fills the message's handle slot and no separate list
    // handle is sent: (-1, 7) sends 7 as the handle, while (3, 7) sends 3 and then 7.
    super(msgType, objectHandle == -1 ? listHandle : objectHandle);
    mStartIndex = startIndex;
    mEndIndex = endIndex;
    mListHandle = (objectHandle == -1) ? -1 : listHandle;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);

    if (mListHandle != -1)
      out.putInt(mListHandle);
    out.putInt(mStartIndex);
    out.putInt(mEndIndex);
  }

  @Override
  public int getSerializedSize() {
    // Eight bytes cover the two indexes, plus four more when a list handle is written.
    return super.getSerializedSize() + 8 + (mListHandle == -1 ? 0 : 4);
  }
}

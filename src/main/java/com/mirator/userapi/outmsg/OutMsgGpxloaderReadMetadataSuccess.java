package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/** This message indicates success in reading metadata of a GPX track, containing the metadata
 of the loaded track. */
public class OutMsgGpxloaderReadMetadataSuccess extends OutMsg {
  private String mMetaData;

  public OutMsgGpxloaderReadMetadataSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }
  
  /**
   * Base header first, then a single string whose length is carried in the buffer.
   */
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mMetaData = SDKString.deserializeString(buf);
  }
  
  /**
   * Varies with the metadata string's encoded length.
   */
  public int getSerializedSize() {
    return super.getSerializedSize() +
           SDKString.getSerializedSize(mMetaData);
  }

  /** Loaded track's meta data */
  public String getMetaData() {
    return mMetaData;
  }

  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgGpxloaderReadMetadataSuccess(buf);
    }
  }
}

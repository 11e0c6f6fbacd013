package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Fully qualified identifier of a route
 *
 */
public class RouteKey extends AbstractInOutMsgStruct {
	private int mHandle;
  private int mVersion;

  /**
   * The handle and version stay 0 until they are set or deserialized.
   */
  public RouteKey() {
    super();
  }
  
  public RouteKey(ByteBuffer buff) {
    super(buff);
  }
  
  public RouteKey(int handle, int version) {
    mHandle = handle;
    mVersion = version;
  }

  /**
   * Get internal handle used by Navigation to identify route.
   *
   */
  public int getHandle() {
    return mHandle;
  }
  
  /**
   * Set internal handle used by Navigation to identify route.
   *
   */
  public void setHandle(int mHandle) {
    this.mHandle = mHandle;
  }
  
  /**
   * Get content version
   *
   */
  public int getVersion() {
    return mVersion;
  }
  
  /**
   * Set content version
   *
   */
  public void setVersion(int mVersion) {
    this.mVersion = mVersion;
  }
  
  @Override
  public void serialize(ByteBuffer buff) {
  	// Handle comes before version; deserialize reads in the same order.
  	buff.putInt(mHandle);
    buff.putInt(mVersion);
  }
  
  @Override
  public int getSerializedSize() {
    // Two 4-byte ints: handle and version.
    return 8;
  }
  
  @Override
  public void deserialize(ByteBuffer buff) {
  	mHandle = buff.getInt();
  	mVersion = buff.getInt();
  }
}

/*
 * Parses the payload of a loaded GPX track into fields: start and end positions, point count,
 * bounding box, length, duration, largest gap, elevation and timestamp flags, elevation values and
 * positions, a description, speeds, heart rate values and positions, and two integer lists. The
 * constructor calls deserialize. deserialize lets the OutMsg base read its part first, then reads
 * every field in a fixed order that must match the sender's layout. getSerializedSize sums the
 * same parts, and the getters hand out the stored objects directly.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IntList;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/** This message indicates success in loading a GPX track, containing a lot of information
 about the loaded track. */
public class OutMsgGpxloaderLoadTrackSuccess extends OutMsg {
  /**
   * The position objects are made once and filled in place by deserialize, so a getter's result is
   * the same instance that a later deserialize call on this message overwrites.
   */
  private final GeoPos mStartPoint = new GeoPos();
  private final GeoPos mEndPoint = new GeoPos();
  private int mTrackPointCount;
  private final AABoundingBox mBoundingBox = new AABoundingBox();
  private int mTrackLength;
  private int mDuration;
  private int mMaxGap;
  private int mMaxGapIndex;
  private boolean mHasElevation;
  private boolean mHasTimeStamp;
  private int mMaxElevation;
  private int mMinElevation;
  private int mRiselevel;
  private final GeoPos mMaxElevationPos = new GeoPos();
  private final GeoPos mMinElevationPos = new GeoPos();
  private String mTrackDescription;
  private int mMaxSpeed;
  private int mAvgSpeed;

  private int mMaxHeartRate;
  private int mMinHeartRate;
  private final GeoPos mMaxHeartRatePos = new GeoPos();
  private final GeoPos mMinHeartRatePos = new GeoPos();
  /**
   * Both lists are filled by IntList.deserialize on the existing instance, and their byte size
   * comes from IntList.getSerializedSize.
   */
  private IntList mHeartRates = new IntList();
  private IntList mDistances = new IntList();

  public OutMsgGpxloaderLoadTrackSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }
  
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mStartPoint.deserialize(buf);
    mEndPoint.deserialize(buf);
    // Each plain value is one 4-byte int, and each read advances the buffer, so moving or adding a
    // read shifts every later field.
    mTrackPointCount = buf.getInt();
    mBoundingBox.deserialize(buf);
    mTrackLength = buf.getInt();
    mDuration = buf.getInt();
    mMaxGap = buf.getInt();
    mMaxGapIndex = buf.getInt();
    // Flags travel as full ints: any nonzero value, such as 1 or 2, reads as true, and only 0
    // reads as false.
    mHasElevation = buf.getInt() != 0;
    mHasTimeStamp = buf.getInt() != 0;
    mMaxElevation = buf.getInt();
    mMinElevation = buf.getInt();
    mRiselevel = buf.getInt();
    mMaxElevationPos.deserialize(buf);
    mMinElevationPos.deserialize(buf);
    // The description's length is set by the SDKString format, so the speed values that follow
    // start wherever that string ends.
    mTrackDescription = SDKString.deserializeString(buf);
    mMaxSpeed = buf.getInt();
    mAvgSpeed = buf.getInt();

    mMaxHeartRate = buf.getInt();
    mMinHeartRate = buf.getInt();
    mMaxHeartRatePos.deserialize(buf);
    mMinHeartRatePos.deserialize(buf);
    mHeartRates.deserialize(buf);
    mDistances.deserialize(buf);
  }
  
  public int getSerializedSize() {
    // The 14 ints are the point count, length, duration, gap, gap index, the two flags, three
    // elevation values, two speeds and two heart rate values; the objects, string and lists add
    // their own sizes.
    int intSize = 4;
    return super.getSerializedSize() +
           intSize * 14 +
           mStartPoint.getSerializedSize() +
           mEndPoint.getSerializedSize() +
           mBoundingBox.getSerializedSize() +
           mMaxElevationPos.getSerializedSize() +
           mMinElevationPos.getSerializedSize() +
           mMaxHeartRatePos.getSerializedSize() +
           mMinHeartRatePos.getSerializedSize() +
           SDKString.getSerializedSize(mTrackDescription) +
           mHeartRates.getSerializedSize() +
           mDistances.getSerializedSize();
  }

  /** Loaded track's start point's position */
  public GeoPos getStartPoint() {
    return mStartPoint;
  }

  /** Loaded track's end point's position */
  public GeoPos getEndPoint() {
    return mEndPoint;
  }

  /** Loaded track's number of GPS points */
  public int getTrackPointCount() {
    return mTrackPointCount;
  }

  /** Loaded track's bounding box */
  public AABoundingBox getBoundingBox() {
    return mBoundingBox;
  }

  /** Loaded track's length */
  public int getTrackLength() {
    return mTrackLength;
  }

  /** Loaded track's duration */
  public int getDuration() {
    return mDuration;
  }

  /** Loaded track's biggest gap */
  public int getMaxGap() {
    return mMaxGap;
  }

  /** Loaded track's biggest gap's index */
  public int getMaxGapIndex() {
    return mMaxGapIndex;
  }

  /** Loaded track has elevation */
  public boolean hasElevation() {
    return mHasElevation;
  }

  /** Loaded track has timestamp */
  public boolean hasTimeStamp() {
    return mHasTimeStamp;
  }

  /** Loaded track's rise height */
  public int getRiselevel() {
    return mRiselevel;
  }

  /** Loaded track's maximum elevation position */
  public GeoPos getMaxElevationPos() {
    return mMaxElevationPos;
  }

  /** Loaded track's minimum elevation position */
  public GeoPos getMinElevationPos() {
    return mMinElevationPos;
  }

  /** Track's description */
  public String getTrackDescription() {
    return mTrackDescription;
  }
  /**
   * Factory that builds this message by parsing from the buffer's current position.
   */
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgGpxloaderLoadTrackSuccess(buf);
    }
  }
}

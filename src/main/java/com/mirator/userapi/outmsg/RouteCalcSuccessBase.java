/*
 * Decodes the common part of a successful route calculation: start and destination route points,
 * total length and duration, and the route's bounding box, in that buffer order. Getters return
 * the decoded objects directly.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

public class RouteCalcSuccessBase extends AbstractOutMsgStruct {
    private RoutePoint mStart;
    private RoutePoint mDestination;
    private int mEntireLength;
    private int mEntireDuration;
    private AABoundingBox mRouteBoundingBox;

    /**
     * Leaves every field null; getSerializedSize and the object getters need a deserialized
     * instance.
     */
    public RouteCalcSuccessBase() {
    }

    public RouteCalcSuccessBase(ByteBuffer ib) {
        super(ib);
    }

    @Override
    public int getSerializedSize() {
        // The 8 accounts for the two 4-byte ints, entire length and entire duration.
        return mStart.getSerializedSize() + mDestination.getSerializedSize() + 8 + mRouteBoundingBox.getSerializedSize();
    }

    @Override
    protected void deserialize(ByteBuffer ib) {
        // Start must be read before destination, and both before the ints, to follow the buffer
        // layout.
        mStart = new RoutePoint(ib);
        mDestination = new RoutePoint(ib);
        mEntireLength = ib.getInt();
        mEntireDuration = ib.getInt();
        mRouteBoundingBox = new AABoundingBox(ib);
    }

    public RoutePoint getStart() {
        return mStart;
    }

    public RoutePoint getDestination() {
        return mDestination;
    }

    public int getEntireLength() {
        return mEntireLength;
    }

    public int getEntireDuration() {
        return mEntireDuration;
    }

    public AABoundingBox getRouteBoundingBox() {
        return mRouteBoundingBox;
    }
}

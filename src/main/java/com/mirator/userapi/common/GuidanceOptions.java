/*
 * Holds route-guidance options and reads and writes them as six 4-byte ints. The options are a
 * destination kind, four radius and distance values, and an invert-route flag. It also compares
 * itself with TourGuidanceOptions field by field, which tests for equality rather than giving an
 * ordering.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class GuidanceOptions extends AbstractInOutMsgStruct implements Comparable<TourGuidanceOptions>
{
    /**
     * Fields are package-private, so code in the same package can change them directly.
     */
    KindOfDestination mKindOfDestination;
    int mRadiusModeAToA;
    int mRadiusHoleAToA;
    int mRadiusDelayTurnAround;
    int mAutoSuspendDistance;

    boolean mAllowToInvertRoute;

    public GuidanceOptions(KindOfDestination kindOfDestination,
                                int radiusModeAToA,
                                int radiusHoleAToA,
                                int radiusDelayTurnAround,
                                int autoSuspendDistance,
                                boolean allowToInvertRoute) {
        super();
		this.mKindOfDestination = kindOfDestination;
		this.mRadiusModeAToA = radiusModeAToA;
		this.mRadiusHoleAToA = radiusHoleAToA;
		this.mRadiusDelayTurnAround = radiusDelayTurnAround;
		this.mAutoSuspendDistance = autoSuspendDistance;
		this.mAllowToInvertRoute = allowToInvertRoute;
	}   

    /**
     * Leaves every field at its default value. mKindOfDestination stays null, so serialize would
     * throw NullPointerException on the ordinal call until it is set.
     */
    public GuidanceOptions() {
        super();
    }

    public GuidanceOptions(ByteBuffer buffer) {
        super(buffer);
    }
    
    public KindOfDestination getKindOfDestination() {
		return mKindOfDestination;
	}

    public int getRadiusModeAToA() {
        return mRadiusModeAToA;
    }

    public int getRadiusHoleAToA() {
        return mRadiusHoleAToA;
    }

    public int getRadiusDelayTurnAround() {
        return mRadiusDelayTurnAround;
    }

    public int getAutoSuspendDistance() {
        return mAutoSuspendDistance;
    }

    public boolean isAllowToInvertRoute() {
        return mAllowToInvertRoute;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The destination kind is written as its enum ordinal.
        buffer.putInt(mKindOfDestination.ordinal());
        buffer.putInt(mRadiusModeAToA);
        buffer.putInt(mRadiusHoleAToA);
        buffer.putInt(mRadiusDelayTurnAround);
        buffer.putInt(mAutoSuspendDistance);
        // The flag is written as 1 or 0, and deserialize reads any nonzero value as true.
        buffer.putInt(mAllowToInvertRoute == true ? 1 : 0);
    }

    @Override
    protected void deserialize(ByteBuffer buffer) {
    	mKindOfDestination = KindOfDestination.fromInt(buffer.getInt());
        mRadiusModeAToA = buffer.getInt();
        mRadiusHoleAToA = buffer.getInt();
        mRadiusDelayTurnAround = buffer.getInt();
        mAutoSuspendDistance = buffer.getInt();
        mAllowToInvertRoute = buffer.getInt() != 0;
    }

    /**
     * Returns 0 when all six values match the tour options and -1 otherwise, never a positive
     * number. It only tells equal from different, so it cannot be used to sort.
     */
    @Override
    public int compareTo(TourGuidanceOptions tourGuidance) {
        if (mKindOfDestination != tourGuidance.getKindOfDestination() ||
        	mRadiusModeAToA != tourGuidance.getRadiusModeAToA() ||
            mRadiusHoleAToA != tourGuidance.getRadiusHoleAToA() ||
            mRadiusDelayTurnAround != tourGuidance.getRadiusDelayTurnAround() ||
            mAutoSuspendDistance != tourGuidance.getAutoSuspendDistance() ||
            mAllowToInvertRoute != tourGuidance.isAllowToInvertRoute()) {
        	
            return -1;
        }
        return 0;
    }

	/**
	 * Six 4-byte ints: 6 * 4 = 24 bytes, the same whatever the field values are.
	 */
	@Override
	public int getSerializedSize() {
		return Integer.SIZE / 8 +
			   Integer.SIZE / 8 +
			   Integer.SIZE / 8 +
			   Integer.SIZE / 8 +
			   Integer.SIZE / 8 +
			   Integer.SIZE / 8;
	}

}

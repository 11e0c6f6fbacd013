/*
 * Describes a search area as one of three shapes and converts it to and from a ByteBuffer. Each
 * shape has its own constructor and its own group of int fields. serialize writes the shape's
 * explicit code (1 to 3) as an int, followed by only that shape's fields. deserialize maps the
 * code back through fromInt and reads the same fields in the same order. getSerializedSize returns
 * a fixed size per shape, and fields of the other shapes are neither written nor read.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class PoiSearchArea extends AbstractInOutMsgStruct {
    public PoiSearchArea(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     * A circle is sent as three ints after the tag: center longitude, center latitude and radius.
     */
    public PoiSearchArea(int centerLongitude, int centerLatitude, int radius) {
        super();
        mSearchAreaType = PoiSearchAreaType.CIRCLE;
        mCenterLongitude = centerLongitude;
        mCenterLatitude = centerLatitude;
        mRadius = radius;
    }

    /**
     * A rectangle is sent as four ints: the upper-left longitude and latitude, then the
     * lower-right longitude and latitude.
     */
    public PoiSearchArea(int upperLeftLongitude, int upperLeftLatitude, int lowerRightLongitude, int lowerRightLatitude) {
        super();
        mSearchAreaType = PoiSearchAreaType.RECTANGLE;
        mUpperLeftLongitude = upperLeftLongitude;
        mUpperLeftLatitude = upperLeftLatitude;
        mLowerRightLongitude = lowerRightLongitude;
        mLowerRightLatitude = lowerRightLatitude;
    }

    /**
     * A parallelogram is sent as six ints: the P corner, then the X and Y of the PQ vector, then
     * the X and Y of the PS vector.
     */
    public PoiSearchArea(int pCornerLongitude, int pCornerLatitude, int pqVectorXCoordinate, int pqVectorYCoordinate,
            int psVectorXCoordinate, int psVectorYCoordinate) {
        super();
        mSearchAreaType = PoiSearchAreaType.PARALLELOGRAM;
        mPCornerLongitude = pCornerLongitude;
        mPCornerLatitude = pCornerLatitude;
        mPQVectorXCoordinate = pqVectorXCoordinate;
        mPQVectorYCoordinate = pqVectorYCoordinate;
        mPSVectorXCoordinate = psVectorXCoordinate;
        mPSVectorYCoordinate = psVectorYCoordinate;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // Uses getValue rather than ordinal, so CIRCLE goes out as 1, not 0.
        buffer.putInt(mSearchAreaType.getValue());
        // A null type makes this switch throw NullPointerException, so a type must be set before
        // serializing.
        switch (mSearchAreaType) {
            case CIRCLE:
                buffer.putInt(mCenterLongitude);
                buffer.putInt(mCenterLatitude);
                buffer.putInt(mRadius);
                break;
            case RECTANGLE:
                buffer.putInt(mUpperLeftLongitude);
                buffer.putInt(mUpperLeftLatitude);
                buffer.putInt(mLowerRightLongitude);
                buffer.putInt(mLowerRightLatitude);
                break;
            case PARALLELOGRAM:
                buffer.putInt(mPCornerLongitude);
                buffer.putInt(mPCornerLatitude);
                buffer.putInt(mPQVectorXCoordinate);
                buffer.putInt(mPQVectorYCoordinate);
                buffer.putInt(mPSVectorXCoordinate);
                buffer.putInt(mPSVectorYCoordinate);
                break;
        }
    }

    @Override
    public int getSerializedSize() {
        int serializedSize = 0;
        switch (mSearchAreaType) {
            case CIRCLE:
                // A circle takes the 4-byte tag plus three ints, 16 bytes; a rectangle takes 20
                // and a parallelogram 28.
                serializedSize = 4 + 4 * 3;
                break;
            case RECTANGLE:
                serializedSize = 4 + 4 * 4;
                break;
            case PARALLELOGRAM:
                serializedSize = 4 + 4 * 6;
                break;
            // No current constant reaches this branch; it would count only the 4-byte tag.
            default:
                serializedSize = 4;
                break;
        }
        return serializedSize;
    }

    @Override
    protected void deserialize(ByteBuffer buffer) {
        // fromInt indexes values() with code minus 1, so a code of 0 or above 3 throws
        // ArrayIndexOutOfBoundsException.
        mSearchAreaType = PoiSearchAreaType.fromInt(buffer.getInt());
        switch (mSearchAreaType) {
            case CIRCLE:
                mCenterLongitude = buffer.getInt();
                mCenterLatitude = buffer.getInt();
                mRadius = buffer.getInt();
                break;
            case RECTANGLE:
                mUpperLeftLongitude = buffer.getInt();
                mUpperLeftLatitude = buffer.getInt();
                mLowerRightLongitude = buffer.getInt();
                mLowerRightLatitude = buffer.getInt();
                break;
            case PARALLELOGRAM:
                mPCornerLongitude = buffer.getInt();
                mPCornerLatitude = buffer.getInt();
                mPQVectorXCoordinate = buffer.getInt();
                mPQVectorYCoordinate = buffer.getInt();
                mPSVectorXCoordinate = buffer.getInt();
                mPSVectorYCoordinate = buffer.getInt();
                break;
        }
    }

    // Getters and setters
    public PoiSearchAreaType getSearchAreaType() {
        return mSearchAreaType;
    }

    /**
     * Changing only the type does not fill in the new shape's fields; they keep whatever they held
     * before, or zero if never set.
     */
    public void setSearchAreaType(PoiSearchAreaType searchAreaType) {
        mSearchAreaType = searchAreaType;
    }

    public int getCenterLongitude() {
        return mCenterLongitude;
    }

    public void setCenterLongitude(int centerLongitude) {
        mCenterLongitude = centerLongitude;
    }

    public int getCenterLatitude() {
        return mCenterLatitude;
    }

    public void setCenterLatitude(int centerLatitude) {
        mCenterLatitude = centerLatitude;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getUpperLeftLongitude() {
        return mUpperLeftLongitude;
    }

    public void setUpperLeftLongitude(int upperLeftLongitude) {
        mUpperLeftLongitude = upperLeftLongitude;
    }

    public int getUpperLeftLatitude() {
        return mUpperLeftLatitude;
    }

    public void setUpperLeftLatitude(int upperLeftLatitude) {
        mUpperLeftLatitude = upperLeftLatitude;
    }

    public int getLowerRightLongitude() {
        return mLowerRightLongitude;
    }

    public void setLowerRightLongitude(int lowerRightLongitude) {
        mLowerRightLongitude = lowerRightLongitude;
    }

    public int getLowerRightLatitude() {
        return mLowerRightLatitude;
    }

    public void setLowerRightLatitude(int lowerRightLatitude) {
        mLowerRightLatitude = lowerRightLatitude;
    }

    public int getPCornerLongitude() {
        return mPCornerLongitude;
    }

    public void setPCornerLongitude(int pCornerLongitude) {
        mPCornerLongitude = pCornerLongitude;
    }

    public int getPCornerLatitude() {
        return mPCornerLatitude;
    }

    public void setPCornerLatitude(int pCornerLatitude) {
        mPCornerLatitude = pCornerLatitude;
    }

    public int getPQVectorXCoordinate() {
        return mPQVectorXCoordinate;
    }

    public void setPQVectorXCoordinate(int pqVectorXCoordinate) {
        mPQVectorXCoordinate = pqVectorXCoordinate;
    }

    public int getPQVectorYCoordinate() {
        return mPQVectorYCoordinate;
    }

    public void setPQVectorYCoordinate(int pqVectorYCoordinate) {
        mPQVectorYCoordinate = pqVectorYCoordinate;
    }

    public int getPSVectorXCoordinate() {
        return mPSVectorXCoordinate;
    }

    public void setPSVectorXCoordinate(int psVectorXCoordinate) {
        mPSVectorXCoordinate = psVectorXCoordinate;
    }

    public int getPSVectorYCoordinate() {
        return mPSVectorYCoordinate;
    }

    public void setPSVectorYCoordinate(int psVectorYCoordinate) {
        mPSVectorYCoordinate = psVectorYCoordinate;
    }

    // Members
    private PoiSearchAreaType mSearchAreaType;
    /*
     * Search area circle definition
     */
    private int mCenterLongitude;
    private int mCenterLatitude;
    private int mRadius;
    /*
     * Search area rectangle definition
     */
    private int mUpperLeftLongitude;
    private int mUpperLeftLatitude;
    private int mLowerRightLongitude;
    private int mLowerRightLatitude;
    /*
     * Search area parallelogram definition
     */
    private int mPCornerLongitude;
    private int mPCornerLatitude;
    private int mPQVectorXCoordinate;
    private int mPQVectorYCoordinate;
    private int mPSVectorXCoordinate;
    private int mPSVectorYCoordinate;

    /**
     * The explicit codes start at 1 and follow declaration order, which fromInt depends on.
     */
    public enum PoiSearchAreaType {
        CIRCLE(1),
        RECTANGLE(2),
        PARALLELOGRAM(3);

        private final int mID;

        PoiSearchAreaType(int ID) {
            mID = ID;
        }

        public int getValue() {
            return mID;
        }

        public static PoiSearchAreaType fromInt(int value) {
            // A code of 2 becomes index 1, which is RECTANGLE. This lookup is correct only while
            // the codes run 1..n in declaration order.
            return values()[value - 1];
        }
    }
}

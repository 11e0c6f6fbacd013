/*
 * Models one street result of a geocoder search as a binary message structure. Each result holds a
 * center position, an object reference, six address strings and a list of road segments. Each
 * segment carries per-side address data, two house-number ranges and a geometry. serialize,
 * getSerializedSize and deserialize must walk the same fields in the same order, because that
 * order alone defines the byte layout; the nested Segment and HouseNumberRange classes repeat this
 * pattern for their own fields. The Creator lets list code build items straight from a buffer, and
 * equals and hashCode compare items by center and address strings.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;
import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GeocoderStreetItem extends RandomAccessListItem implements IInMsgStruct, ILocation
{

	/**
	 * Factory given to random-access list code so that each list entry is built from the buffer
	 * through the ByteBuffer constructor.
	 */
	public static class Creator implements IRandomAccessListItemCreator {

		@Override
		public RandomAccessListItem create(ByteBuffer buffer) {
			return new GeocoderStreetItem(buffer);
		}

	}

    private GeoPos mCenter;
    private int mObjectReference;
    private String mName;
    private String mZipCode;
    private String mSuburb;
    private String mCity;
    private String mCityInput;
    private String mCountryStateIso;
    /**
     * Filled by deserialize with exactly as many segments as the count read before them. serialize
     * and getSerializedSize call methods on it directly, so it must be non-null by then.
     */
    private List<Segment> mSegments;

    public GeocoderStreetItem(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     * Writes the fixed wire order: center, object reference, the six strings, then a 4-byte
     * segment count followed by each segment. The center and the segment list must be non-null,
     * since methods are called on them directly.
     */
    @Override
    public void serialize(ByteBuffer buffer) {
        mCenter.serialize(buffer);
        buffer.putInt(mObjectReference);
        SDKString.serializeString(mName, buffer);
        SDKString.serializeString(mZipCode, buffer);
        SDKString.serializeString(mSuburb, buffer);
        SDKString.serializeString(mCity, buffer);
        SDKString.serializeString(mCityInput, buffer);
        SDKString.serializeString(mCountryStateIso, buffer);
        // The count precedes the segments so the reader knows how many to read back.
        buffer.putInt(mSegments.size());
        for (Segment segment: mSegments) {
            segment.serialize(buffer);
        }
    }

    /**
     * Sums the same parts that serialize writes, so it must be changed whenever a field is added
     * or reordered there. Example: a 10-byte center plus 4 for the reference, plus the six
     * strings, plus 4 for the count and two 50-byte segments gives 10 + 4 + strings + 4 + 100.
     */
    @Override
    public int getSerializedSize() {
        int size = mCenter.getSerializedSize() +                     // center
               Integer.SIZE / 8 +                                    // mObjectReference
               SDKString.getSerializedSize(mName) +                  // mName
               SDKString.getSerializedSize(mZipCode) +               // mZipCode
               SDKString.getSerializedSize(mSuburb) +                // mSuburb
               SDKString.getSerializedSize(mCity) +                  // mCity
               SDKString.getSerializedSize(mCityInput) +             // mCityInput
               SDKString.getSerializedSize(mCountryStateIso) +       // mCountryStateIso
               Integer.SIZE / 8;                                     // mSegments.size()
        for (Segment segment: mSegments) {
            size += segment.getSerializedSize();                     // all segments
        }
        return size;
    }

    /**
     * Reads the fields back in the order serialize writes them. Reading any field out of order
     * would shift every field after it.
     */
    @Override
    protected void deserialize(ByteBuffer buffer) {
        mCenter = new GeoPos(buffer);
        mObjectReference = buffer.getInt();
        mName = SDKString.deserializeString(buffer);
        mZipCode = SDKString.deserializeString(buffer);
        mSuburb = SDKString.deserializeString(buffer);
        mCity = SDKString.deserializeString(buffer);
        mCityInput = SDKString.deserializeString(buffer);
        mCountryStateIso = SDKString.deserializeString(buffer);
        // A count of zero gives an empty list. A negative count makes the ArrayList constructor
        // throw IllegalArgumentException before any segment is read.
        int numSegments = buffer.getInt();
        mSegments = new ArrayList<>(numSegments);
        for (int i = 0; i < numSegments; ++i) {
            // Segment is an inner class, so each new segment is bound to this item as its
            // enclosing instance.
            mSegments.add(new Segment(buffer));
        }
    }

    public GeoPos getCenter() {
        return mCenter;
    }

    /**
     * Satisfies ILocation by returning the street center.
     */
    @Override
    public GeoPos getGeoPos() {
        return getCenter();
    }

    public int getObjectReference() {
        return mObjectReference;
    }

    public String getName() {
        return mName;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getSuburb() {
        return mSuburb;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityInput() {
        return mCityInput;
    }

    public String getCountryStateIso() {
        return mCountryStateIso;
    }

    /**
     * Returns the live list, so a caller that changes it also changes what serialize writes.
     */
    public List<Segment> getSegments() {
        return mSegments;
    }

    /**
     * One road piece of the street, with left and right address values kept apart. Its byte layout
     * is center, reference, seven strings, the right house-number range, the left house-number
     * range, then the geometry.
     */
    public class Segment extends AbstractInOutMsgStruct {

        public GeoPos mCenter;
        public int mObjectReference;

        public String mName;
        public String mZipCodeRight;
        public String mZipCodeLeft;
        public String mSuburbRight;
        public String mSuburbLeft;
        public String mCityRight;
        public String mCityLeft;

        public HouseNumberRange mHouseNumbersRight;
        public HouseNumberRange mHouseNumbersLeft;

        public Geometry mGeometry;

        public Segment(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void serialize(ByteBuffer buffer) {
            mCenter.serialize(buffer);
            buffer.putInt(mObjectReference);
            SDKString.serializeString(mName, buffer);
            SDKString.serializeString(mZipCodeRight, buffer);
            SDKString.serializeString(mZipCodeLeft, buffer);
            SDKString.serializeString(mSuburbRight, buffer);
            SDKString.serializeString(mSuburbLeft, buffer);
            SDKString.serializeString(mCityRight, buffer);
            SDKString.serializeString(mCityLeft, buffer);
            mHouseNumbersRight.serialize(buffer);
            mHouseNumbersLeft.serialize(buffer);
            mGeometry.serialize(buffer);
        }

        /**
         * A plain sum of the parts serialize writes. No count is needed, since a segment always
         * holds exactly two ranges and one geometry.
         */
        @Override
        public int getSerializedSize() {
            return mCenter.getSerializedSize() +                     // mCenter
                   Integer.SIZE / 8 +                                // mObjectReference
                   SDKString.getSerializedSize(mName) +              // mName
                   SDKString.getSerializedSize(mZipCodeRight) +      // mZipCodeRight
                   SDKString.getSerializedSize(mZipCodeLeft) +       // mZipCodeLeft
                   SDKString.getSerializedSize(mSuburbRight) +       // mSuburbRight
                   SDKString.getSerializedSize(mSuburbLeft) +        // mSuburbLeft
                   SDKString.getSerializedSize(mCityRight) +         // mCityRight
                   SDKString.getSerializedSize(mCityLeft) +          // mCityLeft
                   mHouseNumbersRight.getSerializedSize() +          // mHouseNumbersRight
                   mHouseNumbersLeft.getSerializedSize() +           // mHouseNumbersLeft
                   mGeometry.getSerializedSize();                    // mGeometry
        }

        /**
         * The right range is read before the left, as in serialize. Swapping the two lines would
         * silently exchange the sides.
         */
        @Override
        protected void deserialize(ByteBuffer buffer) {
            mCenter = new GeoPos(buffer);
            mObjectReference = buffer.getInt();
            mName = SDKString.deserializeString(buffer);
            mZipCodeRight = SDKString.deserializeString(buffer);
            mZipCodeLeft = SDKString.deserializeString(buffer);
            mSuburbRight = SDKString.deserializeString(buffer);
            mSuburbLeft = SDKString.deserializeString(buffer);
            mCityRight = SDKString.deserializeString(buffer);
            mCityLeft = SDKString.deserializeString(buffer);
            mHouseNumbersRight = new HouseNumberRange(buffer);
            mHouseNumbersLeft = new HouseNumberRange(buffer);
            mGeometry = new Geometry(buffer);
        }
        
        /**
         * House numbers on one side of a segment: start, end and step as 4-byte ints, followed by
         * a prefix string. It is an inner class of Segment, so each range is bound to its segment.
         */
        public class HouseNumberRange extends AbstractInOutMsgStruct {

            public int mStartNumber;
            public int mEndNumber;
            public int mStep;
            public String mPrefix;

            public HouseNumberRange(ByteBuffer buffer) {
                super(buffer);
            }

            @Override
            public void serialize(ByteBuffer buffer) {
                buffer.putInt(mStartNumber);
                buffer.putInt(mEndNumber);
                buffer.putInt(mStep);
                SDKString.serializeString(mPrefix, buffer);
            }

            /**
             * Example: three ints give 12 bytes, plus whatever the prefix string takes.
             */
            @Override
            public int getSerializedSize() {
                return Integer.SIZE / 8 +                // mStartNumber
                       Integer.SIZE / 8 +                // mEndNumber
                       Integer.SIZE / 8 +                // mStep
                       SDKString.getSerializedSize(mPrefix);
            }

            @Override
            protected void deserialize(ByteBuffer buffer) {
                mStartNumber = buffer.getInt();
                mEndNumber = buffer.getInt();
                mStep = buffer.getInt();
                mPrefix = SDKString.deserializeString(buffer);
            }

        }
    }

	/**
	 * Combines the center and the six strings with the multiplier 31, treating null fields as 0.
	 * The object reference and the segments leave the hash unchanged, in line with equals, so
	 * equal items hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCenter == null) ? 0 : mCenter.hashCode());
		result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
		result = prime * result
				+ ((mCityInput == null) ? 0 : mCityInput.hashCode());
		result = prime
				* result
				+ ((mCountryStateIso == null) ? 0 : mCountryStateIso.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + ((mSuburb == null) ? 0 : mSuburb.hashCode());
		result = prime * result
				+ ((mZipCode == null) ? 0 : mZipCode.hashCode());
		return result;
	}

	/**
	 * Two items are equal when they are of the same class and their center and six address strings
	 * are equal or both null. The object reference and the segment lists are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// base-class instance.
		if (getClass() != obj.getClass())
			return false;
		GeocoderStreetItem other = (GeocoderStreetItem) obj;
		if (mCenter == null) {
			if (other.mCenter != null)
				return false;
		} else if (!mCenter.equals(other.mCenter))
			return false;
		if (mCity == null) {
			if (other.mCity != null)
				return false;
		} else if (!mCity.equals(other.mCity))
			return false;
		if (mCityInput == null) {
			if (other.mCityInput != null)
				return false;
		} else if (!mCityInput.equals(other.mCityInput))
			return false;
		if (mCountryStateIso == null) {
			if (other.mCountryStateIso != null)
				return false;
		} else if (!mCountryStateIso.equals(other.mCountryStateIso))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mSuburb == null) {
			if (other.mSuburb != null)
				return false;
		} else if (!mSuburb.equals(other.mSuburb))
			return false;
		if (mZipCode == null) {
			if (other.mZipCode != null)
				return false;
		} else if (!mZipCode.equals(other.mZipCode))
			return false;
		return true;
	}

	@Override
	public ILocation deepCopy() {
		return null;
	}
	

}

/*
 * Decodes one reverse-geocoding hit: three positions, nine ints and six strings, read in a fixed
 * order from a ByteBuffer. The getters expose the decoded values, and getAddress and
 * getPerpAddress combine the same text fields with either the original or the perpendicular
 * position. getSerializedSize needs deserialize to have run, since it reads the positions and
 * strings.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class ReverseGeocoderSearchResult extends AbstractOutMsgStruct {

    /**
     * These three public ints are filled by deserialize like the private fields.
     */
    public int mProperties1;
    public int mProperties2;
    public int mCategory;
    private String mCountry;
    private String mCity;		// name of city
    private String mSuburb;	// name of suburb
    private String mZipCode;	// postal code
    private String mStreet;
    private String mHouseNumber;
    private GeoPos mOriginalPosition;
    private GeoPos mPerpendicularPosition;
    private GeoPos mAddressPosition;	// address position
    private int mDistance;
    private int mAreaId;
    private int mObjectReference;
    private boolean mLeftSide;
    private int 	mDistanceOnSegmentToPerpendicularPosition;
    private int 	mDistanceOnSegmentToAddressPosition;

    /**
     * The buffer goes to the base class constructor; the field reads below assume the reader sits
     * at the start of this record.
     */
    public ReverseGeocoderSearchResult(ByteBuffer ib) {
        super(ib);
    }

    @Override
    public int getSerializedSize() {
        // 36 is nine 4-byte ints: distance, area id, object reference, left-side flag, two segment
        // distances, category and the two property words.
        return 36 + mOriginalPosition.getSerializedSize() + mPerpendicularPosition.getSerializedSize() + mAddressPosition.getSerializedSize()
                + SDKString.getSerializedSize(mCountry) + SDKString.getSerializedSize(mCity) + SDKString.getSerializedSize(mSuburb) + SDKString.getSerializedSize(mZipCode)
                + SDKString.getSerializedSize(mStreet) + SDKString.getSerializedSize(mHouseNumber);
    }

    @Override
    protected void deserialize(ByteBuffer ib) {
        // The read order must match the wire layout exactly, since every read advances the shared
        // buffer; reordering any line shifts all later fields.
        mOriginalPosition = new GeoPos(ib);
        mPerpendicularPosition = new GeoPos(ib);
        mAddressPosition = new GeoPos(ib);

        mDistance = ib.getInt();
        mAreaId = ib.getInt();
        mObjectReference = ib.getInt();
        // Any nonzero int counts as true, so 1 and -1 both give a left-side result.
        mLeftSide = (ib.getInt() == 0 ? false : true);
        mDistanceOnSegmentToPerpendicularPosition= ib.getInt();
        mDistanceOnSegmentToAddressPosition = ib.getInt();
        mCategory = ib.getInt();
        mProperties1 = ib.getInt();
        mProperties2 = ib.getInt();
        // The six strings follow the ints in the order country, city, suburb, zip code, street,
        // house number.
        mCountry = SDKString.deserializeString(ib);
        mCity = SDKString.deserializeString(ib);
        mSuburb = SDKString.deserializeString(ib);
        mZipCode = SDKString.deserializeString(ib);
        mStreet = SDKString.deserializeString(ib);
        mHouseNumber = SDKString.deserializeString(ib);
    }

    public GeoPos getOriginalPosition() {
        return mOriginalPosition;
    }

    public GeoPos getPerpendicularPosition() {
        return mPerpendicularPosition;
    }

    public GeoPos getAddressPosition() {
        return mAddressPosition;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public int getObjectReference() {
        return mObjectReference;
    }

    public boolean isLeftSide() {
        return mLeftSide;
    }

    public int getDistanceOnSegmentToPerpendicularPosition() {
        return mDistanceOnSegmentToPerpendicularPosition;
    }

    public int getDistanceOnSegmentToAddressPosition() {
        return mDistanceOnSegmentToAddressPosition;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        return mCity;
    }

    public String getSuburb() {
        return mSuburb;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    /**
     * Uses the original (queried) position, while getPerpAddress below uses the perpendicular
     * position with the same text fields.
     */
    public ILocation getAddress() {
        return new Address(getOriginalPosition(), getCountry(), getZipCode(), getCity(), getSuburb(), getStreet(), getHouseNumber());
    }

    public ILocation getPerpAddress() {
        return new Address(getPerpendicularPosition(), getCountry(), getZipCode(), getCity(), getSuburb(), getStreet(), getHouseNumber());
    }
}

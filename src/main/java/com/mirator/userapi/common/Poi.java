/*
 * Represents a point of interest that is read from or written to a ByteBuffer and exposed as an
 * ILocation. The wire layout is category id, attribute flags, distance, administration and street
 * references, a position, and a counted list of NameItem entries. After either filling
 * constructor, populatePoiDetails scans those name items to fill the name, contact and text
 * fields, then replaces the plain position with an Address built from it. getAddress and the text
 * getters depend on that pass.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Poi extends RandomAccessListItem implements IInMsgStruct, ILocation {


    private short mCategoryID;
    private short mAttributeFlags;
    private int mDistance;
    private int mAdministrationRef;
    private int mStreetRef;
    /**
     * Holds a GeoPos straight after deserialize and an Address once populatePoiDetails has run.
     * Both getGeoPos and getAddress read it.
     */
    private ILocation mLocation;
    private ArrayList<NameItem> mAttributeNames;

    private String mPoiName;
    private String mPhoneNumber;
    private String mEmail;
    private String mUrl;
    private String mDescription;
    private String mOpeningHours;
    private String mReserved9;
    private String mReserved10;
    private String mReserved11;
    private String mReserved12;
    private String mReserved13;
    private String mReserved14;
    private String mReserved15;

    /**
     * Optional position whose latitude getDistanceInMeter prefers; deepCopy passes it on to the
     * copy.
     */
    private GeoPos mSearchCenter;

    /**
     * Leaves every field at its default. mLocation and mAttributeNames stay null, and getGeoPos,
     * serialize and getSerializedSize dereference them.
     */
    public Poi() {
    }

    public Poi(short categoryID, short attributeFlags, int distance, int administrationRef, int streetRef, GeoPos geoPos, ArrayList<NameItem> attributeNames) {
        this.mCategoryID = categoryID;
        this.mAttributeFlags = attributeFlags;
        this.mDistance = distance;
        this.mAdministrationRef = administrationRef;
        this.mStreetRef = streetRef;
        this.mLocation = geoPos;
        this.mAttributeNames = attributeNames;
        // Runs last so that the name items and position assigned above are available. It
        // overwrites mLocation with an Address around geoPos.
        populatePoiDetails();
    }

    public Poi(ByteBuffer buffer) {
        super(buffer);
        // Called only after super(buffer) returns, because it reads mAttributeNames and the
        // position.
        populatePoiDetails();
    }

    public void serialize(ByteBuffer buff) {
        buff.putShort(mCategoryID);
        buff.putShort(mAttributeFlags);
        buff.putInt(mDistance);
        buff.putInt(mAdministrationRef);
        buff.putInt(mStreetRef);
        // Only the position is written. The address texts go out again inside the name items, not
        // from the Address.
        this.getGeoPos().serialize(buff);
        buff.putInt(mAttributeNames.size());
        for (NameItem ni : mAttributeNames) {
            ni.serialize(buff);
        }
    }

    public int getSerializedSize() {
        // 2 + 2 for the two shorts, 4 each for the distance and the two references, then the
        // position, 4 for the name count and each item's own size.
        int size = 2 + 2 + 4 + 4 + 4 + this.getGeoPos().getSerializedSize() + 4;
        for (NameItem ni : this.mAttributeNames) {
            size += ni.getSerializedSize();
        }
        return size;
    }

    protected void deserialize(ByteBuffer buff) {
        mCategoryID = buff.getShort();
        mAttributeFlags = buff.getShort();
        mDistance = buff.getInt();
        mAdministrationRef = buff.getInt();
        mStreetRef = buff.getInt();
        mLocation = new GeoPos(buff);
        int nrNameItems = buff.getInt();
        // Capacity is clamped to between zero and the remaining bytes. A negative count gives an
        // empty list because the loop then runs zero times.
        mAttributeNames = new ArrayList<NameItem>(Math.max(0, Math.min(nrNameItems, buff.remaining())));
        for (int i=0; i<nrNameItems; ++i) {
            mAttributeNames.add(new NameItem(buff));
        }
    }

    public short getCategoryID() {
        return mCategoryID;
    }

    public short getAttributeFlags() {
        return mAttributeFlags;
    }

    public int getDistance() {
        return mDistance;
    }

    /**
     * mDistance is converted with GeoCalc.toMeter at the search center's latitude when one is set,
     * and otherwise at this POI's own latitude.
     */
    public int getDistanceInMeter() {
        int distance;
        if(mSearchCenter != null) {
            distance = GeoCalc.toMeter(mSearchCenter.getGeoPos().getLatitude(), mDistance);
        } else {
            distance = GeoCalc.toMeter(this.getGeoPos().getLatitude(), mDistance);
        }
        return distance;
    }

    public int getAdministrationRef() {
        return mAdministrationRef;
    }

    public int getStreetRef() {
        return mStreetRef;
    }

    public ArrayList<NameItem> getAttributeNames() {
        return mAttributeNames;
    }

    public GeoPos getGeoPos() {
        return mLocation.getGeoPos();
    }

    /**
     * Returns null unless mLocation is an Address. After either filling constructor it is one,
     * because populatePoiDetails replaces it unconditionally at its end.
     */
    public Address getAddress() {
        return  mLocation instanceof Address ? (Address)mLocation : null;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getOpeningHours() {
        return mOpeningHours;
    }

    public String getReserved9() {
        return mReserved9;
    }

    public String getReserved10() {
        return mReserved10;
    }

    public String getReserved11() {
        return mReserved11;
    }

    public String getReserved12() {
        return mReserved12;
    }

    public String getReserved13() {
        return mReserved13;
    }

    public String getReserved14() {
        return mReserved14;
    }

    public String getReserved15() {
        return mReserved15;
    }

    static public class Creator implements IRandomAccessListItemCreator {
        public RandomAccessListItem create(ByteBuffer buff) {
            return new Poi(buff);
        }
    }

    public GeoPos getSearchCenter() {
        return mSearchCenter;
    }

    public void setSearchCenter(GeoPos mSearchCenter) {
        this.mSearchCenter = mSearchCenter;
    }

    /**
     * Each NameItem is rebuilt from its four fields, so the copy's list shares no items, while the
     * GeoPos and the search center are passed as the same objects. The constructor reruns
     * populatePoiDetails, so the copy gets its own Address and text fields.
     */
    public Poi deepCopy() {
        ArrayList<NameItem> nis = new ArrayList<NameItem>(mAttributeNames.size());
        for (NameItem ni : mAttributeNames) {
            nis.add(new NameItem(ni.getNameType(), ni.getSubType(), ni.getLanguage(), ni.getNameString()));
        }

        Poi poi = new Poi(mCategoryID, mAttributeFlags, mDistance, mAdministrationRef, mStreetRef, this.getGeoPos(), nis);
        poi.setSearchCenter(mSearchCenter);
        return poi;
    }

    /**
     * Walks the name items once, and when a type or subtype repeats, the later item's string
     * overwrites the earlier one. Name types other than native name, ISO code and POI text are
     * ignored, and fields with no matching item stay null.
     */
    private void populatePoiDetails() {
        String isoCode = null;
        String zipcode = null;
        String cityName = null;
        String streetName = null;
        String houseNumber = null;

        for (NameItem ni : mAttributeNames) {
            if (ni.getNameType() == NameItem.NameType.NT_NATIVE_NAME) {
                mPoiName = ni.getNameString();
            } else if (ni.getNameType() == NameItem.NameType.NT_ISO_CODE) {
                isoCode = ni.getNameString();
            } else if (ni.getNameType() == NameItem.NameType.NT_POI_TEXT) {
                // The subtype number is used as an index into the enum's values, so a subtype
                // outside that range throws ArrayIndexOutOfBoundsException.
                NameItem.NameSubTypePoiText subtype = NameItem.NameSubTypePoiText.values()[ni.getSubType()];
                switch (subtype) {
                    case NST_PT_STREET_NAME:
                        streetName = ni.getNameString();
                        break;
                    case NST_PT_HOUSE_NUMBER:
                        houseNumber = ni.getNameString();
                        break;
                    case NST_PT_ZIP_CODE:
                        zipcode = ni.getNameString();
                        break;
                    case NST_PT_CITY_NAME:
                        cityName = ni.getNameString();
                        break;
                    case NST_PT_PHONE_NUMBER:
                        mPhoneNumber = ni.getNameString();
                        break;
                    case NST_PT_EMAIL:
                        mEmail = ni.getNameString();
                        break;
                    case NST_PT_URL:
                        mUrl = ni.getNameString();
                        break;
                    case NST_PT_DESCRIPTION:
                        mDescription = ni.getNameString();
                        break;
                    case NST_PT_OPENING_HOURS:
                        mOpeningHours = ni.getNameString();
                        break;
                    case NST_PT_9:
                        mReserved9 = ni.getNameString();
                        break;
                    case NST_PT_10:
                        mReserved10 = ni.getNameString();
                        break;
                    case NST_PT_11:
                        mReserved11 = ni.getNameString();
                        break;
                    case NST_PT_12:
                        mReserved12 = ni.getNameString();
                        break;
                    case NST_PT_13:
                        mReserved13 = ni.getNameString();
                        break;
                    case NST_PT_14:
                        mReserved14 = ni.getNameString();
                        break;
                    case NST_PT_15:
                        mReserved15 = ni.getNameString();
                        break;
                }
            }
        }
        // The Address wraps the current position together with the collected ISO code, zip code,
        // city, street and house number, and null for the fifth argument. It replaces mLocation,
        // so getGeoPos afterwards reads the position through the Address.
        mLocation = new Address(this.getGeoPos(), isoCode, zipcode, cityName, null, streetName, houseNumber);
    }
}

/*
 * Carries one POI record as a RandomAccessListItem: an int id, its position, an optional earlier
 * position, a deletion flag, category names and three lists of attribute/value string pairs.
 * serialize writes these in field order, each boolean as an int 1 or 0 and each list preceded by
 * its int count. deserialize reads them back in that same order, and getSerializedSize must sum
 * the same pieces. Creator lets list code build instances straight from a buffer, and the nested
 * AttribValuePair encodes each pair as two SDKStrings.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;
import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PSPoi extends RandomAccessListItem implements IInMsgStruct {
    private int mPoiId;
    private GeoPos mGeoPos;
    private boolean mOldGeoPosValid;
    private GeoPos mOldGeoPos;
    private boolean mIsDeletionPoi;
    private SDKStringList mCategories;
    private ArrayList<AttribValuePair> mAttribValuePairs;
    private ArrayList<AttribValuePair> mSearchableTexts;
    private ArrayList<AttribValuePair> mNonSearchableTexts;


    /**
     * Factory handed to random-access list code so that each item can be rebuilt from its bytes
     * through the buffer constructor.
     */
    public static class Creator implements IRandomAccessListItemCreator {
        public RandomAccessListItem create(ByteBuffer buff) {
            return new PSPoi(buff);
        }
    }

    public PSPoi(int poiId,
                 GeoPos geoPos,
                 boolean oldGeoPosValid,
                 GeoPos oldGeoPos,
                 boolean isDeletionPoi,
                 ArrayList<String> categories,
                 ArrayList<AttribValuePair> attribValuePairs,
                 ArrayList<AttribValuePair> searchableTexts,
                 ArrayList<AttribValuePair> nonSearchableTexts) {
        this.mPoiId = poiId;
        this.mGeoPos = geoPos;
        this.mOldGeoPosValid = oldGeoPosValid;
        this.mOldGeoPos = oldGeoPos;
        this.mIsDeletionPoi = isDeletionPoi;
        // Category strings are wrapped in an SDKStringList so they serialize in that type's own
        // format, while the three pair lists are kept as the references passed in.
        this.mCategories = new SDKStringList(categories);
        this.mAttribValuePairs = attribValuePairs;
        this.mSearchableTexts = searchableTexts;
        this.mNonSearchableTexts = nonSearchableTexts;
    }


    public PSPoi(ByteBuffer buff) {
        super(buff);
    }



    @Override
    public int getSerializedSize() {
        // Sizes follow the serialize order: 4 for the id, the position, 4 for the old-position
        // flag, the old position, 4 for the deletion flag, the categories, and for each pair list
        // 4 for its count plus every pair.
        int size = 4;
        size += mGeoPos.getSerializedSize();
        size += 4;
        // The old position is counted even when mOldGeoPosValid is false, matching serialize, so
        // mOldGeoPos must not be null.
        size += mOldGeoPos.getSerializedSize();
        size += 4;
        size += mCategories.getSerializedSize();
        size += 4;
        for (AttribValuePair avs : mAttribValuePairs) {
            size += avs.getSerializedSize();
        }
        size += 4;
        for (AttribValuePair avs : mSearchableTexts) {
            size += avs.getSerializedSize();
        }
        size += 4;
        for (AttribValuePair avs : mNonSearchableTexts) {
            size += avs.getSerializedSize();
        }
        return size;
    }

    @Override
    protected void deserialize(ByteBuffer buff) {
        mPoiId = buff.getInt();
        mGeoPos = new GeoPos(buff);
        // Any nonzero int reads as true, while serialize only writes 1 or 0.
        mOldGeoPosValid = buff.getInt() != 0;
        mOldGeoPos = new GeoPos(buff);
        mIsDeletionPoi = buff.getInt() != 0;
        mCategories = new SDKStringList(buff);
        int size = buff.getInt();
        // Capacity is clamped to between zero and the remaining bytes. A negative count leaves the
        // list empty because the loop then runs zero times.
        mAttribValuePairs = new ArrayList<AttribValuePair>(Math.max(0, Math.min(size, buff.remaining())));
        for (int i = 0; i < size; ++i) {
            mAttribValuePairs.add(new AttribValuePair(buff));
        }
        size = buff.getInt();
        mSearchableTexts = new ArrayList<AttribValuePair>(Math.max(0, Math.min(size, buff.remaining())));
        for (int i = 0; i < size; ++i) {
            mSearchableTexts.add(new AttribValuePair(buff));
        }
        size = buff.getInt();
        mNonSearchableTexts = new ArrayList<AttribValuePair>(Math.max(0, Math.min(size, buff.remaining())));
        for (int i = 0; i < size; ++i) {
            mNonSearchableTexts.add(new AttribValuePair(buff));
        }
    }

    @Override
    public void serialize(ByteBuffer buff) {
        buff.putInt(mPoiId);
        mGeoPos.serialize(buff);
        // Each boolean takes a full int, and the old position is written whatever the flag says,
        // which keeps the record layout fixed.
        buff.putInt(mOldGeoPosValid ? 1 : 0);
        mOldGeoPos.serialize(buff);
        buff.putInt(mIsDeletionPoi ? 1 : 0);
        mCategories.serialize(buff);
        // Each list writes its count first so that deserialize knows how many pairs to read.
        buff.putInt(mAttribValuePairs.size());
        for (AttribValuePair avs : mAttribValuePairs) {
            avs.serialize(buff);
        }
        buff.putInt(mSearchableTexts.size());
        for (AttribValuePair avs : mSearchableTexts) {
            avs.serialize(buff);
        }
        buff.putInt(mNonSearchableTexts.size());
        for (AttribValuePair avs : mNonSearchableTexts) {
            avs.serialize(buff);
        }
    }

    public int getPoiId() {
        return mPoiId;
    }

    public GeoPos getGeoPos() {
        return mGeoPos;
    }

    public boolean isOldGeoPosValid() {
        return mOldGeoPosValid;
    }

    public GeoPos getOldGeoPos() {
        return mOldGeoPos;
    }

    public boolean isIsDeletionPoi() {
        return mIsDeletionPoi;
    }

    public SDKStringList getCategories() {
        return mCategories;
    }

    public ArrayList<AttribValuePair> getAttribValuePairs() {
        return mAttribValuePairs;
    }

    public ArrayList<AttribValuePair> getSearchableTexts() {
        return mSearchableTexts;
    }

    public ArrayList<AttribValuePair> getNonSearchableTexts() {
        return mNonSearchableTexts;
    }


    /**
     * One attribute name and its value, written as two SDKStrings back to back with no count or
     * padding. deserialize reads them in the same order they are written.
     */
    static public class AttribValuePair extends AbstractInOutMsgStruct {
        private String mAttribute;
        private String mValue;

        public AttribValuePair(String attribute, String value) {
            mAttribute = attribute;
            mValue = value;
        }

        public AttribValuePair(ByteBuffer buff) {
            super(buff);
        }

        @Override
        public int getSerializedSize() {
            // The size is just the two encoded strings, so strings of 6 and 10 bytes give 16.
            int size = SDKString.getSerializedSize(mAttribute);
            size += SDKString.getSerializedSize(mValue);
            return size;
        }

        @Override
        protected void deserialize(ByteBuffer buff) {
            mAttribute = SDKString.deserializeString(buff);
            mValue = SDKString.deserializeString(buff);
        }

        @Override
        public void serialize(ByteBuffer buff) {
            SDKString.serializeString(mAttribute, buff);
            SDKString.serializeString(mValue, buff);
        }

        public String getAttribute() {
            return mAttribute;
        }

        public void setAttribute(String attribute) {
            mAttribute = attribute;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }
    }
}

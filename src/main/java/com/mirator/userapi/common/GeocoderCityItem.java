/*
 * Represents one city-level geocoder result. It is read from and written to a ByteBuffer in a
 * fixed binary layout, and it has value equality over all its fields. The constructor hands the
 * buffer to the base class. deserialize reads the fields in the same order that serialize writes
 * them and getSerializedSize counts them, so all three must change together. The nested Creator
 * lets list code construct items of this type from a buffer. The administration category travels
 * on the wire as an integer code that a pair of mapping methods converts.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;

public class GeocoderCityItem extends RandomAccessListItem implements
		IInMsgStruct, ILocation
{
	// city informations
	private AdministrationCategory mCategory; // of the city
	private int mAreaId;
	private int mGeneralization;
	private int mPopulationLevel;
	private int mAdminObjectReference;
	private String mCity; // name of the city
	private String mZipCode; // zip-code
	private String mSuburb; // name of the suburb
	private String mCountryStateIso; // Iso code of the country or state
	/**
	 * Converts the category to its wire code. mapIntEnumToEnum is the inverse, so a code such as
	 * 351 reads back as CAT_MUNICIPALITY and is written out as 351 again.
	 */
	private int mapEnumToInt(AdministrationCategory categorry) {
		switch (categorry) {
		case CAT_COUNTRY:
			return 310;
		case CAT_STATE:
			return 320;
		case CAT_COUNTY:
			return 340;
		case CAT_MUNICIPALITY:
			return 351;
		case CAT_ZIP:
			return 380;
		case CAT_NAMED_PLACE:
			return 701;
		default:
			return -1;
		}
	}

	/**
	 * Any code outside the six known values becomes CAT_COUNTRY. For example, 999 is read as
	 * CAT_COUNTRY and written back as 310, not 999.
	 */
	private AdministrationCategory mapIntEnumToEnum(int formatVal) {
		switch (formatVal) {
		case 310:
			return AdministrationCategory.CAT_COUNTRY;
		case 320:
			return AdministrationCategory.CAT_STATE;
		case 340:
			return AdministrationCategory.CAT_COUNTY;
		case 351:
			return AdministrationCategory.CAT_MUNICIPALITY;
		case 380:
			return AdministrationCategory.CAT_ZIP;
		case 701:
			return AdministrationCategory.CAT_NAMED_PLACE;
		default:
			return AdministrationCategory.CAT_COUNTRY;
		}
	}

	private GeoPos mPosition;

	public GeocoderCityItem(ByteBuffer buffer) {
		super(buffer);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Layout order: population level, position, category code, area id, generalization, admin
		// object reference, then the city, zip code, suburb and country/state ISO strings.
		buffer.putInt(mPopulationLevel);
		mPosition.serialize(buffer);
		buffer.putInt(mapEnumToInt(mCategory));
		buffer.putInt(mAreaId);
		buffer.putInt(mGeneralization);
		buffer.putInt(mAdminObjectReference);

		SDKString.serializeString(mCity, buffer);
		SDKString.serializeString(mZipCode, buffer);
		SDKString.serializeString(mSuburb, buffer);
		SDKString.serializeString(mCountryStateIso, buffer);
	}

	@Override
	public int getSerializedSize() {
		// Counts five four-byte ints: population level, category code, area id, generalization and
		// admin object reference. The position and each string add their own sizes.
		int len = 5 * 4;

		len += mPosition.getSerializedSize();

		len += SDKString.getSerializedSize(mCity);
		len += SDKString.getSerializedSize(mZipCode);
		len += SDKString.getSerializedSize(mSuburb);
		len += SDKString.getSerializedSize(mCountryStateIso);

		return len;
	}

	@Override
	protected void deserialize(ByteBuffer buffer) {
		// Must read the fields in exactly the order serialize writes them; a mismatch would shift
		// every later field.
		mPopulationLevel = buffer.getInt();
		mPosition = new GeoPos(buffer);
		mCategory = mapIntEnumToEnum(buffer.getInt());
		mAreaId = buffer.getInt();
		mGeneralization = buffer.getInt();
		mAdminObjectReference = buffer.getInt();

		mCity = SDKString.deserializeString(buffer);
		mZipCode = SDKString.deserializeString(buffer);
		mSuburb = SDKString.deserializeString(buffer);
		mCountryStateIso = SDKString.deserializeString(buffer);
	}

	/**
	 * The declaration order differs from the code order, because the wire codes written here come
	 * from the mapping methods, not from ordinals.
	 */
	public enum AdministrationCategory {
		CAT_COUNTRY, CAT_STATE, CAT_COUNTY, CAT_MUNICIPALITY, CAT_NAMED_PLACE, CAT_ZIP;
	}

	public int getPopulationLevel() {
		return mPopulationLevel;
	}

	@Override
	public GeoPos getGeoPos() {
		return mPosition;
	}

	public AdministrationCategory getCategory() {
		return mCategory;
	}

	public int getAreaId() {
		return mAreaId;
	}

	public int getGeneralization() {
		return mGeneralization;
	}

	public int getAdminObjectReference() {
		return mAdminObjectReference;
	}

	public String getCity() {
		return mCity;
	}

	public String getZipCode() {
		return mZipCode;
	}

	public String getSuburb() {
		return mSuburb;
	}

	public String getCountryStateIso() {
		return mCountryStateIso;
	}

	/**
	 * Factory handed to list code; each call constructs one city item from the given buffer.
	 */
	public static class Creator implements IRandomAccessListItemCreator {
		@Override
		public RandomAccessListItem create(ByteBuffer buffer) {
			return new GeocoderCityItem(buffer);
		}
	}

	@Override
	public int hashCode() {
		// Combines the same ten fields that equals compares, so equal items hash alike.
		// GeocoderAddress.setGeocoderCity relies on equals to decide whether the city changed.
		final int prime = 31;
		int result = 1;
		result = prime * result + mAdminObjectReference;
		result = prime * result + mAreaId;
		result = prime * result
				+ ((mCategory == null) ? 0 : mCategory.hashCode());
		result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
		result = prime * result
				+ ((mCountryStateIso == null) ? 0 : mCountryStateIso.hashCode());
		result = prime * result + mGeneralization;
		result = prime * result + mPopulationLevel;
		result = prime * result
				+ ((mPosition == null) ? 0 : mPosition.hashCode());
		result = prime * result + ((mSuburb == null) ? 0 : mSuburb.hashCode());
		result = prime * result + ((mZipCode != null) ? mZipCode.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance never equals a GeocoderCityItem.
		// All ten fields must match: strings and position are compared with equals, and null
		// matches only null.
		if (getClass() != obj.getClass())
			return false;
		GeocoderCityItem other = (GeocoderCityItem) obj;
		if (mAdminObjectReference != other.mAdminObjectReference)
			return false;
		if (mAreaId != other.mAreaId)
			return false;
		if (mCategory != other.mCategory)
			return false;
		if (mCity == null) {
			if (other.mCity != null)
				return false;
		} else if (!mCity.equals(other.mCity))
			return false;
		if (mCountryStateIso == null) {
			if (other.mCountryStateIso != null)
				return false;
		} else if (!mCountryStateIso.equals(other.mCountryStateIso))
			return false;
		if (mGeneralization != other.mGeneralization)
			return false;
		if (mPopulationLevel != other.mPopulationLevel)
			return false;
		if (mPosition == null) {
			if (other.mPosition != null)
				return false;
		} else if (!mPosition.equals(other.mPosition))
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

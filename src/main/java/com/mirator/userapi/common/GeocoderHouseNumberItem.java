/*
 * Represents one house-number geocoder result: a building's position, object reference, side of
 * the street and address strings. It is read from and written to a ByteBuffer in a fixed layout.
 * As with the city item, deserialize, serialize and getSerializedSize must list the fields in the
 * same order. The nested Creator builds instances from a buffer, and equals and hashCode cover
 * every field.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;

public class GeocoderHouseNumberItem extends RandomAccessListItem implements IInMsgStruct, ILocation
{
	private GeoPos mPosition; // position of the building
	private int mObjectReference; // object reference
	private boolean mLeftSide; // true if building is located on the left side
	private String mName; // building number
	private String mStreet; // name of the street
	private String mZipCode; // zip code
	private String mSuburb; // name of the suburb
	private String mCity; // name of the city
	private String mCityInput; // city input name
	private String mCountryStateIso; // Iso code of the country or state
	
	
	public GeocoderHouseNumberItem(ByteBuffer buffer)
	{
		super(buffer);
	}

	@Override
	public void serialize(ByteBuffer buffer)
	{
		// Layout order: position, object reference, the left-side flag as an int, then the name,
		// street, zip code, suburb, city, city input and country/state ISO strings.
		mPosition.serialize(buffer);
		buffer.putInt(mObjectReference);
		// The flag is written as 1 or 0, and deserialize treats any non-zero int as true.
		buffer.putInt(mLeftSide ? 1 : 0);
		SDKString.serializeString(mName, buffer);
		SDKString.serializeString(mStreet, buffer);
		SDKString.serializeString(mZipCode, buffer);
		SDKString.serializeString(mSuburb, buffer);
		SDKString.serializeString(mCity, buffer);
		SDKString.serializeString(mCityInput, buffer);
		SDKString.serializeString(mCountryStateIso, buffer);
	}

	@Override
	public int getSerializedSize()
	{
		// Counts two four-byte ints, the object reference and the left-side flag. The position and
		// the seven strings add their own sizes.
		int len = 2 * 4;
		len += mPosition.getSerializedSize();
		len += SDKString.getSerializedSize(mName);
		len += SDKString.getSerializedSize(mStreet);
		len += SDKString.getSerializedSize(mZipCode);
		len += SDKString.getSerializedSize(mSuburb);
		len += SDKString.getSerializedSize(mCity);
		len += SDKString.getSerializedSize(mCityInput);
		len += SDKString.getSerializedSize(mCountryStateIso);
		return len;
	}

	@Override
	protected void deserialize(ByteBuffer buffer)
	{
		// Must read the fields in exactly the order serialize writes them, or every later field
		// would be read from the wrong offset.
		mPosition = new GeoPos(buffer);
		mObjectReference = buffer.getInt();
		mLeftSide = buffer.getInt() != 0;
		mName = SDKString.deserializeString(buffer);
		mStreet = SDKString.deserializeString(buffer);
		mZipCode = SDKString.deserializeString(buffer);
		mSuburb = SDKString.deserializeString(buffer);
		mCity = SDKString.deserializeString(buffer);
		mCityInput = SDKString.deserializeString(buffer);
		mCountryStateIso = SDKString.deserializeString(buffer);
	}

	@Override
	public GeoPos getGeoPos()
	{
		return mPosition;
	}

	public int getObjectReference()
	{
		return mObjectReference;
	}

	public boolean isLeftSide()
	{
		return mLeftSide;
	}

	public String getName()
	{
		return mName;
	}

	public String getStreet()
	{
		return mStreet;
	}

	public String getZipCode()
	{
		return mZipCode;
	}

	public String getSuburb()
	{
		return mSuburb;
	}

	public String getCity()
	{
		return mCity;
	}

	public String getCityInput()
	{
		return mCityInput;
	}

	public String getCountryStateIso()
	{
		return mCountryStateIso;
	}

	/**
	 * Factory handed to list code; each call constructs one house-number item from the given
	 * buffer.
	 */
	public static class Creator implements IRandomAccessListItemCreator
	{
		@Override
		public RandomAccessListItem create(ByteBuffer buffer)
		{
			return new GeocoderHouseNumberItem(buffer);
		}
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same ten fields as equals, so equal items hash alike. 1231 and 1237 are the
		// values Boolean.hashCode gives for true and false.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
		result = prime * result + ((mCityInput == null) ? 0 : mCityInput.hashCode());
		result = prime * result + ((mCountryStateIso == null) ? 0 : mCountryStateIso.hashCode());
		result = prime * result + (mLeftSide ? 1231 : 1237);
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + mObjectReference;
		result = prime * result + ((mPosition == null) ? 0 : mPosition.hashCode());
		result = prime * result + ((mStreet == null) ? 0 : mStreet.hashCode());
		result = prime * result + ((mSuburb == null) ? 0 : mSuburb.hashCode());
		result = prime * result + ((mZipCode != null) ? mZipCode.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly and all ten fields must be equal. A null string or
		// position matches only null.
		if (getClass() != obj.getClass())
			return false;
		GeocoderHouseNumberItem other = (GeocoderHouseNumberItem) obj;
		if (mCity == null)
		{
			if (other.mCity != null)
				return false;
		}
		else if (!mCity.equals(other.mCity))
			return false;
		if (mCityInput == null)
		{
			if (other.mCityInput != null)
				return false;
		}
		else if (!mCityInput.equals(other.mCityInput))
			return false;
		if (mCountryStateIso == null)
		{
			if (other.mCountryStateIso != null)
				return false;
		}
		else if (!mCountryStateIso.equals(other.mCountryStateIso))
			return false;
		if (mLeftSide != other.mLeftSide)
			return false;
		if (mName == null)
		{
			if (other.mName != null)
				return false;
		}
		else if (!mName.equals(other.mName))
			return false;
		if (mObjectReference != other.mObjectReference)
			return false;
		if (mPosition == null)
		{
			if (other.mPosition != null)
				return false;
		}
		else if (!mPosition.equals(other.mPosition))
			return false;
		if (mStreet == null)
		{
			if (other.mStreet != null)
				return false;
		}
		else if (!mStreet.equals(other.mStreet))
			return false;
		if (mSuburb == null)
		{
			if (other.mSuburb != null)
				return false;
		}
		else if (!mSuburb.equals(other.mSuburb))
			return false;
		if (mZipCode == null)
		{
			if (other.mZipCode != null)
				return false;
		}
		else if (!mZipCode.equals(other.mZipCode))
			return false;
		return true;
	}

	@Override
	public ILocation deepCopy()
	{
		return null;
	}
}

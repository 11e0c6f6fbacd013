/*
 * Holds an address that is picked step by step from geocoder results: a country code, then a city,
 * a street and a house number. Observers can react to each change. The setters form a hierarchy: a
 * new country clears the city, street and house number, a new city clears the street and house
 * number, and a new street clears the house number. Each setter notifies observers only when its
 * value changes. The address and position getters read from the most specific item that is set and
 * fall back to coarser ones.
 */
package com.mirator.userapi.common;

import android.text.TextUtils;

import java.util.Observable;

public class GeocoderAddress extends Observable implements IAddress, ILocation
{
	private String mCountryCode;
	private GeocoderCityItem mCity = null;
	private GeocoderStreetItem mStreet = null;
	private GeocoderHouseNumberItem mHouseNumber = null;

	/**
	 * Copies the field values, so the city, street and house-number items are shared with the
	 * source rather than cloned. Because the Observable base starts empty, the copy has no
	 * observers.
	 */
	protected GeocoderAddress(GeocoderAddress copy)
	{
		mCountryCode = copy.mCountryCode;
		mCity = copy.mCity;
		mStreet = copy.mStreet;
		mHouseNumber = copy.mHouseNumber;
	}

	public GeocoderAddress(String countryCode)
	{
		mCountryCode = countryCode;
	}
	
	public GeocoderAddress()
	{
		this("DE");
	}

	public void setCountryCode(String countryCode)
	{
		// Only update the country code if it really changes
		if (countryCode == null ? mCountryCode != null : !countryCode.equals(mCountryCode))
		{
			mCountryCode = countryCode;
			// if the country is changed, reset all other geocoder related items
			mCity = null;
			mStreet = null;
			mHouseNumber = null;
			notifyObservers();
		}
	}

	public GeocoderCityItem getGeocoderCity()
	{
		return mCity;
	}

	/**
	 * Unlike setCountryCode, passing a null city keeps the current country code while still
	 * clearing the street and house number.
	 */
	public void setGeocoderCity(GeocoderCityItem city)
	{
		if (city == null ? mCity != null : !city.equals(mCity))
		{
			// A non-null city replaces the country code with its own ISO code. The field is
			// written directly rather than through setCountryCode, so the lower levels are cleared
			// once and observers get a single notification.
			if (city != null)
				mCountryCode = city.getCountryStateIso();
			mCity = city;
			mStreet = null;
			mHouseNumber = null;
			notifyObservers();
		}
	}

	public GeocoderStreetItem getGeocoderStreet()
	{
		return mStreet;
	}

	public void setGeocoderStreet(GeocoderStreetItem street)
	{
		if (street == null ? mStreet != null : !street.equals(mStreet))
		{
			mStreet = street;
			mHouseNumber = null;
			notifyObservers();
		}
	}

	public GeocoderHouseNumberItem getGeocoderHouseNumber()
	{
		return mHouseNumber;
	}

	public void setGeocoderHouseNumber(GeocoderHouseNumberItem houseNumber)
	{
		if (mHouseNumber != houseNumber)
		{
			mHouseNumber = houseNumber;
			notifyObservers();
		}
	}
	
	@Override
	public GeocoderAddress deepCopy()
	{
		return new GeocoderAddress(this);
	}

	/**
	 * Observable.notifyObservers does nothing unless the changed flag is set, so the flag is set
	 * first. Every setter relies on this to reach its observers.
	 */
	@Override
	public void notifyObservers()
	{
		setChanged();
		super.notifyObservers();
	}
	
	@Override
	public GeoPos getGeoPos()
	{
		// Returns the house number's position, else the street's center, else the city's position,
		// else null when nothing has been chosen.
		if (mHouseNumber != null)
			return mHouseNumber.getGeoPos();
		else if (mStreet != null)
			return mStreet.getCenter();
		else if (mCity != null)
			return mCity.getGeoPos();
		else
			return null;
	}
	
	@Override
	public String getCountryCode()
	{
		return mCountryCode;
	}

	@Override
	public String getZipCode()
	{
		// The house number's or street's zip code is used only when it is non-empty, so a missing
		// zip on a finer item falls back to a coarser one. The city's zip is returned even if it
		// is empty.
		if (mHouseNumber != null && !TextUtils.isEmpty(mHouseNumber.getZipCode().toString()))
			return mHouseNumber.getZipCode().toString();
		else if (mStreet != null && !TextUtils.isEmpty(mStreet.getZipCode().toString()))
			return mStreet.getZipCode().toString();
		else if (mCity != null)
			return mCity.getZipCode().toString();
		else
			return null;
	}

	@Override
	public String getCity()
	{
		// The city, suburb and street text come from the finest item present, because each item
		// carries its own copy of the coarser names.
		if (mHouseNumber != null)
			return mHouseNumber.getCity().toString();
		else if (mStreet != null)
			return mStreet.getCity().toString();
		else if (mCity != null)
			return mCity.getCity().toString();
		else
			return null;
	}

	@Override
	public String getSuburb()
	{
		if (mHouseNumber != null)
			return mHouseNumber.getSuburb().toString();
		else if (mStreet != null)
			return mStreet.getSuburb().toString();
		else if (mCity != null)
			return mCity.getSuburb().toString();
		else
			return null;
	}

	@Override
	public String getStreet()
	{
		// There is no city-level fallback, so with only a city chosen this returns null.
		if (mHouseNumber != null)
			return mHouseNumber.getStreet().toString();
		else if (mStreet != null)
			return mStreet.getName().toString();
		else
			return null;
	}

	@Override
	public String getHouseNumber()
	{
		if (mHouseNumber != null)
			return mHouseNumber.getName().toString();
		else
			return null;
	}
}

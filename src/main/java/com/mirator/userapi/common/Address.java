/*
 * Holds a postal address together with the geographic position it refers to, and serves it through
 * the IAddress and ILocation getters. It can be filled from a location plus separate fields,
 * copied from a GeocoderAddress, or created empty and then filled in with the setters. Its text
 * form comes from AddressFormatter, which picks the first format for the country code whose
 * required fields are all non-empty.
 */
package com.mirator.userapi.common;

public class Address implements IAddress, ILocation {
	private GeoPos mGeoPos;
	private String mCountryCode;
	private String mZipCode;
	private String mCity;
	private String mSuburb;
	private String mStreet;
	private String mHouseNumber;

	public Address(ILocation location, String countryCode, String zipCode, String city, String suburb, String street,
			String houseNumber) {
		// Only the position is taken from the location, and it is stored as returned, not copied.
		mGeoPos = location.getGeoPos();
		mCountryCode = countryCode;
		mZipCode = zipCode;
		mCity = city;
		mSuburb = suburb;
		mStreet = street;
		mHouseNumber = houseNumber;
	}

	public Address(GeocoderAddress address) {
		// Every field is taken over as the geocoder result returns it, with no copying or checks.
		mGeoPos = address.getGeoPos();
		mCountryCode = address.getCountryCode();
		mZipCode = address.getZipCode();
		mCity = address.getCity();
		mSuburb = address.getSuburb();
		mStreet = address.getStreet();
		mHouseNumber = address.getHouseNumber();
	}

	public Address() {
		// Empty strings rather than null. With these values AddressFormatter finds no format for
		// the blank country code and uses the DE list. Every entry but the last needs a country
		// code, so toString prints only the formatted position.
		this.mGeoPos = new GeoPos();
		this.mCountryCode = "";
		this.mZipCode = "";
		this.mCity = "";
		this.mSuburb = "";
		this.mStreet = "";
		this.mHouseNumber = "";
	}

	@Override
	public GeoPos getGeoPos() {
		return mGeoPos;
	}

	@Override
	public String getCountryCode() {
		return mCountryCode;
	}

	@Override
	public String getZipCode() {
		return mZipCode;
	}

	@Override
	public String getCity() {
		return mCity;
	}

	@Override
	public String getSuburb() {
		return mSuburb;
	}

	@Override
	public String getStreet() {
		return mStreet;
	}

	@Override
	public String getHouseNumber() {
		return mHouseNumber;
	}

	/** {@inheritDoc} */
	@Override
	public ILocation deepCopy() {
		// The position is passed as the ILocation argument, so the copy holds whatever its
		// getGeoPos returns. The strings are immutable and are shared between the two objects.
		return new Address(mGeoPos, mCountryCode, mZipCode, mCity, mSuburb, mStreet, mHouseNumber);
	}

	@Override
	public String toString() {
		// Separates the address parts with newlines.
		return AddressFormatter.formatMultiline(this);
	}

	/**
	 * @param geoPos
	 *            the geoPos to set
	 */
	public void setGeoPos(GeoPos geoPos) {
		this.mGeoPos = geoPos;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.mCountryCode = countryCode;
	}

	/**
	 * @param zipCode
	 *            the zipCode to set
	 */
	public void setZipCode(String zipCode) {
		this.mZipCode = zipCode;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.mCity = city;
	}

	/**
	 * @param suburb
	 *            the suburb to set
	 */
	public void setSuburb(String suburb) {
		this.mSuburb = suburb;
	}

	/**
	 * @param street
	 *            the street to set
	 */
	public void setStreet(String street) {
		this.mStreet = street;
	}

	/**
	 * @param houseNumber
	 *            the houseNumber to set
	 */
	public void setHouseNumber(String houseNumber) {
		this.mHouseNumber = houseNumber;
	}

}

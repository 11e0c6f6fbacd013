/*
 * Adds street-level address text fields to the position that ILocation supplies.
 */
package com.mirator.userapi.common;

public interface IAddress extends ILocation {
	String getCity();
	String getCountryCode();
	String getHouseNumber();
	String getStreet();
	String getSuburb();
	String getZipCode();
}

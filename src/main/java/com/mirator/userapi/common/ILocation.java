/*
 * Exposes one GeoPos and requires deep copies typed as ILocation.
 */
package com.mirator.userapi.common;

public interface ILocation extends IDeepCopy<ILocation> {
	GeoPos getGeoPos();
}

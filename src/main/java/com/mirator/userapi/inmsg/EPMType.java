/*
 * Lists two kinds, for geocoordinates and for handle distance.
 */
package com.mirator.userapi.inmsg;

public enum EPMType {
	EPM_GEOCOORDINATES, EPM_HANDLE_DISTANCE
}

/*
 * Lists three route kinds: a route, a GPX route and a GPX track.
 */
package com.mirator.userapi.inmsg;

public enum EPMRType {
	EPMR_ROUTE, EPMR_GPXROUTE, EPMR_GPXTRACK
}

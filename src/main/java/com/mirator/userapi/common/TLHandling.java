package com.mirator.userapi.common;

/** options for the mapupdate method which can occur if already an older track is registered with the same trackLogId */
public enum TLHandling
{
	/** do not allow to add to an existing track */
	ABORT,
	/** if existing track is found, new segments are created and appended at the end */
	CREATE_SEGMENTS,
	/** appends all points at the end of the first segment of the track with the id */ 
	CONTINUE
};

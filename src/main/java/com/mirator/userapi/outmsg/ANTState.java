/*
 * Link-state codes decoded by ordinal, so constant order matters on the wire.
 */
package com.mirator.userapi.outmsg;

public enum ANTState
{
	AS_OK,
	AS_DEACTIV,
	AS_LOST,
	AS_SEARCHING
}

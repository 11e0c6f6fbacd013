/*
 * Names two destination kinds; fromInt turns 0 into NORMAL, 1 into SILENT, and any other id into
 * NORMAL.
 */
package com.mirator.userapi.common;

public enum KindOfDestination {
    NORMAL,
    SILENT;
   
    public static KindOfDestination fromInt(int id) {
        switch (id) {
	        case 0:
	            return NORMAL;
	        case 1:
	            return SILENT;
	        default:
	            return NORMAL;
        }
    }
}

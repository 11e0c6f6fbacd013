/*
 * Defines bit masks for a text search flags short, such as the one in a TEXT_SEARCH
 * PoiLogicalItem. Masks are combined with bitwise OR, and each Is method tests a single bit.
 */
package com.mirator.userapi.common;

public class PoiTextSearchFlags {
    public static final short WORD_BOUNDARY_LEFT            = 0x01;
    public static final short WORD_BOUNDARY_RIGHT           = 0x02;
    public static final short IGNORE_CASE                   = 0x04;
    public static final short IGNORE_MODIFICATION_CHARACTERS = 0x08;
    /**
     * The two field boundary bits have no Is helper, so they must be tested against these masks
     * directly.
     */
    public static final short FIELD_BOUNDARY_LEFT           = 0x10;
    public static final short FIELD_BOUNDARY_RIGHT          = 0x20;
    /**
     * This mask sits in the upper byte, so it only survives in a value kept as a full short.
     */
    public static final short NVC_REQUIRED                  = 0x100;

    public static boolean IsWordBoundaryLeft(short poiTextSearchFlags){
        return (poiTextSearchFlags & WORD_BOUNDARY_LEFT) != 0;
    }

    public static boolean IsWordBoundaryRight(short poiTextSearchFlags){
        return (poiTextSearchFlags & WORD_BOUNDARY_RIGHT) != 0;
    }

    public static boolean IsIgnoreCase(short poiTextSearchFlags){
        return (poiTextSearchFlags & IGNORE_CASE) != 0;
    }

    public static boolean IsIgnoreModificationCharacters(short poiTextSearchFlags){
        return (poiTextSearchFlags & IGNORE_MODIFICATION_CHARACTERS) != 0;
    }

    public static boolean IsNvcRequired(short poiTextSearchFlags){
        return (poiTextSearchFlags & NVC_REQUIRED) != 0;
    }
}

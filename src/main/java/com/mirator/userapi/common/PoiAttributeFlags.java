/*
 * Names three single-bit flags and tests each one by masking a short. For example, flags 6 has
 * HIGHLIGHT and INSIDERTIP set but not TOPHIGHLIGHT.
 */
package com.mirator.userapi.common;

public class PoiAttributeFlags {
    static public final short TOPHIGHLIGHT = 1;
    static public final short HIGHLIGHT = 2;
    static public final short INSIDERTIP = 4;

    static public boolean IsTopHighlight(short flags) {
        return (flags & TOPHIGHLIGHT) != 0;
    }

    static public boolean IsHighlight(short flags) {
        return (flags & HIGHLIGHT) != 0;
    }

    static public boolean IsInsidertip(short flags) {
        return (flags & INSIDERTIP) != 0;
    }
}

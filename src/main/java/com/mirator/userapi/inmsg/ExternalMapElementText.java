/*
 * Map element with a text label: the shared parts are written first, then the text as an SDK
 * string.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementID;
import com.mirator.userapi.common.MapElementType;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ExternalMapElementText extends ExternalMapElement {

    String mText;

    public ExternalMapElementText (
            MapElementType           mapElementType,
            MapElementID             id,
            Geometry                 geometry,
            ArrayList<MapElementID>  dependencies,
            String                   text) {
        super(mapElementType, id, geometry, dependencies);
        mText = text;
    }

    @Override
    public void serialize(ByteBuffer out) {
        super.serialize(out);
        // The text follows the dependency list; getSerializedSize must add the same string size so
        // the buffer is filled exactly.
        SDKString.serializeString(mText, out);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + SDKString.getSerializedSize(mText);
    }
}

/*
 * Builds the request that adds external map elements of six kinds: polygons, polylines, arrows,
 * icons, texts and SVG bitmaps. serialize writes each kind as a 4-byte count followed by that many
 * elements, always in the same kind order, so the receiver can read the groups back one after
 * another. getSerializedSize walks the same six lists to add up the element sizes, so the lists
 * must not change between the two calls.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMapdataAddMapElements  extends InMsg{

    ArrayList<ExternalMapElementPolygon> mExtMapElementsPolygon;
    ArrayList<ExternalMapElementPolyline> mExtMapElementsPolyline;
    ArrayList<ExternalMapElementArrow> mExtMapElementsArrow;
    ArrayList<ExternalMapElementIcon> mExtMapElementsIcon;
    ArrayList<ExternalMapElementText> mExtMapElementsText;
    ArrayList<ExternalMapElementSVGBitmap> mExtMapElementsSvg;

    /**
     * The six lists are kept by reference, so changes the caller makes before serializing show up
     * in the message. None of them may be null, but an empty list is fine.
     */
    public InMsgMapdataAddMapElements(ArrayList<ExternalMapElementPolygon> extMapElementsPolygon,
                                      ArrayList<ExternalMapElementPolyline> extMapElementsPolyline,
                                      ArrayList<ExternalMapElementArrow> extMapElementsArrow,
                                      ArrayList<ExternalMapElementIcon> extMapElementsIcon,
                                      ArrayList<ExternalMapElementText> extMapElementsText,
                                      ArrayList<ExternalMapElementSVGBitmap> extMapElementsSvg) {
        super(InMsgID.MAPDATA_ADD_MAP_ELEMENTS);
        mExtMapElementsPolygon = extMapElementsPolygon;
        mExtMapElementsPolyline = extMapElementsPolyline;
        mExtMapElementsArrow = extMapElementsArrow;
        mExtMapElementsIcon = extMapElementsIcon;
        mExtMapElementsText = extMapElementsText;
        mExtMapElementsSvg = extMapElementsSvg;

    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);

        // An empty list still writes its count of 0, so all six counts are present whatever the
        // contents.
        buf.putInt(mExtMapElementsPolygon.size());
        for( ExternalMapElementPolygon elm: mExtMapElementsPolygon ){
            elm.serialize(buf);
        }
        buf.putInt(mExtMapElementsPolyline.size());
        for( ExternalMapElementPolyline elm: mExtMapElementsPolyline ){
            elm.serialize(buf);
        }
        buf.putInt(mExtMapElementsArrow.size());
        for( ExternalMapElementArrow elm: mExtMapElementsArrow ){
            elm.serialize(buf);
        }
        buf.putInt(mExtMapElementsIcon.size());
        for( ExternalMapElementIcon elm: mExtMapElementsIcon ){
            elm.serialize(buf);
        }
        buf.putInt(mExtMapElementsText.size());
        for( ExternalMapElementText elm: mExtMapElementsText ){
            elm.serialize(buf);
        }
        // SVG bitmaps come last. A new element kind has to be added at the same place here and in
        // getSerializedSize, or the counted size will not match the bytes written.
        buf.putInt(mExtMapElementsSvg.size());
        for( ExternalMapElementSVGBitmap elm: mExtMapElementsSvg ){
            elm.serialize(buf);
        }
    };

    @Override
    public int getSerializedSize() {
        // The six 4-byte counts plus every element, as serialize writes them.
        int size = super.getSerializedSize() + 6 * 4;
        // Example: with two 20-byte polygons and every other list empty, the total is the header
        // plus 24 bytes of counts plus 40 bytes of polygons.
        for( ExternalMapElementPolygon elm: mExtMapElementsPolygon ){
            size += elm.getSerializedSize();
        }
        for( ExternalMapElementPolyline elm: mExtMapElementsPolyline ){
            size += elm.getSerializedSize();
        }
        for( ExternalMapElementArrow elm: mExtMapElementsArrow ){
            size += elm.getSerializedSize();
        }
        for( ExternalMapElementIcon elm: mExtMapElementsIcon ){
            size += elm.getSerializedSize();
        }
        for( ExternalMapElementText elm: mExtMapElementsText ){
            size += elm.getSerializedSize();
        }
        for( ExternalMapElementSVGBitmap elm: mExtMapElementsSvg ){
            size += elm.getSerializedSize();
        }
        return size;
    }
}

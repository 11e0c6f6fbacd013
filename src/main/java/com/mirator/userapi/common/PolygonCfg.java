/*
 * Configures a polygon primitive as a PrimitiveCfg with one extra fill colour int. serialize,
 * getSerializedSize and deserialize each handle the base fields first and then the colour, so the
 * colour is always the last 4 bytes.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PolygonCfg extends PrimitiveCfg {
    public PolygonCfg(ByteBuffer buffer) {
        super(buffer);
    }

    public PolygonCfg(int primitiveId, boolean flash, boolean showInfo, int pixelRadius, SDKInterval zoom,
            int maxPrimitivesPerIteration, int maxPrimitivesPerSquare, int layer, ArrayList<MapElementType> mapElements,
            int fillColor) {
        // The constructor always passes the polygon type, whatever the caller supplies.
        super(PrimitiveCfg.Type.PCT_POLYGON, primitiveId, flash, showInfo, pixelRadius, zoom,
                maxPrimitivesPerIteration, maxPrimitivesPerSquare, layer, mapElements);
        mFillColor = fillColor;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The base fields must come first, because deserialize reads them back before the colour.
        super.serialize(buffer);
        buffer.putInt(mFillColor);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    @Override
    protected void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mFillColor = buffer.getInt();
    }

    // Getters and setters
    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    // Members
    private int mFillColor;
}

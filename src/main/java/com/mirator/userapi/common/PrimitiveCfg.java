/*
 * Holds the fields every primitive configuration shares: kind, id, antialias and render flags,
 * pass, map resolution interval, layout id and priorities, and a list of map element types. It
 * reads and writes them as a fixed header. Subclasses such as PolylineCfg call super.serialize and
 * super.deserialize first and then add their own fields, so this header comes before the
 * kind-specific data. Its layout has to change together with getSerializedSize. Booleans travel as
 * 1/0 ints and enums as their ordinals.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PrimitiveCfg extends AbstractInOutMsgStruct {
    private Type mType;
    private int mId;
    private boolean mAntiAlias;
    private boolean mRenderEnabled;
    private int mPass;
    private SDKInterval mMapResRange;
    private int mLayoutId;
    private int mLayoutPriority;
    private int mRenderPriority;
    private ArrayList<MapElementType> mElementTypes;
    
    /**
     * Ordinal order is the wire value of the type field; PolylineCfg passes PCT_POLYLINE.
     */
    public enum Type {
        PCT_POLYGON, PCT_POLYLINE, PCT_TEXT, PCT_ICON, PCT_ARROW, PCT_RASTER,
        PCT_ICONWITHTEXT, PCT_SVG
    }
    
    /**
     * These ordinals are what PrimCfgPropertyMsg writes and reads back, so the order of the
     * constants is part of that message format.
     */
    public enum Property {
        PCP_TYPE_ANTIALIAS, PCP_TYPE_PASS, PCP_TYPE_RENDER_ENABLED, PCP_TYPE_RESOLUTION_MIN,
        PCP_TYPE_RESOLUTION_MAX, PCP_TYPE_LAYOUT_ID, PCP_TYPE_LAYOUT_PRIORITY,
        PCP_TYPE_RENDER_PRIORITY, PCP_TYPE_CAT, PCP_TYPE_SUBCAT, PCP_TYPE_ADDCAT,
        PCP_POLYGON_COLOR, PCP_POLYLINE_COLOR, PCP_POLYLINE_CAP, PCP_POLYLINE_JOIN,
        PCP_POLYLINE_WIDTH, PCP_POLYLINE_PATTERN, PCP_ARROW_COLOR, PCP_ARROW_WIDTH, PCP_ARROW_CAP,
        PCP_ARROW_HEADWIDTH, PCP_ARROW_HEADLENGTH, PCP_ARROW_HEADOFFSET, PCP_ARROW_HEADCONTOUR,
        PCP_ARROW_TAILOFFSET, PCP_ARROW_LENGTHBEFORE, PCP_ARROW_LENGTHBEHIND, PCP_TEXT_FONTNAME,
        PCP_TEXT_ALIGN, PCP_TEXT_OFFSETX, PCP_TEXT_OFFSETY, PCP_TEXT_FILLCOLOR,
        PCP_TEXT_OUTLINECOLOR, PCP_TEXT_BACKGROUNDCOLOR, PCP_ICON_IMAGENAME, PCP_RASTER_DATASETNAME,
        PCP_ICONWITHTEXT_FONTNAME, PCP_ICONWITHTEXT_FILLCOLOR, PCP_ICONWITHTEXT_OUTLINECOLOR,
        PCP_ICONWITHTEXT_TEXTPATTERN, PCP_ICONWITHTEXT_DROPLIST, PCP_ICONWITHTEXT_BACKIMAGE,
        PCP_ICONWITHTEXT_MAXTEXTWIDTH, PCP_ICONWITHTEXT_MAXTEXTHEIGHT,
        PCP_ICONWITHTEXT_BACKIMAGECOUNT
    }
    
    public enum PropertyDataType {
        PDT_INT, PDT_UINT, PDT_INT_LIST, PDT_BOOL, PDT_STRING
    }
    
    /**
     * Protected, so only subclasses and this package build a config from values, each supplying
     * its own Type.
     */
    protected PrimitiveCfg(Type type, int ptid, boolean antialias, boolean renderEnabled, int pass,
            SDKInterval mapResRange, int layoutId, int layoutPriority, int renderPriority,
            ArrayList<MapElementType> elementTypes) {
        mType = type;
        mId = ptid;
        mAntiAlias = antialias;
        mRenderEnabled = renderEnabled;
        mPass = pass;
        mMapResRange = mapResRange;
        mLayoutId = layoutId;
        mLayoutPriority = layoutPriority;
        mRenderPriority = renderPriority;
        mElementTypes = elementTypes;
    }
    
    protected PrimitiveCfg(ByteBuffer buffer) {
        super(buffer);
    }
    
    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mType.ordinal());
        buffer.putInt(mId);
        buffer.putInt(mAntiAlias ? 1 : 0);
        buffer.putInt(mRenderEnabled ? 1 : 0);
        buffer.putInt(mPass);
        // The interval writes itself here, between pass and layout id, and deserialize reads it
        // back at the same point.
        mMapResRange.serialize(buffer);
        buffer.putInt(mLayoutId);
        buffer.putInt(mLayoutPriority);
        buffer.putInt(mRenderPriority);
        buffer.putInt(mElementTypes.size());
        for (MapElementType elementType : mElementTypes) {
            elementType.serialize(buffer);
        }
    }
    
    @Override
    public int getSerializedSize() {
        // Nine ints (type, id, two flags, pass, layout id, two priorities, element count), plus
        // the interval's own size, plus 8 bytes per element type. With three element types that is
        // 36 + interval + 24 bytes.
        return 9 * Integer.SIZE / 8 + mMapResRange.getSerializedSize() + 2
                * mElementTypes.size() * Integer.SIZE / 8;
    }
    
    @Override
    protected void deserialize(ByteBuffer buffer) {
        // Same field order as serialize; a change there must be repeated here. An out-of-range
        // ordinal throws ArrayIndexOutOfBoundsException.
        mType = Type.values()[buffer.getInt()];
        mId = buffer.getInt();
        mAntiAlias = buffer.getInt() != 0;
        mRenderEnabled = buffer.getInt() != 0;
        mPass = buffer.getInt();
        mMapResRange = new SDKInterval(buffer);
        mLayoutId = buffer.getInt();
        mLayoutPriority = buffer.getInt();
        mRenderPriority = buffer.getInt();
        // The count is used as read; zero or a negative value leaves the new list empty.
        int length = buffer.getInt();
        mElementTypes = new ArrayList<MapElementType>();
        for (int i = 0; i < length; i++) {
            mElementTypes.add(new MapElementType(buffer));
        }
    }
    
    public Type getType() {
        return mType;
    }
    
    public void setType(Type type) {
        mType = type;
    }
    
    public int getId() {
        return mId;
    }
    
    public void setId(int ptid) {
        mId = ptid;
    }
    
    public boolean isAntiAlias() {
        return mAntiAlias;
    }
    
    public void setAntiAlias(boolean antialias) {
        mAntiAlias = antialias;
    }
    
    public boolean isRenderEnabled() {
        return mRenderEnabled;
    }
    
    public void setRenderEnabled(boolean renderEnabled) {
        mRenderEnabled = renderEnabled;
    }
    
    public int getPass() {
        return mPass;
    }
    
    public void setPass(int pass) {
        mPass = pass;
    }
    
    public SDKInterval getMapResRange() {
        return mMapResRange;
    }
    
    public void setMapResRange(SDKInterval mapResRange) {
        mMapResRange = mapResRange;
    }
    
    public int getLayoutId() {
        return mLayoutId;
    }
    
    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }
    
    public int getLayoutPriority() {
        return mLayoutPriority;
    }
    
    public void setLayoutPriority(int layoutPriority) {
        mLayoutPriority = layoutPriority;
    }
    
    public int getRenderPriority() {
        return mRenderPriority;
    }
    
    public void setRenderPriority(int priority) {
        mRenderPriority = priority;
    }
    
    /**
     * Returns the stored list itself, so changes made through it are serialized.
     */
    public ArrayList<MapElementType> getElementTypes() {
        return mElementTypes;
    }
    
    public void setElementTypes(ArrayList<MapElementType> elementTypes) {
        mElementTypes = elementTypes;
    }
    
}

/*
 * Bundles the configurations of all eight primitive kinds as typed lists and moves them through a
 * ByteBuffer as eight sections in a fixed order: polygon, polyline, arrow, text, icon, raster,
 * icon-with-text and SVG. Each section is a count followed by its entries, and each entry is
 * serialized by its own class. deserialize reads the sections in that same order and picks the
 * class for an entry by the section it sits in. getSerializedSize adds the eight counts to the
 * sizes the entries report, so it relies on every config class keeping its size in step with its
 * serialize.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PrimitiveConfigVecs extends AbstractInOutMsgStruct {
    private ArrayList<PolygonCfg> mPolygonConfigs;
    private ArrayList<PolylineCfg> mPolylineConfigs;
    private ArrayList<ArrowCfg> mArrowConfigs;
    private ArrayList<TextCfg> mTextConfigs;
    private ArrayList<IconCfg> mIconConfigs;
    private ArrayList<RasterCfg> mRasterConfigs;
    private ArrayList<IconWithTextCfg> mIconWithTextConfigs;
    private ArrayList<SVGCfg> mSVGConfigs;

    /**
     * Leaves all eight lists null; each must be set, even if empty, before serialize or
     * getSerializedSize is called.
     */
    public PrimitiveConfigVecs() {

    }

    public PrimitiveConfigVecs(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     * Stores the given lists as they are, without copying, so later changes to them show up in
     * what is serialized.
     */
    public PrimitiveConfigVecs(ArrayList<PolygonCfg> polygonConfigs,
                               ArrayList<PolylineCfg> polylineConfigs,
                               ArrayList<ArrowCfg> arrowConfigs, ArrayList<TextCfg> textConfigs,
                               ArrayList<IconCfg> iconConfigs, ArrayList<RasterCfg> rasterConfigs,
                               ArrayList<IconWithTextCfg> iconWithTextConfigs,
                               ArrayList<SVGCfg> svgConfigs) {
        mPolygonConfigs = polygonConfigs;
        mPolylineConfigs = polylineConfigs;
        mArrowConfigs = arrowConfigs;
        mTextConfigs = textConfigs;
        mIconConfigs = iconConfigs;
        mRasterConfigs = rasterConfigs;
        mIconWithTextConfigs = iconWithTextConfigs;
        mSVGConfigs = svgConfigs;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // Section order here defines the format and must match deserialize; an empty list still
        // writes its 0 count.
        buffer.putInt(mPolygonConfigs.size());
        for (PolygonCfg polygonCfg : mPolygonConfigs) {
            polygonCfg.serialize(buffer);
        }
        buffer.putInt(mPolylineConfigs.size());
        for (PolylineCfg polylineCfg : mPolylineConfigs) {
            polylineCfg.serialize(buffer);
        }
        buffer.putInt(mArrowConfigs.size());
        for (ArrowCfg arrowCfg : mArrowConfigs) {
            arrowCfg.serialize(buffer);
        }
        buffer.putInt(mTextConfigs.size());
        for (TextCfg textCfg : mTextConfigs) {
            textCfg.serialize(buffer);
        }
        buffer.putInt(mIconConfigs.size());
        for (IconCfg iconCfg : mIconConfigs) {
            iconCfg.serialize(buffer);
        }
        buffer.putInt(mRasterConfigs.size());
        for (RasterCfg rasterCfg : mRasterConfigs) {
            rasterCfg.serialize(buffer);
        }
        buffer.putInt(mIconWithTextConfigs.size());
        for (IconWithTextCfg iconWithTextCfg : mIconWithTextConfigs) {
            iconWithTextCfg.serialize(buffer);
        }
        buffer.putInt(mSVGConfigs.size());
        for (SVGCfg svgCfg : mSVGConfigs) {
            svgCfg.serialize(buffer);
        }
    }

    @Override
    public int getSerializedSize() {
        // Four bytes for each of the eight section counts, 32 in all, even when a list is empty.
        // Example: one polyline with an empty pattern and nothing else gives 32 + its header size
        // + 20 bytes.
        int sum = Integer.SIZE / 8 * 8;
        for (PolygonCfg polygonCfg : mPolygonConfigs) {
            sum += polygonCfg.getSerializedSize();
        }
        for (PolylineCfg polylineCfg : mPolylineConfigs) {
            sum += polylineCfg.getSerializedSize();
        }
        for (ArrowCfg arrowCfg : mArrowConfigs) {
            sum += arrowCfg.getSerializedSize();
        }
        for (TextCfg textCfg : mTextConfigs) {
            sum += textCfg.getSerializedSize();
        }
        for (IconCfg iconCfg : mIconConfigs) {
            sum += iconCfg.getSerializedSize();
        }
        for (RasterCfg rasterCfg : mRasterConfigs) {
            sum += rasterCfg.getSerializedSize();
        }
        for (IconWithTextCfg iconWithTextCfg : mIconWithTextConfigs) {
            sum += iconWithTextCfg.getSerializedSize();
        }
        for (SVGCfg svgCfg : mSVGConfigs) {
            sum += svgCfg.getSerializedSize();
        }
        return sum;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Each count is checked before the list is sized to it. The entries then consume the
        // buffer one after another, so an entry that reads more or fewer bytes than it wrote
        // shifts every later read.
        int length = readElementCount(buffer);
        mPolygonConfigs = new ArrayList<PolygonCfg>(length);
        for (int i = 0; i < length; i++) {
            // The section alone decides the class: every entry in the first section is read as a
            // PolygonCfg.
            mPolygonConfigs.add(new PolygonCfg(buffer));
        }
        length = readElementCount(buffer);
        mPolylineConfigs = new ArrayList<PolylineCfg>(length);
        for (int i = 0; i < length; i++) {
            mPolylineConfigs.add(new PolylineCfg(buffer));
        }
        length = readElementCount(buffer);
        mArrowConfigs = new ArrayList<ArrowCfg>(length);
        for (int i = 0; i < length; i++) {
            mArrowConfigs.add(new ArrowCfg(buffer));
        }
        length = readElementCount(buffer);
        mTextConfigs = new ArrayList<TextCfg>(length);
        for (int i = 0; i < length; i++) {
            mTextConfigs.add(new TextCfg(buffer));
        }
        length = readElementCount(buffer);
        mIconConfigs = new ArrayList<IconCfg>(length);
        for (int i = 0; i < length; i++) {
            mIconConfigs.add(new IconCfg(buffer));
        }
        length = readElementCount(buffer);
        mRasterConfigs = new ArrayList<RasterCfg>(length);
        for (int i = 0; i < length; i++) {
            mRasterConfigs.add(new RasterCfg(buffer));
        }
        length = readElementCount(buffer);
        mIconWithTextConfigs = new ArrayList<IconWithTextCfg>(length);
        for (int i = 0; i < length; i++) {
            mIconWithTextConfigs.add(new IconWithTextCfg(buffer));
        }
        length = readElementCount(buffer);
        mSVGConfigs = new ArrayList<SVGCfg>(length);
        for (int i = 0; i < length; i++) {
            // The SVG section is read last, so the buffer position ends just after its last entry.
            mSVGConfigs.add(new SVGCfg(buffer));
        }
    }

    /**
     * Treats each entry as at least four bytes. A count below zero or above remaining / 4 throws
     * BufferUnderflowException, which also keeps a huge count from pre-sizing an ArrayList; with
     * 40 bytes left, at most 10 entries pass.
     */
    private static int readElementCount(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining() / (Integer.SIZE / 8)) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * Getters return the stored lists and setters replace them, with no copying either way.
     */
    public ArrayList<PolygonCfg> getPolygonConfigs() {
        return mPolygonConfigs;
    }

    public void setPolygonConfigs(ArrayList<PolygonCfg> polygonConfigs) {
        mPolygonConfigs = polygonConfigs;
    }

    public ArrayList<PolylineCfg> getPolylineConfigs() {
        return mPolylineConfigs;
    }

    public void setPolylineConfigs(ArrayList<PolylineCfg> polylineConfigs) {
        mPolylineConfigs = polylineConfigs;
    }

    public ArrayList<ArrowCfg> getArrowConfigs() {
        return mArrowConfigs;
    }

    public void setArrowConfigs(ArrayList<ArrowCfg> arrowConfigs) {
        mArrowConfigs = arrowConfigs;
    }

    public ArrayList<TextCfg> getTextConfigs() {
        return mTextConfigs;
    }

    public void setTextConfigs(ArrayList<TextCfg> textConfigs) {
        mTextConfigs = textConfigs;
    }

    public ArrayList<IconCfg> getIconConfigs() {
        return mIconConfigs;
    }

    public void setIconConfigs(ArrayList<IconCfg> iconConfigs) {
        mIconConfigs = iconConfigs;
    }

    public ArrayList<RasterCfg> getRasterConfigs() {
        return mRasterConfigs;
    }

    public void setRasterConfigs(ArrayList<RasterCfg> rasterConfigs) {
        mRasterConfigs = rasterConfigs;
    }

    public ArrayList<IconWithTextCfg> getIconWithTextConfigs() {
        return mIconWithTextConfigs;
    }

    public void setIconWithTextConfigs(ArrayList<IconWithTextCfg> iconWithTextConfigs) {
        mIconWithTextConfigs = iconWithTextConfigs;
    }

    public ArrayList<SVGCfg> getSVGConfigs() {
        return mSVGConfigs;
    }

    public void setSVGConfigs(ArrayList<SVGCfg> SVGConfigs) {
        mSVGConfigs = SVGConfigs;
    }

}

/*
 * Packs the attributes of one map element into a single 64-bit word, mData, and moves that word
 * through message buffers as two 32-bit ints. Every getter shifts mData right by its field's start
 * bit and masks it to the field's width. Every setter clears that bit range and ORs in the shifted
 * value. Setters return this so calls can be chained, and each parameterless setter sets all bits
 * of its field to one, so an instance can act as a mask that selects that field. Some fields
 * overlap, and several flag setters also rewrite the orig data source, so the order of calls
 * decides the final word.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * This class represents the MapElementType data structure
 */
public class MapElementType extends AbstractInOutMsgStruct {

    /**
     * Display type values for bits 50-51; all four fit in the 2-bit field read by getDisplayType.
     */
    static public final short DT_DEFAULT = 0;
    static public final short DT_OK_FOR_PEDESTRIAN = 1;
    static public final short DT_OK_FOR_BICYCLE = 2;
    static public final short DT_BIKE_PATH_NETWORK = 3;
    /**
     * Surface values for bits 48-49, as read by getSurface.
     */
    static public final short ST_PAVED = 0;
    static public final short ST_SOLID = 1;
    static public final short ST_DIRT = 2;
    static public final short ST_UNKNOWN = 3;
    /**
     * Display group values stored in bits 28-31 by setDisplayGroup; the two-argument constructor
     * always writes DG_ENABLED.
     */
    static public final int DG_DISABLED = 0;
    static public final int DG_ENABLED = 1;
    static public final int DG_BLOCKED = 2;
    /**
     * Possible values for the orig data source field
     */
    // invalid / default value
    static public final int ORIG_DATA_SOURCE_UNKNOWN = 0;
    // created from the TILE_ADMIN_AREAS
    static public final int ORIG_DATA_SOURCE_TILE_ADMIN_AREAS = 1;
    // created from the TILE_STREETS
    static public final int ORIG_DATA_SOURCE_TILE_STREETS = 2;
    // created from the TILE_DECORATIONS
    static public final int ORIG_DATA_SOURCE_TILE_DECORATIONS = 3;
    // created from the ROUTE
    static public final int ORIG_DATA_SOURCE_ROUTE = 4;
    // created from the MANEUVER
    static public final int ORIG_DATA_SOURCE_MANEUVER = 5;
    // created from the DIRECTION_ARROW
    static public final int ORIG_DATA_SOURCE_DIRECTION_ARROW = 6;
    // created from the BEARING
    static public final int ORIG_DATA_SOURCE_BEARING = 7;
    // created from the POI_DATABASE
    static public final int ORIG_DATA_SOURCE_POI_DATABASE = 8;
    // created from the EXTERNAL_DATA
    static public final int ORIG_DATA_SOURCE_EXTERNAL_DATA = 9;
    // created from the BREADCRUMB
    static public final int ORIG_DATA_SOURCE_BREADCRUMB = 10;
    // created from the RASTER_BITMAPS
    static public final int ORIG_DATA_SOURCE_RASTER_BITMAPS = 11;
    // created from the POSITION_LIST
    static public final int ORIG_DATA_SOURCE_POSITION_LIST = 12;
    /**
     * Holds the bit set describing a map element, with:
     * Bit 0-7: CATEGORY
     * Bit 8-13: ORIG_DATA_SOURCE
     * Bit 14: NX_IS_POLYLINE
     * Bit 15: NX_IS_POLYGON
     * Bit 16: NX_IS_BORDER
     * Bit 17: NX_IS_BUILDING
     * Bit 18: NX_IS_CONTOURLINE
     * Bit 19: NX_IS_GROUND
     * Bit 20: NX_IS_HOLE
     * Bit 21: NX_IS_NATURE
     * Bit 22: NX_IS_POI
     * Bit 23: NX_IS_ROAD
     * Bit 24: NX_IS_TRANSPORT
     * Bit 25: NX_IS_WATERS
     * Bit 26-27: not used
     * Bit 28-31: DISPLAY_GROUP (0-15)
     * Bit 32-47: SUBCATEGORY 2 bytes
     * Bit 48-49: SURFACE (0-3)
     * Bit 50-51: DISPLAY_TYPE (0-3)
     * Bit 52: NX_IS_TUNNEL
     * Bit 53: NX_IS_BRIDGE
     * Bit 54: NX_IS_SCENIC
     * Bit 48-63: NUMBER / POI_CATEGORY, sharing the bits of SURFACE, DISPLAY_TYPE and the flags above
     */
    private long mData;

    /**
     * Constructor
     */
    public MapElementType(ByteBuffer a_buffer) {
        super(a_buffer);
    }

    /**
     * Builds the word from the default zero in a fixed order: category, then the polygon or
     * polyline flag, then subcategory, then orig data source from poiCategory, then display group.
     * Example (1, 8): category 1 gives 0x1, polyline bit 14 gives 0x4000, subcategory 8 at bit 32
     * gives 0x800000000, ORIG_DATA_SOURCE_ROUTE (4) at bit 8 gives 0x400 and DG_ENABLED at bit 28
     * gives 0x10000000. The word is 0x0000000810004401.
     */
    public MapElementType(final int mapCategory, final int poiCategory){
        setCategory(mapCategory);
        // Category 0 marks a polygon and 1 a polyline; any other value clears both flags.
        switch (mapCategory) {
            case (0): {
                setPolygon(true);
            }
            break;
            case (1): {
                setPolyline(true);
            }
            break;
            default: {
                setPolyline(false);
                setPolygon(false);
            }
        }
        // poiCategory goes into the 16-bit subcategory at bits 32-47, not into the POI category
        // field at bits 48-63. Values outside 0-65535 would reach bit 48 and up.
        setSubCategory(poiCategory);
        // the orig data source follows from the subcategory
        switch(poiCategory){
            case(0):
            case(6):{
                setOrigDataSource(ORIG_DATA_SOURCE_EXTERNAL_DATA);
            } break;
            case(14):{
                setOrigDataSource(ORIG_DATA_SOURCE_BREADCRUMB);
            } break;
            case(1):{
                setOrigDataSource(ORIG_DATA_SOURCE_POI_DATABASE);
            } break;
            case(2):{
                setOrigDataSource(ORIG_DATA_SOURCE_MANEUVER);
            } break;
            case(3):{
                setOrigDataSource(ORIG_DATA_SOURCE_BEARING);
            } break;
            case(4):{
                setOrigDataSource(ORIG_DATA_SOURCE_DIRECTION_ARROW);
            } break;
            case(5):{
                setOrigDataSource(ORIG_DATA_SOURCE_RASTER_BITMAPS);
            } break;
            case(7):{
                setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
            } break;
            case(8):{
                setOrigDataSource(ORIG_DATA_SOURCE_ROUTE);
            } break;
            default: {
                setOrigDataSource(ORIG_DATA_SOURCE_UNKNOWN);
            }
        }
        setDisplayGroup(DG_ENABLED);
    }

    /**
     * Constructs a MapElementType from the given bit set.
     *
     * @param mapElementType the bit set describing the map element
     */
    public MapElementType(final long mapElementType) {
        super();
        // The word is taken as it is, with no check of field ranges or of the unused bits 26-27.
        mData = mapElementType;
    }

    /**
     * Default constructor.
     */
    public MapElementType() {
        super();
        mData = 0;
    }

    @Override
    public void serialize(ByteBuffer a_buffer) {
        // The low 32 bits are written first, then the high 32; the byte order within each int
        // follows the buffer's own ByteOrder.
        a_buffer.putInt((int) (mData & 0xFFFFFFFFL));
        // The arithmetic shift copies the sign bit into the top, but the int cast keeps only the
        // low 32 bits of the shifted value, which are exactly bits 32-63 of mData.
        a_buffer.putInt((int) (mData >> 32));
    }

    @Override
    protected void deserialize(ByteBuffer a_buffer) {
        // Each int is masked with 0xFFFFFFFFL to stop sign extension. Without it, a low word such
        // as 0x80000000, read as a negative int, would fill bits 32-63 with ones before the high
        // word is ORed in.
        final long buffer = 0xFFFFFFFFL;
        mData = buffer & a_buffer.getInt();
        mData |= (buffer & a_buffer.getInt()) << 32;
    }

    /**
     * Returns uint64 data
     */
    public long getData() {
        // Returns the raw word; passing it to MapElementType(long) rebuilds an instance with the
        // same fields.
        return mData;
    }

    /**
     * Sets uint64 data
     */
    public MapElementType setData(final long data) {
        // Replaces every field at once, including the overlapping number bits and the orig data
        // source.
        mData = data;
        return this;
    }

    /**
     * getter
     */
    public int getCategory() {
        // Shifts the field down to bit 0 and ANDs it with (1 << width) - 1. For bits 0-7 the mask
        // is 0xFF, so a word ending in 0x4401 gives category 1.
        final int startBit = 0;
        final int endBit = 7;
        return (int) ((mData >> startBit)
                & ((1L << (endBit - startBit + 1)) - 1));
    }

    /**
     * setter
     */
    public MapElementType setCategory(final int category) {
        final int startBit = 0;
        final int endBit = 7;
        // Clears bits 0-7 and ORs the category in without shifting or masking it. The argument
        // must therefore be 0-255; a larger or negative value would also change the bits above the
        // category.
        mData = ((mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                category);
        return this;
    }

    /**
     * Sets bits 0-7 to all ones (category 255) and leaves the other bits alone; each other
     * parameterless setter does the same to its own field.
     */
    public MapElementType setCategory() {
        final int startBit = 0;
        final int endBit = 7;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * getter
     */
    public int getOrigDataSource() {
        // Reads the 6-bit field at bits 8-13, so the result is 0-63; the constants defined here
        // use 0-12.
        final int startBit = 8;
        final int endBit = 13;
        return (int) ((mData >> startBit)
                & ((1L << (endBit - startBit + 1)) - 1));
    }

    /**
     * setter
     */
    public MapElementType setOrigDataSource(final int origDataSource) {
        final int startBit = 8;
        final int endBit = 13;
        // The shift by 8 places values 0-63, so ORIG_DATA_SOURCE_BREADCRUMB (10) becomes 0xA00.
        // Values above 63 would spill into the polyline flag at bit 14.
        mData = ((mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) origDataSource << startBit));
        return this;
    }

    public MapElementType setOrigDataSource() {
        final int startBit = 8;
        final int endBit = 13;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * getter
     */
    public boolean isPolyline() {
        final int startBit = 14;
        final int endBit = 14;
        // Returns true only when bit 14 is set; an int mask is enough because the field is one bit
        // wide.
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    /**
     * setter
     */
    public MapElementType setPolyline(final boolean value) {
        final int startBit = 14;
        // ~(1 << 14) is a negative int, so widening it to long fills bits 32-63 with ones and the
        // AND clears only bit 14. The flag setters for bits 15-25 rely on the same widening.
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setPolyline() {
        final int startBit = 14;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setBorder(final boolean value) {
        final int startBit = 16;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        // Writes ORIG_DATA_SOURCE_TILE_DECORATIONS even when value is false, overwriting any
        // source set before. setBuilding, setContourline, setGround, setHole, setNature,
        // setTransport and setWaters do the same.
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    /**
     * Unlike setBorder(boolean), the parameterless form only sets bit 16 and leaves the orig data
     * source as it was; the other flag setters split the same way.
     */
    public MapElementType setBorder() {
        final int startBit = 16;
        mData |= (1L << startBit);
        return this;
    }


    public MapElementType setBuilding(final boolean value) {
        final int startBit = 17;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setBuilding() {
        final int startBit = 17;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setContourline(final boolean value) {
        final int startBit = 18;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setContourline() {
        final int startBit = 18;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setGround(final boolean value) {
        final int startBit = 19;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setGround() {
        final int startBit = 19;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setHole(final boolean value) {
        final int startBit = 20;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setHole() {
        final int startBit = 20;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setNature(final boolean value) {
        final int startBit = 21;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setNature() {
        final int startBit = 21;
        mData |= (1L << startBit);
        return this;
    }

    /**
     * setPoi does not touch the orig data source, so a POI keeps whatever source was set before.
     */
    public MapElementType setPoi(final boolean value) {
        final int startBit = 22;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setPoi() {
        final int startBit = 22;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setRoad(final boolean value) {
        final int startBit = 23;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        // Roads get ORIG_DATA_SOURCE_TILE_STREETS instead. The flag setter that runs last decides
        // the source: setBuilding(true) followed by setRoad(true) leaves source 2.
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_STREETS);
        return this;
    }

    public MapElementType setRoad() {
        final int startBit = 23;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setTransport(final boolean value) {
        final int startBit = 24;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setTransport() {
        final int startBit = 24;
        mData |= (1L << startBit);
        return this;
    }

    public MapElementType setWaters(final boolean value) {
        final int startBit = 25;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        setOrigDataSource(ORIG_DATA_SOURCE_TILE_DECORATIONS);
        return this;
    }

    public MapElementType setWaters() {
        final int startBit = 25;
        mData |= (1L << startBit);
        return this;
    }

    /**
     * Polygon is bit 15, between polyline and border; like setPoi, it leaves the orig data source
     * unchanged.
     */
    public MapElementType setPolygon(final boolean value) {
        final int startBit = 15;
        mData = (mData & ~(1 << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setPolygon() {
        final int startBit = 15;
        mData |= (1L << startBit);
        return this;
    }

    public boolean isPolygon() {
        final int startBit = 15;
        final int endBit = 15;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isBorder() {
        final int startBit = 16;
        final int endBit = 16;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isBuilding() {
        final int startBit = 17;
        final int endBit = 17;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isContourline() {
        final int startBit = 18;
        final int endBit = 18;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isGround() {
        final int startBit = 19;
        final int endBit = 19;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isHole() {
        final int startBit = 20;
        final int endBit = 20;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isNature() {
        final int startBit = 21;
        final int endBit = 21;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isPoi() {
        final int startBit = 22;
        final int endBit = 22;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isRoad() {
        final int startBit = 23;
        final int endBit = 23;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isTransport() {
        final int startBit = 24;
        final int endBit = 24;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    public boolean isWaters() {
        final int startBit = 25;
        final int endBit = 25;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    /**
     * A 4-bit field at bits 28-31: DG_ENABLED reads back as 1, and setDisplayGroup() makes it 15.
     */
    public int getDisplayGroup() {
        final int startBit = 28;
        final int endBit = 31;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    public MapElementType setDisplayGroup(final int displayGroup) {
        final int startBit = 28;
        final int endBit = 31;
        // Values above 15 would be shifted past bit 31 into the subcategory.
        mData = ((mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) displayGroup << startBit));
        return this;
    }

    public MapElementType setDisplayGroup() {
        final int startBit = 28;
        final int endBit = 31;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    // subcategory

    public int getSubCategory() {
        final int startBit = 32;
        final int endBit = 47;
        // The int mask (1 << 16) - 1 = 0xFFFF covers this 16-bit field, so the result is 0-65535.
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    public MapElementType setSubCategory(int subCategory) {
        final int startBit = 32;
        final int endBit = 47;
        mData = (mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) subCategory << startBit);
        return this;
    }

    public MapElementType setSubCategory() {
        final int startBit = 32;
        final int endBit = 47;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * Bits 48-49 are also the two lowest bits of the number and POI category fields.
     */
    public int getSurface() {
        final int startBit = 48;
        final int endBit = 49;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    public MapElementType setSurface(final int surface) {
        final int startBit = 48;
        final int endBit = 49;
        // A surface above 3 would carry into the display type at bits 50-51.
        mData = (mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) surface << startBit);
        return this;
    }

    public MapElementType setSurface() {
        final int startBit = 48;
        final int endBit = 49;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * Getter
     */
    public int getDisplayType() {
        // Bits 50-51 lie inside the number field; DT_BIKE_PATH_NETWORK (3) sets both of them.
        final int startBit = 50;
        final int endBit = 51;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    /**
     * Setter
     */
    public MapElementType setDisplayType(final int displayType) {
        final int startBit = 50;
        final int endBit = 51;
        mData = (mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) displayType << startBit);
        return this;
    }

    public MapElementType setDisplayType() {
        final int startBit = 50;
        final int endBit = 51;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * Is tunnel
     */
    public boolean isTunnel() {
        final int startBit = 52;
        final int endBit = 52;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    /**
     * setter
     */
    public MapElementType setTunnel(final boolean value) {
        final int startBit = 52;
        // From bit 52 up the mask must be a long. An int shift by 52 would use only the low five
        // bits of the count and move to bit 20 instead.
        mData = (mData & ~(1L << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setTunnel() {
        final int startBit = 52;
        mData |= (1L << startBit);
        return this;
    }

    /**
     * getter
     */
    public boolean isBridge() {
        final int startBit = 53;
        final int endBit = 53;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    /**
     * setter
     */
    public MapElementType setBridge(final boolean value) {
        final int startBit = 53;
        mData = (mData & ~(1L << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setBridge() {
        final int startBit = 53;
        mData |= (1L << startBit);
        return this;
    }

    /**
     * getter
     */
    public boolean isScenic() {
        final int startBit = 54;
        final int endBit = 54;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1)) == 1;
    }

    /**
     * setter
     */
    public MapElementType setScenic(final boolean value) {
        final int startBit = 54;
        mData = (mData & ~(1L << startBit))
                | ((long) (value ? 1 : 0) << startBit);
        return this;
    }

    public MapElementType setScenic() {
        final int startBit = 54;
        mData |= (1L << startBit);
        return this;
    }

    /**
     * getter
     */
    public int getNumber() {
        // Reads bits 48-63 as one 16-bit value: the same bits as surface, display type, tunnel,
        // bridge, scenic and POI category. Example: surface ST_DIRT (2) plus setTunnel(true) at
        // bit 52 (16 within this field) makes getNumber return 18.
        final int startBit = 48;
        final int endBit = 63;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    /**
     * setter
     */
    public MapElementType setNumber(int number) {
        final int startBit = 48;
        final int endBit = 63;
        // Writing a number replaces surface, display type and the tunnel, bridge and scenic flags
        // in one step. The shift by 48 drops any argument bits above 15, so even a negative number
        // stays inside bits 48-63.
        mData = (mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) number << startBit);
        return this;
    }

    /**
     * Sets all of bits 48-63, which also makes surface 3 and display type 3 and sets tunnel,
     * bridge and scenic.
     */
    public MapElementType setNumber() {
        final int startBit = 48;
        final int endBit = 63;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    /**
     * getter
     */
    public int getPoiCategory() {
        // Reads exactly the same bits as getNumber, so the two getters always return the same
        // value.
        final int startBit = 48;
        final int endBit = 63;
        return (int) ((mData >> startBit)
                & ((1 << (endBit - startBit + 1)) - 1));
    }

    /**
     * setter
     */
    public MapElementType setPoiCategory(int poiCategory) {
        final int startBit = 48;
        final int endBit = 63;
        mData = (mData & ~(((1L << (endBit - startBit + 1)) - 1) << startBit)) |
                ((long) poiCategory << startBit);
        return this;
    }

    public MapElementType setPoiCategory() {
        final int startBit = 48;
        final int endBit = 63;
        mData |= (((1L << (endBit - startBit + 1)) - 1) << startBit);
        return this;
    }

    @Override
    public int getSerializedSize() {
        // Fixed at two 32-bit ints, matching what serialize writes and deserialize reads.
        return 8;
    }

}

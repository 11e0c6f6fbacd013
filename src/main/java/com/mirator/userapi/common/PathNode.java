package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 Node in a path/line. A PathNode must be combined
 to a segment by two nodes and a relation position
 @ingroup path
 */
public class PathNode extends AbstractInOutMsgStruct {
    /**
     * Bit map of mData: 53–63 object in tile, 52 routing, 51 extra data, 48–50 repetition, 47
     * roundabout, 46 leaving same road, 43–45 intersection, 35–42 reserved, 34 solution, 33
     * autobahn, 32 direction, 12–31 tile index, 11 generalization, 9–10 zone, 0–8 area id.
     */
    public static final long B_OBJECT_IN_TILE_INDEX = 0xFFE0000000000000L;  //< 11 bits
/*!
  Object refers to the routing information table.
  Use this bit to determine if the object is an +SQAddress content or refers to the routing information table.
  */
    public static final long B_REFERS_ROUTING = 0x0010000000000000L;       //< 1 bit
    public static final long B_REFERS_EXT_DATA = 0x0008000000000000L;      //< 1 bit
    public static final long B_RESERVED = 0x000007F800000000L;             //< 8 bits
    /*!
 The index identifies the next closest normal tile
*/
    public static final long B_TILE_INDEX = 0x00000000FFFFF000L;
    public static final long B_GENERALIZATION = 0x0000000000000800L;       //< 1 bits
    public static final long B_ZONE_INDEX = 0x0000000000000600L;           //< 2 bits
    public static final long B_AREA_ID = 0x00000000000001FFL;              //< 9 bits
    //-----------------------------------------------------------------
    // DIRECTION
    public static final long B_DIRECTION = 0x100000000L; //< 1 bits
    //-----------------------------------------------------------------
    // SOLUTION
    public static final long B_SOLUTION = 0x400000000L; //< 1 bits
    // MANEUVER
    public static final long B_INTERSECTION = 0x0000380000000000L; //< 3 bits
    public static final long B_ROUNDABOUT = 0x0000800000000000L; //< 1 bits
    //-----------------------------------------------------------------
    // Street
    public static final long B_AUTOBAHN = 0x200000000L; //< 1 bits
    public static final long B_REPETITION = 0x0007000000000000L; //< 3 bits
/// Spezielle Funktion fuer Spuren-Anlytik
    public static final long B_LEAVING_SAME_ROAD = 0x0000400000000000L; ///< 1 bits
    //-----------------------------------------------------------------
    public static final long B_COMPARE_SOLUTION = B_OBJECT_IN_TILE_INDEX |
            B_REFERS_ROUTING |
            B_REFERS_EXT_DATA |
            B_SOLUTION |
            B_DIRECTION |
            B_TILE_INDEX |
            B_GENERALIZATION |
            B_AREA_ID;
    /**
     * Selects only the tile identity: routing flag, tile index, generalization and area id. None
     * of the compare masks include the zone index or reserved bits. B_COMPARE_DEFAULT is
     * B_COMPARE_IGNORE_DIRECTION plus the direction bit.
     */
    public static final long B_COMPARE_TILE = B_REFERS_ROUTING |
            B_TILE_INDEX |
            B_GENERALIZATION |
            B_AREA_ID;
    //-----------------------------------------------------------------
    public static final long B_COMPARE_WITH_REPETITION = B_OBJECT_IN_TILE_INDEX |
            B_REFERS_ROUTING |
            B_REFERS_EXT_DATA |
            B_REPETITION |
            B_DIRECTION |
            B_TILE_INDEX |
            B_GENERALIZATION |
            B_AREA_ID;
    //-----------------------------------------------------------------
    public static final long B_COMPARE_IGNORE_DIRECTION = B_OBJECT_IN_TILE_INDEX |
            B_REFERS_ROUTING |
            B_REFERS_EXT_DATA |
            B_TILE_INDEX |
            B_GENERALIZATION |
            B_AREA_ID;
    //-----------------------------------------------------------------
/// default comparison
    public static final long B_COMPARE_DEFAULT = B_COMPARE_IGNORE_DIRECTION |
            B_DIRECTION;
    long mData;


    /**
     Read constructor
     @param buffer buffer to process
     */
    public PathNode(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     Build all info to 0
     */
    public PathNode() {
        this.mData = 0;
    }

    public PathNode(long data) {
        this.mData = data;
    }

    /**
        Serialize instance data into stream
        @param buf stream
     */
    public void serialize(ByteBuffer buf) {
        // The low word goes first, then the high word, each in the buffer's byte order. The int
        // cast keeps only the low 32 bits.
        buf.putInt((int) (mData & 0xFFFFFFFF));
        buf.putInt((int)(mData >> 32));
    }

    /**
     Deserialize from data stream to initialize the structure
     */
    public void deserialize(ByteBuffer buf) {
        // Masking stops sign extension. A low word of 0xFFFFFFFF reads as -1, and without the mask
        // its 32 upper set bits would overwrite the high word in the OR below.
        long lo = (long)buf.getInt() & 0xFFFFFFFFL;
        long hi = (long)buf.getInt() & 0xFFFFFFFFL;
        this.mData = lo | (hi << 32);
    }

    /**
        Bezirk unabhaengige relative AreaID
     */
    public int getAreaID() { return (int) ((mData & B_AREA_ID) >> 0); }
    /**
        Sets the area ID.
        @param areaID to set
     */
    public void setAreaID(int areaID) { this.mData = (this.mData & (~B_AREA_ID)) | ((long)areaID << 0);}

    public int getZoneIndex() { return (int) ((mData & B_ZONE_INDEX) >> 9); }
    public void setZoneIndex(int zoneId) { this.mData = (this.mData & (~B_ZONE_INDEX)) | ((long)zoneId << 9);}

    public int getGeneralization() { return (int) ((mData & B_GENERALIZATION) >> 11); }
    public void setGeneralization(int genId) { this.mData = (this.mData & (~B_GENERALIZATION)) | ((long)genId << 11);}

    public int getTileIndex() { return (int) ((mData & B_TILE_INDEX) >> 12); }
    /**
     * Setters do not mask their argument. A value wider than its field, or a negative one, spills
     * into neighbouring bits, so here idx must fit in 20 bits.
     */
    public void setTileIndex(int idx) { this.mData = (this.mData & (~B_TILE_INDEX)) | ((long)idx << 12);}

    public int getDirection() { return (int) ((mData & B_DIRECTION) >> 32); }
    public void setDirection(int dir) { this.mData = (this.mData & (~B_DIRECTION)) | ((long)dir << 32);}

    /**
     * Reads bit 33, the same bit as B_AUTOBAHN.
     */
    public int getCloseToTraffic() { return (int) ((mData >> 33) & 0x1L); }
    public void setCloseToTraffic(int c2t) { this.mData = (this.mData & (~0x200000000L)) | ((long)c2t << 33);}

    /**
     * Reads bit 34, the same bit as B_SOLUTION.
     */
    public int getCloseBothDirections() { return (int) ((mData >> 34) & 0x1L); }
    public void setCloseBothDirections(int c2b) { this.mData = (this.mData & (~0x400000000L)) | ((long)c2b << 34);}

    /**
     * Reads the four bits 47–50, which cover B_ROUNDABOUT and B_REPETITION.
     */
    public int getCloseRoadUser() { return (int) ((mData >> 47) & 0xFL); }
    public void setCloseRoadUser(int info) { this.mData = (this.mData & (~0x7800000000000L)) | ((long)info << 47);}

    public int getRefersExtData() {return (int) ((mData & B_REFERS_EXT_DATA) >> 51); }
    public void setRefersExtData(int ext) { this.mData = (this.mData & (~B_REFERS_EXT_DATA)) | ((long)ext << 51);}

    public int getRefersRouting() {return (int) ((mData & B_REFERS_ROUTING) >> 52); }
    public void setRefersRouting(int ref) { this.mData = (this.mData & (~B_REFERS_ROUTING)) | ((long)ref << 52);}

    /**
     * Shift before masking. Bit 63 is the sign bit, so masking first and then shifting with >>
     * would give a negative index whenever it is set.
     */
    public int getObjectInTileIndex() { return (int) ((mData >> 53) & 0x7FFL); }
    public void setObjectInTileIndex(int oid) { this.mData = (this.mData & (~B_OBJECT_IN_TILE_INDEX)) | ((long)oid << 53);}



    /**
         Is this a correct path node
         @return true if the node is valid
     */
    public boolean isValid() {
        // Area id 0 marks an unset node, so a node from the no-argument constructor is never
        // valid.
        return this.getAreaID() > 0;
    }

    /**
     * Example output: "R 12:0:345:7:1" means routing flag set, area 12, generalization 0, tile
     * 345, object 7, direction 1. The letter is 'S' when the routing flag is clear.
     */
    public String toString() {
        return String.format(Locale.getDefault(),
                "%c %d:%d:%d:%d:%d",
                getRefersRouting()!=0 ? 'R' : 'S', getAreaID(), getGeneralization(), getTileIndex(), getObjectInTileIndex(), getDirection());
    }

    @Override
    public int getSerializedSize() {
        // Always two 4-byte ints.
        return 8;
    }
}

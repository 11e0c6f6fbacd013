/*
 * Decodes one route maneuver from a binary buffer and turns its packed fields into flags, enum
 * values and English instruction text. The constructor passes the buffer to the superclass, and
 * deserialize reads the fields in a fixed order that getSerializedSize must mirror. Two ints carry
 * most of the meaning: mManeuverType holds turn, U-turn, destination and roundabout bits, and
 * mStreetAttributes holds road kind, surface and angle bits. The is/get accessors decode single
 * bits or bit ranges, getAttributesAsString and getInstruction combine them into text, and update
 * overwrites the distance, duration and fishbone counts after decoding.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GuidanceDistanceUpdate;
import com.mirator.userapi.common.NameList;
import com.mirator.userapi.common.PathNode;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class Maneuver extends RandomAccessListItem {

    /**
     * Factory that builds a Maneuver by reading from the buffer's current position, so the buffer
     * must sit at the start of an item when create is called.
     */
    public static class Creator implements IRandomAccessListItemCreator {

        @Override
        public RandomAccessListItem create(ByteBuffer buffer) {

            return new Maneuver(buffer);
        }
    }

    /**
     * Decoded by position: getFerryType indexes values() with a two-bit field, so these four
     * constants must keep their order and count.
     */
    public enum FerryType {
        FT_CAR,
        FT_PASSENGER,
        FT_RESERVED2,
        FT_RESERVED3
    }

    /**
     * Decoded by position from the same two bits as FerryType; reordering the constants changes
     * what every stored value means.
     */
    public enum Surface {
        SURFACE_ASPHALTIC,
        SURFACE_SOLID,
        SURFACE_DIRT,
        SURFACE_UNKNOWN
    }

    /**
     * Decoded by position from the same two bits as FerryType and Surface, so the four constants
     * must stay in this order.
     */
    public enum TrailType {
        TRAIL_STAIRS,
        TRAIL_FIXED_ROPE,
        TRAIL_RESERVED2,
        TRAIL_RESERVED3
    }
    
    /**
     * Indexed by a three-bit field, so exactly eight constants in this order are needed for every
     * stored value to map to one.
     */
    public enum NonstreetType {
        SHIP_FERRY,
        RAIL_FERRY,
        BYPATH,
        HIKING_TRAIL,
        PED_TRAIL,
        BIKE_AND_PED,
        TRACK_EXTENSION,
        PLAY_STREET
    }

    /**
     * The constant 56 is the fixed-width part: 11 ints (44 bytes) plus 6 shorts (12 bytes). The
     * rest comes from the variable-size position, path nodes, strings and name lists, so adding a
     * primitive read to deserialize means raising 56 to match.
     */
    public int getSerializedSize() {

        return 56 + mBeginLocation.getSerializedSize() 
                  + mStreetSegmentFrom.getSerializedSize()  
                  + mStreetSegmentTo.getSerializedSize()
                  + mRoutingSegmentFrom.getSerializedSize() 
                  + mRoutingSegmentTo.getSerializedSize()
                  + SDKString.getSerializedSize(mStreetNameFrom) 
                  + SDKString.getSerializedSize(mStreetNameTo) 
                  + SDKString.getSerializedSize(mRoadNumberFrom)
                  + SDKString.getSerializedSize(mRoadNumberTo)
                  + SDKString.getSerializedSize(mDirection) 
                  + mAllStreetNamesFrom.getSerializedSize()
                  + mAllStreetNamesTo.getSerializedSize();
    }

    /**
     * Reads in exactly the order the bytes are laid out; moving, adding or dropping any read
     * shifts every later field. Ints and shorts follow the buffer's own byte order setting, and a
     * buffer that runs short throws BufferUnderflowException partway through.
     */
    protected void deserialize(ByteBuffer buffer) {

        mManeuverType = buffer.getInt();
        mStreetAttributes = buffer.getInt();
        mDistanceBefore = buffer.getInt();
        mDistanceWithin = buffer.getInt();
        mExpansion = buffer.getShort();
        mCountryIso2 = buffer.getShort();
        mSpeedRangeMax = buffer.getShort();
        mSpeedRangeMin = buffer.getShort();
        mDurationBefore = buffer.getShort();
        mDurationWithin = buffer.getShort();
        mCategory = buffer.getInt();
        mNextCrossing = buffer.getInt();
        mNextCrossingUTurn = buffer.getInt();
        mNextStreet = buffer.getInt();
        // GeoPos, PathNode and NameList consume their own bytes from the same buffer, advancing
        // its position for the reads that follow.
        mBeginLocation = new GeoPos(buffer);
        mFishbonesLeft = buffer.getInt();
        mFishbonesRight = buffer.getInt();
        mStreetSegmentFrom = new PathNode(buffer);
        mStreetSegmentTo = new PathNode(buffer);
        mRoutingSegmentFrom = new PathNode(buffer);
        mRoutingSegmentTo = new PathNode(buffer);
        mCost = buffer.getInt();
        // Strings use SDKString's own length encoding, which is why their size is counted through
        // SDKString.getSerializedSize rather than a fixed width.
        mStreetNameFrom = SDKString.deserializeString(buffer);
        mStreetNameTo = SDKString.deserializeString(buffer);
        mRoadNumberFrom = SDKString.deserializeString(buffer);
        mRoadNumberTo = SDKString.deserializeString(buffer);
        mDirection = SDKString.deserializeString(buffer);
        mAllStreetNamesFrom = new NameList(buffer);
        mAllStreetNamesTo = new NameList(buffer);
    }

    /**
     * Joins name and road number as "name (number)", e.g. "Main St" and "B1" give "Main St (B1)".
     * With only one of them present it returns that one, and with neither (null or empty) it
     * returns an empty string.
     */
    public String getNameAndNumberFrom() {
        if (mStreetNameFrom != null && !mStreetNameFrom.isEmpty()) {
            if (mRoadNumberFrom != null && !mRoadNumberFrom.isEmpty()) {
                return String.format("%s (%s)", mStreetNameFrom,
                        mRoadNumberFrom);
            } else {
                return mStreetNameFrom;
            }
        }
        if (mRoadNumberFrom != null && !mRoadNumberFrom.isEmpty()) {
            return mRoadNumberFrom;
        }
        return new String("");
    }

    /**
     * Same rules as getNameAndNumberFrom, applied to the name and number of the street being
     * entered.
     */
    public String getNameAndNumberTo() {
        if (mStreetNameTo != null && !mStreetNameTo.isEmpty()) {
            if (mRoadNumberTo != null && !mRoadNumberTo.isEmpty()) {
                return String.format("%s (%s)", mStreetNameTo,
                        mRoadNumberTo);
            } else {
                return mStreetNameTo;
            }
        }
        if (mRoadNumberTo != null && !mRoadNumberTo.isEmpty()) {
            return mRoadNumberTo;
        }
        return new String("");
    }

    /**
     * Bits 0 (left) and 1 (right) give the side; straight ahead means both are clear. Both may be
     * set together, which getInstruction reads as "both sides" for destinations.
     */
    public boolean isStraightAhead() {

        return ((mManeuverType & 3) == 0);
    }

    public boolean isLeft() {

        return ((mManeuverType & 1) != 0);
    }

    public boolean isRight() {

        return ((mManeuverType & 2) != 0);
    }

    /**
     * Bits 2 to 5 give the turn strength (keep, half, turn, sharp); getInstruction checks them in
     * that order and uses the first one set.
     */
    public boolean isKeep() {

        return ((mManeuverType & 4) != 0);
    }

    public boolean isTurnHalf() {

        return ((mManeuverType & 8) != 0);
    }

    public boolean isTurn() {

        return ((mManeuverType & 16) != 0);
    }

    public boolean isTurnSharp() {

        return ((mManeuverType & 32) != 0);
    }

    public boolean isFollowRoad() {

        return ((mManeuverType & 64) != 0);
    }

    public boolean isMakeUTurnIfPossible() {

        return ((mManeuverType & 128) != 0);
    }

    /**
     * Dead end and wrong-way entry share the U-turn and wrong-way bits and differ only by the
     * one-way street attribute, so whenever both bits are set exactly one of these two is true.
     */
    public boolean isHeadingIntoDeadEnd() {

        return (isMakeUTurnIfPossible() && isWrongWay() && !isOneWayRoad());
    }

    public boolean isHeadingIntoWrongWay() {

        return (isMakeUTurnIfPossible() && isWrongWay() && isOneWayRoad());
    }

    public boolean isRegularUTurn() {

        return ((mManeuverType & 256) != 0);
    }

    public boolean isForcedUTurn() {

        return ((mManeuverType & 512) != 0);
    }

    public boolean isWrongWay() {

        return ((mManeuverType & 1024) != 0);
    }

    public boolean isBorderCrossing() {

        return ((mManeuverType & 2048) != 0);
    }

    public boolean isLeftHandTraffic() {

        return ((mManeuverType & 4096) != 0);
    }

    /**
     * Bits 13 and up are written as shifts; 1 << 13 is 8192.
     */
    public boolean isAtDestination() {

        return ((mManeuverType & (1 << 13)) != 0);
    }

    /**
     * Unpacks two characters from the short, high byte first and low byte second, e.g. 0x4142
     * gives "AB".
     */
    public String getCountryISO() {

        return String.format("%c%c", (char) (mCountryIso2 >> 8), (char) (mCountryIso2 & 0xff));
    }

    public boolean isEnterTunnel() {

        return ((mManeuverType & (1 << 14)) != 0);
    }

    public boolean isJustBehindTunnel() {

        return ((mManeuverType & (1 << 15)) != 0);
    }

    public boolean isChangeAutobahn() {

        return ((mManeuverType & (1 << 16)) != 0);
    }

    /**
     * Bits 17 to 21 hold the exit number, 0 to 31, and isRoundabout and getInstruction treat 0 as
     * no exit. E.g. a type of 3 << 17 (0x60000) yields 3.
     */
    public int getRoundaboutExit() {

        return ((mManeuverType >> 17) & 0x1f);
    }

    public boolean isKindOfDestination() {

        return ((mManeuverType & (1 << 22)) != 0);
    }

    public boolean isUnreachableDestination() {

        return ((mManeuverType & (1 << 23)) != 0);
    }

    /**
     * Bits 0 to 11 of mStreetAttributes are independent flags, each tested on its own.
     */
    public boolean isAutobahn() {

        return ((mStreetAttributes & 1) != 0);
    }

    public boolean isRamp() {

        return ((mStreetAttributes & 2) != 0);
    }

    public boolean isFront() {

        return ((mStreetAttributes & 4) != 0);
    }

    public boolean isPoiAccessOnly() {

        return ((mStreetAttributes & 8) != 0);
    }

    public boolean isUndefinedTraffic() {

        return ((mStreetAttributes & 0x10) != 0);
    }

    public boolean isResidentialArea() {

        return ((mStreetAttributes & 0x20) != 0);
    }

    public boolean isOneWayRoad() {

        return ((mStreetAttributes & 0x40) != 0);
    }

    public boolean isTunnel() {

        return ((mStreetAttributes & 0x80) != 0);
    }

    public boolean isBridge() {

        return ((mStreetAttributes & 0x100) != 0);
    }

    public boolean isScenicRoute() {

        return ((mStreetAttributes & 0x200) != 0);
    }

    public boolean isToll() {

        return ((mStreetAttributes & 0x400) != 0);
    }

    public boolean isVignette() {

        return ((mStreetAttributes & 0x800) != 0);
    }

    /**
     * Bit 12 marks a non-street road kind; getAttributesAsString reads the non-street type and
     * bits 16-17 only when it is set.
     */
    public boolean isRoadKindNonstreet() {

        return ((mStreetAttributes & 0x1000) != 0);
    }

    public NonstreetType getNonstreetType() {

        // Bits 13 to 15 give an index 0 to 7 into an eight-constant enum, so the lookup stays in
        // range; e.g. 0x6000 gives index 3, HIKING_TRAIL.
        return NonstreetType.values()[(mStreetAttributes & 0xe000) >> 13];
    }

    /**
     * Bits 16 and 17 give an index 0 to 3, e.g. 0x20000 gives index 2. getFerryType, getSurface
     * and getTrailType all read these same two bits, so which reading applies depends on the
     * non-street type.
     */
    public FerryType getFerryType() {

        return FerryType.values()[(mStreetAttributes & 0x30000) >> 16];
    }

    public Surface getSurface() {

        return Surface.values()[(mStreetAttributes & 0x30000) >> 16];
    }
    
    public TrailType getTrailType() {

        return TrailType.values()[(mStreetAttributes & 0x30000) >> 16];
    }

    public boolean isRoundabout() {

        // True either from bit 18 of the attributes or from a nonzero exit number in the maneuver
        // type.
        return ((mStreetAttributes & 0x40000) != 0 || getRoundaboutExit() > 0);
    }

    public int getAngle() {

        // Takes the top ten bits with an arithmetic shift, so the sign carries: 90 << 22 yields
        // 90, and any value with bit 31 set yields a negative angle down to -512.
        return ((mStreetAttributes >> 22));
    }

    public String getAttributesAsString() {

        // Each set attribute adds its name and a space, so a non-empty result ends with a trailing
        // space.
        StringBuilder sb = new StringBuilder();
        if (isAutobahn()) {
            sb.append("Autobahn ");
        }
        if (isRamp()) {
            sb.append("Ramp ");
        }
        if (isFront()) {
            sb.append("Front ");
        }
        if (isPoiAccessOnly()) {
            sb.append("PoiAccessOnly ");
        }
        if (isUndefinedTraffic()) {
            sb.append("UT ");
        }
        if (isResidentialArea()) {
            sb.append("Residential ");
        }
        if (isOneWayRoad()) {
            sb.append("OneWay ");
        }
        if (isTunnel()) {
            sb.append("Tunnel ");
        }
        if (isBridge()) {
            sb.append("Bridge ");
        }
        if (isScenicRoute()) {
            sb.append("Scenic ");
        }
        if (isToll()) {
            sb.append("Toll ");
        }
        if (isVignette()) {
            sb.append("Vignette ");
        }
        if (isRoadKindNonstreet()) {
            sb.append(getNonstreetType());
            sb.append(' ');
            // Bits 16-17 are read as ferry type for ferries, trail type for pedestrian trails and
            // surface for every other non-street type. E.g. attributes 0x1000 | 0x2000 | 0x10000
            // add "RAIL_FERRY FT_PASSENGER ".
            switch (getNonstreetType()) {
            case SHIP_FERRY:
            case RAIL_FERRY:
                sb.append(getFerryType());
                break;
            case PED_TRAIL:
                sb.append(getTrailType());
                break;
           default:
                sb.append(getSurface());
            }
            sb.append(' ');
        }
        if (isRoundabout()) {
            sb.append("Roundabout ");
        }
        return sb.toString();
    }

    /**
     * Returns the first matching case in priority order: forced U-turn, destination (unreachable
     * first, then by side), roundabout exit, dead end, wrong-way one-way road, and only then a
     * composed turn phrase.
     */
    public String getInstruction() {

        if (isForcedUTurn()) {
            return "turn back, you're heading in the wrong direction";
        }
        if (isAtDestination()) {
            if (isUnreachableDestination()) {
                if (isLeft() && isRight()) {
                    return "your destination is offroad to both sides";
                }
                if (isLeft()) {
                    return "your destination is offroad to the left";
                }
                if (isRight()) {
                    return "your destination is offroad to the right";
                }
                return "your destination is offroad, side unknown";
            }
            if (isLeft() && isRight()) {
                return "your destination is just ahead to both sides";
            }
            if (isLeft()) {
                return "your destination is just ahead to the left";
            }
            if (isRight()) {
                return "your destination is just ahead to the right";
            }
            return "your destination is just ahead, side unknown";
        }

        if (getRoundaboutExit() > 0) {
            return String.format("take exit %d in the roundabout",
                    getRoundaboutExit());
        }

        if (isHeadingIntoDeadEnd()) {
            return "this is a dead end, so make a U turn";
        }

        if (isHeadingIntoWrongWay()) {
            return "this is a one-way road, so make a U turn";
        }

        // Reached only when the U-turn-if-possible bit or the wrong-way bit is clear, since with
        // both set one of the two checks above has already returned.
        StringBuilder sb = new StringBuilder();

        if (isBorderCrossing()) {
            sb.append("crossing border, ");
        }

        if (isMakeUTurnIfPossible()) {
            sb.append("make a U turn if possible, otherwise ");
        }

        // A next-crossing value of 0 overrides every turn bit; otherwise a regular U-turn wins
        // over the turn kinds. E.g. border bit 2048, turn bit 16, left bit 1 and a nonzero next
        // crossing give "crossing border, turn left".
        if (mNextCrossing == 0) {
            sb.append("go straight ahead");
        } else if (isRegularUTurn()) {
            sb.append("make a U turn");
        } else {
            String turnInstruction = null;
            if (isKeep()) {
                turnInstruction = new String("keep %s");
            } else if (isTurnHalf()) {
                turnInstruction = new String("turn half %s");
            } else if (isTurn()) {
                turnInstruction = new String("turn %s");
            } else if (isTurnSharp()) {
                turnInstruction = new String("turn sharp %s");
            }

            if (turnInstruction != null) {
                // Left wins when both side bits are set; with neither, "?" fills the side slot.
                if (isLeft()) {
                    sb.append(String.format(turnInstruction, "left"));
                } else if (isRight()) {
                    sb.append(String.format(turnInstruction, "right"));
                } else {
                    sb.append(String.format(turnInstruction, "?"));
                }

                if (isFollowRoad()) {
                    sb.append(" and follow the road");
                }
            } else {
                // No turn-strength bit is set, so the text falls back to straight ahead, with or
                // without following the road.
                if (isFollowRoad()) {
                    sb.append("follow the road straight ahead");
                } else {
                    sb.append("go straight ahead");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // E.g. distance 250 and name "Main St (B1)" print as "250 Main St (B1)".
        return String.format("%d %s", mDistanceBefore, getNameAndNumberFrom());
    }

    public int getDistanceWithin() {
        return mDistanceWithin;
    }

    public short getExpansion() {
        return mExpansion;
    }

    public short getSpeedRangeMax() {
        return mSpeedRangeMax;
    }

    public short getSpeedRangeMin() {
        return mSpeedRangeMin;
    }

    public short getDurationBefore() {
        return mDurationBefore;
    }

    public short getDurationWithin() {
        return mDurationWithin;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getNextCrossing() {
        return mNextCrossing;
    }

    public int getNextCrossingUTurn() {
        return mNextCrossingUTurn;
    }

    public int getNextStreet() {
        return mNextStreet;
    }

    public int getFishbonesLeft() {
        return mFishbonesLeft;
    }

    public int getFishbonesRight() {
        return mFishbonesRight;
    }

    public GeoPos getBeginLocation() {
        return mBeginLocation;
    }

    public int getDistanceBefore() {
        return mDistanceBefore;
    }

    public String getDirection() {
        return mDirection;
    }

    public int getManeuverType() {
        return mManeuverType;
    }

    public PathNode getStreetSegmentFrom() {
        return mStreetSegmentFrom;
    }

    public PathNode getStreetSegmentTo() {
        return mStreetSegmentTo;
    }

    public PathNode getRoutingSegmentFrom() {
        return mRoutingSegmentFrom;
    }

    public PathNode getRoutingSegmentTo() {
        return mRoutingSegmentTo;
    }

    public int getCost() {
        return mCost;
    }

    public String getStreetNameFrom() {
        return mStreetNameFrom;
    }

    public String getStreetNameTo() {
        return mStreetNameTo;
    }

    public String getRoadNumberFrom() {
        return mRoadNumberFrom;
    }

    public String getRoadNumberTo() {
        return mRoadNumberTo;
    }

    /**
     * Refreshes only the distance, duration and fishbone counts from a guidance update; names,
     * flags and positions keep their decoded values. All six fields are fixed-width, so
     * getSerializedSize stays the same.
     */
    public void update(GuidanceDistanceUpdate dist) {

        mDistanceBefore = dist.getDistanceBefore();
        mDistanceWithin = dist.getDistanceWithin();
        mDurationBefore = dist.getDurationBefore();
        mDurationWithin = dist.getDurationWithin();
        mFishbonesLeft = dist.getFishbonesLeft();
        mFishbonesRight = dist.getFishbonesRight();
    }
    
    /**
     * The fields below are set only by deserialize and update.
     */
    public Maneuver(ByteBuffer buffer) {

        super(buffer);
    }
    
    /**
     * Packed turn flags (bits 0 to 16, 22 and 23) plus the roundabout exit number in bits 17 to
     * 21.
     */
    private int mManeuverType;
    /**
     * Packed road flags (bits 0 to 12 and 18), non-street type (13 to 15), a two-bit subtype (16
     * to 17) and a signed angle (22 to 31).
     */
    private int mStreetAttributes;
    private int mDistanceBefore;
    private int mDistanceWithin;
    private short mExpansion;
    /**
     * Two 8-bit characters packed high byte first, decoded by getCountryISO.
     */
    private short mCountryIso2;
    private short mSpeedRangeMax;
    private short mSpeedRangeMin;
    private short mDurationBefore;
    private short mDurationWithin;
    private int mCategory;
    private int mNextCrossing;
    private int mNextCrossingUTurn;
    private int mNextStreet;
    private GeoPos mBeginLocation;
    private int mFishbonesLeft;
    private int mFishbonesRight;
    private PathNode mStreetSegmentFrom;
    private PathNode mStreetSegmentTo;
    private PathNode mRoutingSegmentFrom;
    private PathNode mRoutingSegmentTo;
    private int mCost;
    private String mStreetNameFrom;
    private String mStreetNameTo;
    private String mRoadNumberFrom;
    private String mRoadNumberTo;
    private String mDirection;
    private NameList mAllStreetNamesFrom;
    private NameList mAllStreetNamesTo;

};

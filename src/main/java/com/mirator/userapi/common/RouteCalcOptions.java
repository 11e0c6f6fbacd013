/*
 * Holds the full set of route calculation options and converts them to and from a flat ByteBuffer
 * layout of 32-bit ints plus one string. serialize and deserialize walk the fields in the same
 * fixed order, and getSerializedSize must match that order byte for byte, so adding, removing or
 * reordering a field means changing all three together. Enums travel as ordinals, except the road
 * user, which uses the bit codes of mapRoadUserToInt and mapIntToRoadUser. compareTo serves as an
 * equality test over most fields, and writeLogOutput sends a readable dump to the debug log.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Objects;

import timber.log.Timber;

/**
 * Comparable is implemented only for the equality-style check in compareTo; the class gives no
 * ordering that could be used for sorting.
 */
public class RouteCalcOptions extends AbstractInOutMsgStruct implements Comparable<RouteCalcOptions>
{

    /**
     * Sent as its ordinal, so the constant order is part of the wire format: DEFAULT is 0 and
     * FORWARD_ALTERNATIVE is 6, and inserting a constant shifts every later value.
     */
    public enum SpecialRouteKind
    {
        DEFAULT,
        A_TO_A_REQUIRED_LENGTH,
        A_TO_A_REQUIRED_DURATION,
        EXTDATA_SUPPLIER,
        LOAD_ROUTE_RESTORE_DATA,
        ONE_SEGMENT,
        FORWARD_ALTERNATIVE
    }

    /**
     * Also sent as its ordinal, NORMAL 0 through FOG 3, so the constants must keep their order.
     */
    public enum Weather
    {
        NORMAL,
        RAIN,
        SNOW,
        FOG,
    }

    /**
     * Unlike the other enums this one is not sent by ordinal but through mapRoadUserToInt, so
     * reordering its constants does not change the encoded values.
     */
    public enum RoadUser
    {
        UNDEFINED,
        CAR,
        MOTORBIKE,
        PEDESTRIAN,
        BICYCLE,
        ANY,
    }

    /**
     * Encodes a road user as a bit value: CAR 1, MOTORBIKE 2, BICYCLE 4, PEDESTRIAN 8, and ANY 15,
     * which is 1|2|4|8. Null is encoded as 0, the same as UNDEFINED, so after a round trip through
     * mapIntToRoadUser a null road user comes back as UNDEFINED.
     */
    public static int mapRoadUserToInt(RoadUser roadUser)
    {
        if (roadUser == null)
        {
            return 0;
        }
        switch(roadUser)
        {
            case CAR:
                return 1;
            case MOTORBIKE:
                return 2;
            case PEDESTRIAN:
                return 8;
            case BICYCLE:
                return 4;
            case UNDEFINED:
                return 0;
            case ANY:
                return 15; // OR all the others
            // Reached only if a constant is added to RoadUser without a matching case here.
            default:
                throw new InvalidParameterException("Invalid road user.");
        }
    }

    /**
     * Inverse of mapRoadUserToInt that accepts only the six exact codes. A bit combination such as
     * 3 (CAR|MOTORBIKE) throws InvalidParameterException, so deserialize fails on such a value.
     */
    public static RoadUser mapIntToRoadUser(int roadUserInt)
    {
        switch(roadUserInt)
        {
            case 1:
                return RoadUser.CAR;
            case 2:
                return RoadUser.MOTORBIKE;
            case 8:
                return RoadUser.PEDESTRIAN;
            case 4:
                return RoadUser.BICYCLE;
            case 0:
                return RoadUser.UNDEFINED;
            case 15: // OR all the others
                return RoadUser.ANY;
            default:
                throw new InvalidParameterException("Invalid road user int value.");
        }
    }

    /**
     * Read and written as its ordinal; it must be non-null before serialize, which calls ordinal()
     * on it.
     */
    private SpecialRouteKind mSpecialRouteKind;
    /**
     * Both requirement values are serialized and logged but, like the special route kind, are not
     * checked by compareTo.
     */
    private int mSpecialRouteRequirement1;
    private int mSpecialRouteRequirement2;
    /**
     * Booleans go on the wire as a full int, 1 for true and 0 for false; deserialize takes any
     * nonzero value as true.
     */
    private boolean mExtendSPTAfterCalculation;
    private int mUnreachableDestinationDistance;
    private RoadUser mRoadUser;
    private Weather mWeather;
    private boolean mCalcForward;
    /**
     * Has a getter but no setter, so it is set only through the full constructor or deserialize.
     */
    private int mOriginalSessionHandle;

    /*FactorCosts*/
    private int mCostFactorLength;
    private int mCostFactorTime;

    /*Malus*/
    private int[][] mMalusNS;
    private int mMalusAutobahn;
    private int mMalusTunnel;
    private int mMalusToll;
    private int mMalusVignette;
    private int mMalusNonScenic;
    private int mMalusNonBicycleLaneRoad;
    private int mMalusBicycleLaneRoad;
    private int mMalusEnvironmentalArea;
    private int mMalusNonBikePathNetwork;
    private int mMalusOneWayWrongDirection;
    private int mMalusChangeRoad;
    private int mMalusEvenRoad;
    private int mMalusHillyRoad;
    private int mMalusExtremeSlopeDown;

    /* RoadSpeed */
    private int mSpeedRoad;
    /**
     * Every user of this field and of mMalusNS indexes it as [0..7][0..3], so both must hold at
     * least 8 rows of at least 4 values; deserialize replaces both with a new int[8][4].
     */
    private int[][] mSpeedNonstreet;

    /* Corridor search */
    private int[] mCorridorRadius;

    // Path name for RouteRestoreData
    private String mRouteRestoreDataFileName;

    // list of route handles to be preferred 
    public int[] mPreferRouteHandlesBothDirs;
    /**
     * Both preferred handle lists are public as well as having accessors. Each is sent as a count
     * followed by the values; null and empty are written the same way, as a count of 0, and
     * deserialize always builds an array, so a null list comes back empty.
     */
    public int[] mPreferRouteHandlesOneDir;

    /**
     * Leaves every field at its Java default, so enums, matrices, the corridor array and the
     * string are null; the special route kind, weather, both matrices and the corridor array must
     * be set before serialize, and the road user as well before writeLogOutput.
     */
    public RouteCalcOptions()
    {

    }

    /**
     * Passes the buffer on to the AbstractInOutMsgStruct constructor and sets no field here
     * itself.
     */
    public RouteCalcOptions(ByteBuffer buffer)
    {
        super(buffer);
    }

    /**
     * Stores every argument as given, including array references, so later changes a caller makes
     * to malusNS, speedNonstreet, corridorRadius or the handle arrays show up in this object and
     * in what it serializes.
     */
    public RouteCalcOptions(
        SpecialRouteKind specialRouteKind,
        int specialRouteRequirement1,
        int specialRouteRequirement2,
        boolean extendSPTAfterCalculation,
        int unreachableDestinationDistance,
        RoadUser roadUser,
        Weather weather,
        boolean calcForward,
        int originalSessionHandle,

    	/*FactorCosts*/
        int costFactorLength,
        int costFactorTime,

    	/*Malus*/
        int[][] malusNS,
        int malusAutobahn,
        int malusTunnel,
        int malusToll,
        int malusVignette,
        int malusNonScenic,
        int malusNonBicycleLaneRoad,
        int malusBicycleLaneRoad, 
        int malusEnvironmentalArea,
        int malusNonBikePathNetwork,
        int malusOneWayWrongDirection,
        int malusChangeRoad,
        int malusEvenRoad,
        int malusHillyRoad,
        int malusExtremeSlopeDown,

        /*Roadspeed*/
        int speedRoad,
        int[][] speedNonstreet,
        int[] corridorRadius,

        String routeRestoreDataFileName,

        int[] preferRouteHandlesBothDirs,
        int[] preferRouteHandlesOneDir)
    {
        mSpecialRouteKind = specialRouteKind;
        mSpecialRouteRequirement1 = specialRouteRequirement1;
        mSpecialRouteRequirement2 = specialRouteRequirement2;
        mExtendSPTAfterCalculation = extendSPTAfterCalculation;
        mUnreachableDestinationDistance = unreachableDestinationDistance;
        mRoadUser = roadUser;
        mWeather = weather;
        mCalcForward = calcForward;
        mOriginalSessionHandle = originalSessionHandle;
        mCostFactorLength = costFactorLength;
        mCostFactorTime = costFactorTime;
        mMalusNS = malusNS;
        mMalusAutobahn = malusAutobahn;
        mMalusTunnel = malusTunnel;
        mMalusToll = malusToll;
        mMalusVignette = malusVignette;
        mMalusNonScenic = malusNonScenic;
        mMalusNonBicycleLaneRoad = malusNonBicycleLaneRoad;
        mMalusBicycleLaneRoad = malusBicycleLaneRoad;
        mMalusEnvironmentalArea = malusEnvironmentalArea;
        mMalusNonBikePathNetwork = malusNonBikePathNetwork;
        mMalusOneWayWrongDirection = malusOneWayWrongDirection;
        mMalusChangeRoad = malusChangeRoad;
        mMalusEvenRoad = malusEvenRoad;
        mMalusHillyRoad = malusHillyRoad;
        mMalusExtremeSlopeDown = malusExtremeSlopeDown;
        mSpeedRoad = speedRoad;
        mSpeedNonstreet = speedNonstreet;
        mCorridorRadius = corridorRadius;
        mRouteRestoreDataFileName = routeRestoreDataFileName;

        mPreferRouteHandlesBothDirs = preferRouteHandlesBothDirs;
        mPreferRouteHandlesOneDir = preferRouteHandlesOneDir;
    }

    /**
     * Writes the fields as consecutive ints in a fixed order, with one string after the corridor
     * radii and two count-prefixed handle lists at the end. The buffer needs at least
     * getSerializedSize() bytes remaining, or ByteBuffer throws BufferOverflowException partway
     * through and leaves a partial write.
     */
    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mSpecialRouteKind.ordinal());
        buffer.putInt(mSpecialRouteRequirement1);
        buffer.putInt(mSpecialRouteRequirement2);
        buffer.putInt(mExtendSPTAfterCalculation ? 1 : 0);
        buffer.putInt(mUnreachableDestinationDistance);
        // The road user goes out as its bit code, not its ordinal: PEDESTRIAN is ordinal 3 but is
        // written as 8.
        buffer.putInt(mapRoadUserToInt(mRoadUser));
        buffer.putInt(mWeather.ordinal());
        buffer.putInt(mCalcForward ? 1 : 0);
        buffer.putInt(mOriginalSessionHandle);
        buffer.putInt(mCostFactorLength);
        buffer.putInt(mCostFactorTime);
        // Only the first 4 values of the first 8 rows are written, row by row, giving 32 ints; a
        // smaller matrix throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                buffer.putInt(mMalusNS[i][j]);
            }
        }
        buffer.putInt(mMalusAutobahn);
        buffer.putInt(mMalusTunnel);
        buffer.putInt(mMalusToll);
        buffer.putInt(mMalusVignette);
        buffer.putInt(mMalusNonScenic);
        buffer.putInt(mMalusNonBicycleLaneRoad);
        buffer.putInt(mMalusBicycleLaneRoad);
        buffer.putInt(mMalusEnvironmentalArea);
        buffer.putInt(mMalusNonBikePathNetwork);
        buffer.putInt(mMalusOneWayWrongDirection);
        buffer.putInt(mMalusChangeRoad);
        buffer.putInt(mMalusEvenRoad);
        buffer.putInt(mMalusHillyRoad);
        buffer.putInt(mMalusExtremeSlopeDown);
        buffer.putInt(mSpeedRoad);

        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                buffer.putInt(mSpeedNonstreet[i][j]);
            }
        }
        // Writes every element whatever the array length, while deserialize reads exactly 8 and
        // getSerializedSize counts 8, so the array must hold 8 entries to keep the layout aligned.
        for (int coorRadius : mCorridorRadius) {
            buffer.putInt(coorRadius);
        }
        // The string's encoding is left to SDKString, and getSerializedSize asks SDKString for its
        // byte size in the same way.
        SDKString.serializeString(mRouteRestoreDataFileName, buffer);
        // A null list and an empty list both produce a single 0 count.
        if (mPreferRouteHandlesBothDirs == null) 
        {
            buffer.putInt(0);
        }
        else
        {
            buffer.putInt(mPreferRouteHandlesBothDirs.length);
            for(int i=0; i < mPreferRouteHandlesBothDirs.length; ++i)
            {
                buffer.putInt(mPreferRouteHandlesBothDirs[i]);
            }
        }
        if (mPreferRouteHandlesOneDir == null) 
        {
            buffer.putInt(0);
        }
        else
        {
            buffer.putInt(mPreferRouteHandlesOneDir.length);
            for(int i=0; i < mPreferRouteHandlesOneDir.length; ++i)
            {
                buffer.putInt(mPreferRouteHandlesOneDir[i]);
            }
        }
    }

    /**
     * Adds the fixed part to the variable tails: 11 header ints are 44 bytes, each 8 by 4 matrix
     * is 128, the 14 malus ints plus the road speed are 60, and the 8 corridor radii are 32,
     * giving 392 fixed bytes plus the string. Each handle list then adds 4 for its count plus 4
     * per entry, so a list of 3 handles adds 16 and a null list adds 4.
     */
    @Override
    public int getSerializedSize() {
        return 4 * 11 + 8 * 4 * 4 + 4 * 15 + 8 * 4 * 4 + 4 * 8 + SDKString.getSerializedSize(mRouteRestoreDataFileName)
             + (mPreferRouteHandlesBothDirs == null ? 0 : mPreferRouteHandlesBothDirs.length * 4) + 4
             + (mPreferRouteHandlesOneDir  == null ? 0 : mPreferRouteHandlesOneDir.length  * 4) + 4;
    }

    /**
     * Reads the fields back in exactly the order serialize writes them, allocating new arrays
     * instead of filling existing ones, so arrays set earlier are no longer referenced. A read
     * past the buffer limit throws BufferUnderflowException and leaves this object partly
     * overwritten.
     */
    @Override
    public void deserialize(ByteBuffer buffer) 
    {
        // Indexes values() with the raw int, so a code outside 0..6 throws
        // ArrayIndexOutOfBoundsException; the same holds for a weather code outside 0..3.
        mSpecialRouteKind = SpecialRouteKind.values()[buffer.getInt()];
        mSpecialRouteRequirement1 = buffer.getInt();
        mSpecialRouteRequirement2 = buffer.getInt();
        mExtendSPTAfterCalculation = buffer.getInt() != 0;
        mUnreachableDestinationDistance = buffer.getInt();
        // Decoded through the bit code table; any code other than 0, 1, 2, 4, 8 or 15 throws
        // InvalidParameterException.
        mRoadUser = mapIntToRoadUser(buffer.getInt());
        mWeather = Weather.values()[buffer.getInt()];
        mCalcForward = buffer.getInt() != 0;
        mOriginalSessionHandle = buffer.getInt();
        mCostFactorLength = buffer.getInt();
        mCostFactorTime = buffer.getInt();

        // Replacing the matrix rather than refilling it also works when the field is still null
        // after the no-argument constructor.
        mMalusNS = new int[8][4];
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                mMalusNS[i][j] = buffer.getInt();
            }
        }
        mMalusAutobahn = buffer.getInt();
        mMalusTunnel = buffer.getInt();
        mMalusToll = buffer.getInt();
        mMalusVignette = buffer.getInt();
        mMalusNonScenic = buffer.getInt();
        mMalusNonBicycleLaneRoad = buffer.getInt();
        mMalusBicycleLaneRoad = buffer.getInt();
        mMalusEnvironmentalArea = buffer.getInt();
        mMalusNonBikePathNetwork = buffer.getInt();
        mMalusOneWayWrongDirection = buffer.getInt();
        mMalusChangeRoad = buffer.getInt();
        mMalusEvenRoad = buffer.getInt();
        mMalusHillyRoad = buffer.getInt();
        mMalusExtremeSlopeDown = buffer.getInt();
        mSpeedRoad = buffer.getInt();

        mSpeedNonstreet = new int[8][4];
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                mSpeedNonstreet[i][j] = buffer.getInt();
            }
        }

        // Always exactly 8 radii, matching the fixed count in getSerializedSize.
        mCorridorRadius = new int[8];
        for (int i = 0; i < 8; i++)
        {
            mCorridorRadius[i] = buffer.getInt();
        }
        mRouteRestoreDataFileName = SDKString.deserializeString(buffer);

        // The count is used directly as an array size: a negative count throws
        // NegativeArraySizeException, and a count of 0 yields an empty array rather than null.
        int preferRouteHandlesBothDirsSize = buffer.getInt();
        mPreferRouteHandlesBothDirs = new int[preferRouteHandlesBothDirsSize];
        for (int i = 0; i < preferRouteHandlesBothDirsSize; ++i)
        {
            mPreferRouteHandlesBothDirs[i] = buffer.getInt();
        }

        int preferRouteHandlesOneDirSize = buffer.getInt();
        mPreferRouteHandlesOneDir = new int[preferRouteHandlesOneDirSize];
        for (int i = 0; i < preferRouteHandlesOneDirSize; ++i)
        {
            mPreferRouteHandlesOneDir[i] = buffer.getInt();
        }
    }

    public SpecialRouteKind getSpecialRouteKind()
    {
        return mSpecialRouteKind;
    }

    public void setSpecialRouteKind(SpecialRouteKind specialRouteKind)
    {
        mSpecialRouteKind = specialRouteKind;
    }

    public int getSpecialRouteRequirement1()
    {
        return mSpecialRouteRequirement1;
    }

    public void setSpecialRouteRequirement1(int specialRouteRequirement1)
    {
        mSpecialRouteRequirement1 = specialRouteRequirement1;
    }

    public int getSpecialRouteRequirement2()
    {
        return mSpecialRouteRequirement2;
    }

    public void setSpecialRouteRequirement2(int specialRouteRequirement2)
    {
        mSpecialRouteRequirement2 = specialRouteRequirement2;
    }

    public boolean isExtendSPTAfterCalculation()
    {
        return mExtendSPTAfterCalculation;
    }

    public void setExtendSPTAfterCalculation(boolean extendSPTAfterCalculation)
    {
        mExtendSPTAfterCalculation = extendSPTAfterCalculation;
    }

    public int getUnreachableDestinationDistance()
    {
        return mUnreachableDestinationDistance;
    }

    public void setUnreachableDestinationDistance(int mUnreachableDestinationDistance)
    {
        this.mUnreachableDestinationDistance = mUnreachableDestinationDistance;
    }

    public int getCostFactorLength()
    {
        return mCostFactorLength;
    }

    public void setCostFactorLength(int mCostFactorLength)
    {
        this.mCostFactorLength = mCostFactorLength;
    }

    public int getCostFactorTime()
    {
        return mCostFactorTime;
    }

    public void setCostFactorTime(int mCostFactorTime)
    {
        this.mCostFactorTime = mCostFactorTime;
    }

    public RoadUser getRoadUser()
    {
        return mRoadUser;
    }

    public void setRoadUser(RoadUser mRoadUser)
    {
        this.mRoadUser = mRoadUser;
    }

    public Weather getWeather()
    {
        return mWeather;
    }

    public void setWeather(Weather mWeather)
    {
        this.mWeather = mWeather;
    }

    public boolean isCalcForward()
    {
        return mCalcForward;
    }

    public void setCalcForward(boolean mCalcForward)
    {
        this.mCalcForward = mCalcForward;
    }

    /**
     * Returns the stored matrix itself, not a copy, so writing into it changes what this object
     * serializes and compares; the other array getters behave the same way.
     */
    public int[][] getMalusNS()
    {
        return mMalusNS;
    }

    public void setMalusNS(int[][] mMalusNS)
    {
        this.mMalusNS = mMalusNS;
    }

    public int getMalusAutobahn()
    {
        return mMalusAutobahn;
    }

    public void setMalusAutobahn(int mMalusAutobahn)
    {
        this.mMalusAutobahn = mMalusAutobahn;
    }

    public int getMalusTunnel()
    {
        return mMalusTunnel;
    }

    public void setMalusTunnel(int mMalusTunnel)
    {
        this.mMalusTunnel = mMalusTunnel;
    }

    public int getMalusToll()
    {
        return mMalusToll;
    }

    public void setMalusToll(int mMalusToll)
    {
        this.mMalusToll = mMalusToll;
    }

    public int getMalusVignette(){return mMalusVignette;}
    public void setMalusVignette(int value) { mMalusVignette = value;}

    public int getMalusNonScenic()
    {
        return mMalusNonScenic;
    }

    public void setMalusNonScenic(int mMalusNonScenic)
    {
        this.mMalusNonScenic = mMalusNonScenic;
    }

    public int getMalusNonBicycleLaneRoad()
    {
        return mMalusNonBicycleLaneRoad;
    }

    public void setMalusNonBicycleLaneRoad(int mMalusNonBicycleLaneRoad)
    {
        this.mMalusNonBicycleLaneRoad = mMalusNonBicycleLaneRoad;
    }

    public int getMalusBicycleLaneRoad()
    {
        return mMalusBicycleLaneRoad;
    }

    public void setMalusBicycleLaneRoad(int mMalusBicycleLaneRoad)
    {
        this.mMalusBicycleLaneRoad = mMalusBicycleLaneRoad;
    }

    public int getMalusEnvironmentalArea()
    {
        return mMalusEnvironmentalArea;
    }

    public void setMalusEnvironmentalArea(int mMalusEnvironmentalArea)
    {
        this.mMalusEnvironmentalArea = mMalusEnvironmentalArea;
    }

    public int getMalusNonBikePathNetwork()
    {
        return mMalusNonBikePathNetwork;
    }

    public void setMalusNonBikePathNetwork(int mMalusNonBikePathNetwork)
    {
        this.mMalusNonBikePathNetwork = mMalusNonBikePathNetwork;
    }

    public int getMalusOneWayWrongDirection()
    {
        return mMalusOneWayWrongDirection;
    }

    public void setMalusOneWayWrongDirection(int mMalusOneWayWrongDirection)
    {
        this.mMalusOneWayWrongDirection = mMalusOneWayWrongDirection;
    }

    public int getMalusChangeRoad()
    {
        return mMalusChangeRoad;
    }

    public void setMalusChangeRoad(int mMalusChangeRoad)
    {
        this.mMalusChangeRoad = mMalusChangeRoad;
    }

    public int getMalusEvenRoad()
    {
        return mMalusEvenRoad;
    }

    public void setMalusEvenRoad(int mMalusEvenRoad)
    {
        this.mMalusEvenRoad = mMalusEvenRoad;
    }

    public int getMalusHillyRoad()
    {
        return mMalusHillyRoad;
    }

    public void setMalusHillyRoad(int mMalusHillyRoad)
    {
        this.mMalusHillyRoad = mMalusHillyRoad;
    }

    public int getMalusExtremeSlopeDown() { return mMalusExtremeSlopeDown; }

    public void setMalusExtremeSlopeDown(int mMalusExtremeSlopeDown) { this.mMalusExtremeSlopeDown = mMalusExtremeSlopeDown; }

    public int getSpeedRoad() { return mSpeedRoad; }

    public void setSpeedRoad(int mSpeedRoad)
    {
        this.mSpeedRoad = mSpeedRoad;
    }

    public int[][] getSpeedNonstreet()
    {
        return mSpeedNonstreet;
    }

    public void setSpeedNonstreet(int[][] mSpeedNonstreet)
    {
        this.mSpeedNonstreet = mSpeedNonstreet;
    }

    public int getOriginalSessionHandle() { return mOriginalSessionHandle; }

    public int[] getCorridorRadius() {
        return mCorridorRadius;
    }

    public void setCorridorRadius(int[] mCorridorRadius) {
        this.mCorridorRadius = mCorridorRadius;
    }

    public String getRouteRestoreDataFileName() {
        return mRouteRestoreDataFileName;
    }

    public void setRouteRestoreDataFileName(String mRouteRestoreDataFileName) {
        this.mRouteRestoreDataFileName = mRouteRestoreDataFileName;
    }

    public int[] getPreferRouteHandlesBothDirs() {
        return mPreferRouteHandlesBothDirs;
    }

    public void setPreferRouteHandlesBothDirs(int[] handles) {
        this.mPreferRouteHandlesBothDirs = handles;
    }

    public int[] getPreferRouteHandlesOneDir() {
        return mPreferRouteHandlesOneDir;
    }

    public void setPreferRouteHandlesOneDir(int[] handles) {
        this.mPreferRouteHandlesOneDir = handles;
    }

    /**
     * Works as an equality test, not an ordering: it returns 0 when all checked fields match and
     * -1 otherwise, so for different options a.compareTo(b) and b.compareTo(a) both give -1 and no
     * result is ever positive. The special route kind, both requirements and both preferred handle
     * lists are not checked, so options differing only in those compare as 0.
     */
    @Override
    public int compareTo(RouteCalcOptions other)
    {
        // Scalar fields and the restore file name are checked first; Objects.equals lets two null
        // names match.
        if(mExtendSPTAfterCalculation != other.mExtendSPTAfterCalculation
            || mUnreachableDestinationDistance != other.mUnreachableDestinationDistance
            || mRoadUser != other.mRoadUser
            || mWeather != other.mWeather
            || mCalcForward != other.mCalcForward
            || mOriginalSessionHandle != other.mOriginalSessionHandle
            || mCostFactorLength != other.mCostFactorLength
            || mCostFactorTime != other.mCostFactorTime
            || mMalusAutobahn != other.mMalusAutobahn
            || mMalusTunnel != other.mMalusTunnel
            || mMalusToll != other.mMalusToll
            || mMalusVignette != other.mMalusVignette
            || mMalusNonScenic != other.mMalusNonScenic
            || mMalusNonBicycleLaneRoad != other.mMalusNonBicycleLaneRoad
            || mMalusBicycleLaneRoad != other.mMalusBicycleLaneRoad
            || mMalusEnvironmentalArea != other.mMalusEnvironmentalArea
            || mMalusNonBikePathNetwork != other.mMalusNonBikePathNetwork
            || mMalusOneWayWrongDirection != other.mMalusOneWayWrongDirection
            || mMalusChangeRoad != other.mMalusChangeRoad
            || mMalusEvenRoad !=other.mMalusEvenRoad
            || mMalusHillyRoad != other.mMalusHillyRoad
            || mMalusExtremeSlopeDown != other.mMalusExtremeSlopeDown
            || mSpeedRoad != other.mSpeedRoad
            || !Objects.equals(mRouteRestoreDataFileName, other.mRouteRestoreDataFileName))
        {
            return(-1);
        }
        // Both objects need matrices of at least 8 by 4 here, or the loops throw on a short or
        // null array.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) {
                if (mMalusNS[i][j] != other.mMalusNS[i][j])
                    return (-1);
            }
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) {
                if (mSpeedNonstreet[i][j] != other.mSpeedNonstreet[i][j])
                    return (-1);
            }
        }

        // Loops over this object's radius count and indexes the other array with it, so the other
        // array must be at least as long; extra radii in the other array are never looked at.
        for (int i = 0; i < mCorridorRadius.length; i++)
        {
            if (mCorridorRadius[i] != other.mCorridorRadius[i])
            {
                return (-1);
            }
        }

        return(0);
    }

    /**
     * Builds one multi-line text block and sends it to Timber at debug level in a single call. It
     * calls toString on the road user and indexes the corridor array at 0..7 and both matrices at
     * [0..7][0..3], so those must be set before calling.
     */
    public void writeLogOutput()
    {

        StringBuilder builder = new StringBuilder();
        builder.append("-------------------------------------------------\n");
        // Some values appear twice under different labels further down: the toll value as
        // MalusMaut and MalusToll, and the autobahn value as MalusAutobahn and MalusHighway.
        builder.append("SpecialRouteKind                   = " + mSpecialRouteKind + '\n');
        builder.append("SpecialRouteReq1                   = " + mSpecialRouteRequirement1 + '\n');
        builder.append("SpecialRouteReq2                   = " + mSpecialRouteRequirement2 + '\n');
        builder.append("CostFactorLength                   = " + mCostFactorLength + '\n');
        builder.append("CostFactorTime                     = " + mCostFactorTime + '\n');
        builder.append("UnreachableDestinationDistance     = " + mUnreachableDestinationDistance + '\n');
        builder.append("Weather                            = " + mWeather + '\n');
        builder.append("CalcForward                        = " + mCalcForward + '\n');
        builder.append("MalusAutobahn                      = " + mMalusAutobahn + '\n');
        builder.append("MalusMaut                          = " + mMalusToll + '\n');
        builder.append("MalusNonScenic                     = " + mMalusNonScenic + '\n');
        builder.append("-------------------------------------------------\n");
        builder.append("RoadUser                           = " + mRoadUser.toString() + '\n');
        builder.append("MalusChangeRoad                    = " + mMalusChangeRoad + '\n');
        builder.append("MalusEvenRoad                      = " + mMalusEvenRoad + '\n');
        builder.append("MalusHighway                       = " + mMalusAutobahn + '\n');
        builder.append("MalusHillyRoad                     = " + mMalusHillyRoad + '\n');
        builder.append("MalusExtremeSlopeDown              = " + mMalusExtremeSlopeDown + '\n');
        builder.append("MalusNonBicycleLaneRoad            = " + mMalusNonBicycleLaneRoad + '\n');
        builder.append("MalusBicycleLaneRoad               = " + mMalusBicycleLaneRoad + '\n');
        builder.append("MalusToll                          = " + mMalusToll + '\n');
        builder.append("MalusTunnel                        = " + mMalusTunnel + '\n');
        builder.append("MalusNonBikePathNetwork            = " + mMalusNonBikePathNetwork + '\n');
        builder.append("MalusOneWayWrongDirection          = " + mMalusOneWayWrongDirection + '\n');

        builder.append("-------------------------------------------------\n");
        builder.append(String.format("Corridor Radii:\n (%d, %d, %d, %d, %d, %d, %d, %d)\n",
                mCorridorRadius[0], mCorridorRadius[1], mCorridorRadius[2], mCorridorRadius[3],
                mCorridorRadius[4], mCorridorRadius[5], mCorridorRadius[6], mCorridorRadius[7]));

        builder.append("-------------------------------------------------\n");
        // The average speed slot always prints -1; only the road speed comes from a field.
        builder.append(String.format("Speeds: Average: %d Road:%d\nNonStreet:\n",
                -1, mSpeedRoad));
        // Prints the speed matrix 4 values per row, with a space after rows 0 to 2 and 4 to 6 and
        // a line break after rows 3 and 7, so the 32 values appear as two lines of 16.
        for (int row=0;row<8;row++)
        {
            for (int col = 0; col < 4; col++)
            {
                builder.append(String.format("%d,", mSpeedNonstreet[row][col]));
            }
            if ((row == 3) || (row == 7))
            {
                builder.append("\n");
            }

            else
            {
                builder.append(" ");
            }
        }
        builder.append("-------------------------------------------------\n");
        // The malus matrix is laid out the same way, rows 0 to 3 on the first line and rows 4 to 7
        // on the second, with wider gaps between rows.
        builder.append(String.format("MalusNonstreetRoad:\n%d, %d, %d, %d,   %d, %d, %d, %d,   %d, %d, %d, %d,   %d, %d, %d, %d,\n" +
                "%d, %d, %d, %d,   %d, %d, %d, %d,   %d, %d, %d, %d,   %d, %d, %d, %d\n",
                mMalusNS[0][0],mMalusNS[0][1],mMalusNS[0][2],mMalusNS[0][3],
                mMalusNS[1][0],mMalusNS[1][1],mMalusNS[1][2],mMalusNS[1][3],
                mMalusNS[2][0],mMalusNS[2][1],mMalusNS[2][2],mMalusNS[2][3],
                mMalusNS[3][0],mMalusNS[3][1],mMalusNS[3][2],mMalusNS[3][3],
                mMalusNS[4][0],mMalusNS[4][1],mMalusNS[4][2],mMalusNS[4][3],
                mMalusNS[5][0],mMalusNS[5][1],mMalusNS[5][2],mMalusNS[5][3],
                mMalusNS[6][0],mMalusNS[6][1],mMalusNS[6][2],mMalusNS[6][3],
                mMalusNS[7][0],mMalusNS[7][1],mMalusNS[7][2],mMalusNS[7][3]));
        // The closing separator is appended in the same expression that builds the string, so it
        // is part of the logged text.
        Timber.d(builder.append("-------------------------------------------------\n").toString());
    }

}

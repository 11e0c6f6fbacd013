package com.mirator.userapi.outmsg;

import android.util.SparseArray;

import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Base for routing failure replies. After the common OutMsg fields the payload is a single 4-byte
 * result code. The base constructor calls the overridable deserialize, so it runs before any
 * subclass field initializer.
 */
public abstract class OutMsgRoutingFailureBase extends OutMsg {

    /**
     * Each code is a group mask (0x1000, 0x2100, 0x2200, 0x2400 or 0x2800) OR'ed with a small
     * index. For example, CSPTR_ILLEGAL_ROUTE_CALC_OPTIONS is 0x2200 | 5 = 0x2205. Indices stay
     * below 0x100, so they never touch the mask bits.
     */
    public enum ComputeSptResult     // Result codes of the route calculation.
    {
        // Internal errors.
        CSPTR_BITMASK_INTERNAL (0x1000),                  // Always bitwise-or'ed with an individual value below.
        /**
         * The bare mask constants are enum members too and go into the lookup map, so
         * fromInt(0x1000) returns CSPTR_BITMASK_INTERNAL rather than null.
         */
        CSPTR_INTERNAL_SUCCEEDED(CSPTR_BITMASK_INTERNAL.getValue() | 1),             // Internal success.
        CSPTR_INTERNAL_ERROR(CSPTR_BITMASK_INTERNAL.getValue() | 2),                 // Failed due to some internal error.
        CSPTR_INTERNAL_NOT_IMPLEMENTED(CSPTR_BITMASK_INTERNAL.getValue() | 3),       // Functionality not implemented.
        CSPTR_INTERNAL_DEAD_END(CSPTR_BITMASK_INTERNAL.getValue() | 4),              // Dead end encountered.
        // Non-errors.
        CSPTR_BITMASK_ROUTE_CALCULATION_SUCCESS (0x2100),// Always bitwise-or'ed with an individual value below; indicates successful route calculation.
        CSPTR_ROUTE_CALCULATION_SUCCEEDED(CSPTR_BITMASK_ROUTE_CALCULATION_SUCCESS.getValue() | 1),   // Route calculation for this type of routing has been successful.
        CSPTR_ROUTE_CALCULATION_SUCCEEDED_DOD(CSPTR_BITMASK_ROUTE_CALCULATION_SUCCESS.getValue() | 2),// Route calculation for this type of routing has been successful (DOD).
        CSPTR_BITMASK_OTHER_NOTIFICATION (0x2200),       // Always bitwise-or'ed with an individual value below.
        CSPTR_V0_SEGMENT_UNAVAILABLE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 1),               // v0 segment unavailable for the current road user.
        CSPTR_Z_SEGMENT_UNAVAILABLE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 2),                // z segment unavailable for the current road user.
        CSPTR_V0_SEGMENT_INVALID(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 3),                   // v0 segment invalid.
        CSPTR_Z_SEGMENT_INVALID(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 4),                    // z segment invalid.
        // Illegal parameters.
        CSPTR_ILLEGAL_ROUTE_CALC_OPTIONS(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 5),           // Illegal route calc options.
        CSPTR_ILLEGAL_V0_ROUTE_POINT(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 6),               // Illegal v0 route point, e.g. an invalid distance on segment.
        CSPTR_ILLEGAL_Z_ROUTE_POINT(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 7),                // Illegal z route point, e.g. an invalid distance on segment.
        CSPTR_IDENTICAL_START_AND_DESTINATION(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 8),      // Identical start and destination.
        CSPTR_DISTANCE_TOO_FAR(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 9),                      // Starting and destination points are too far apart (for pedestrian or bicycle routes).
        CSPTR_INVALID_SESSION_HANDLE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 10),              // The session handle is invalid.
        CSPTR_ORIGINAL_ROUTE_INVALID(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 11),              // Original route invalid, cannot calculate alternative.
        CSPTR_USER_CANCELLED(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 12),                       // A cancellation has been requested.
        CSPTR_FILE_NOT_FOUND(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 13),                      // The route restore data file does not exist.
        CSPTR_GUIDANCE_ALREADY_ACTIVE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 14),              // A guidance is active already.
        CSPTR_ROUTE_CALCULATION_ABORTED(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 15),            // Route calculation aborted by user.
        CSPTR_NOT_APPLICABLE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 16),                       // Route calculation has not been tried.
        CSPTR_CHANGE_Z_CALLED_WITHOUT_Z(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 17),            // Cannot change z since the z candidate list is empty.
        CSPTR_ILLEGAL_EP_OPTIONS(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 18),                   // The elevation profile options (i.e. distances) are invalid.
        CSPTR_NO_ELEVATION_PROFILE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 19),                 // An elevation profile has not been created yet.
        CSPTR_NO_ROUTE(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 20),                             // There is no route (of which to save a GPS track).

        CSPTR_ILLEGAL_PARAMETERS(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 21),                 // Illegal parameter.
        CSPTR_FILE_IO_ERROR(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 22),                // An error occurred while accessing a file.

        CSPTR_ROUTE_ALREADY_CALCULATED(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 23),             // The route has already been calculated.
        /**
         * This code and the next one have no case in toString, so they print through the default
         * branch: 0x2218 and 0x2219.
         */
        CSPTR_NO_ROUTES_TO_PREFER(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 24),
        CSPTR_ROUTE_TO_PREFER_INVALID(CSPTR_BITMASK_OTHER_NOTIFICATION.getValue() | 25),

        // Other failures.
        CSPTR_BITMASK_OTHER_FAILURE (0x2400),             // Always bitwise-or'ed with an individual value below.
        CSPTR_ROUTE_CALCULATION_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 1),    // Route calculation for this type of routing has not been successful.
        CSPTR_LOADING_V0_FILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 2),      // Loading a v0 file failed.
        CSPTR_LOADING_Z_FILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 3),       // Loading a z file failed.
        CSPTR_LOADING_V0_GEN1_FILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 4),// Loading a v0 generalization level 1 file failed.
        CSPTR_LOADING_Z_GEN1_FILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 5), // Loading a z generalization level 1 file failed.
        CSPTR_LOADING_V0_TILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 6),      // Loading a v0 tile failed.
        CSPTR_LOADING_Z_TILE_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 7),       // Loading a z tile failed.
        CSPTR_CREATE_PATH_NODES_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 8),    // Creating the path nodes failed.
        CSPTR_CREATE_MANEUVER_LIST_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 9),// Creating the maneuver list failed.
        CSPTR_ROUTE_CALCULATION_A_TO_A_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 10),// A-to-A route calculation failed, try different length.
        CSPTR_ROUTE_LEAVING_TRACK(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 11),        // It is not possible for a route to follow the track.
        CSPTR_FILE_CORRUPT(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 12),              // The route restore data file is corrupt.
        CSPTR_ROUTE_TOO_SHORT(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 13),            // Route too short.
        CSPTR_PROVIDING_EP_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 14),        // Providing an elevation profile failed.
        CSPTR_CREATE_SNAPSHOT_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 15),     // Creating the junction or maneuver list snapshot failed.
        /**
         * None of the codes from here to the end of this group has a case in toString. They print
         * as 0x2410 through 0x2413.
         */
        CSPTR_INSUFFICIENT_RISE_DIFFERENCE(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 16),
        CSPTR_INSUFFICIENT_RISE_VARIATION(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 17),
        CSPTR_CORRIDOR_CALCULATION_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 18),   // Corridor calculation failed
        CSPTR_PATHWAY_RECONSTRUCTION_FAILED(CSPTR_BITMASK_OTHER_FAILURE.getValue() | 19), // Reconstructing the pathway failed

        // Out of memory errors.
        CSPTR_BITMASK_OUT_OF_MEMORY (0x2800),             // Always bitwise-or'ed with an individual value below.
        CSPTR_OUT_OF_MEMORY_ERROR(CSPTR_BITMASK_OUT_OF_MEMORY.getValue() | 1),             // "Out of memory" encountered.
        CSPTR_FIBONACCI_HEAP_FULL(CSPTR_BITMASK_OUT_OF_MEMORY.getValue() | 2);              // The Fibonacci heap is full.

        private final int mValue;
        /**
         * Maps each wire value to its constant. Values must stay unique, because put keeps only
         * the last constant for a duplicate key. The static block runs after every constant is
         * built, so values() is complete there.
         */
        static SparseArray<ComputeSptResult> mMap = new SparseArray<>();
        static{
            for(ComputeSptResult type : ComputeSptResult.values()){
                mMap.put(type.getValue(), type);
            }
        }

        ComputeSptResult(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns null for a value that matches no constant, since SparseArray.get returns null
         * for a missing key.
         */
        public static ComputeSptResult fromInt(int val) {
            return mMap.get(val);
        }

        /**
         * Consumes exactly 4 bytes in the buffer's byte order and advances its position. An
         * unknown code yields null. Fewer than 4 remaining bytes throws BufferUnderflowException.
         */
        public static ComputeSptResult deserialize(ByteBuffer data) {
            int notificationdata = data.getInt();
            return mMap.get(notificationdata);
        }

        /**
         * Must match the single getInt in deserialize.
         */
        public static int getSerializedSize() {
            return 4;
        }
    }

    /**
     * Null when the received code matches no constant.
     */
    private ComputeSptResult mComputeSptResult;

    /**
     * The received result code as read from the buffer, kept even when it matches no constant.
     */
    private int mRawComputeSptResult;

    public OutMsgRoutingFailureBase(ByteBuffer data) {
        deserialize(data);
    }

    @Override
    public void deserialize(ByteBuffer data) {
        // The common header bytes come first in the buffer. Reading the result code before them
        // would shift every value.
        super.deserialize(data);
        mComputeSptResult = ComputeSptResult.deserialize(data);
        mRawComputeSptResult = data.getInt(data.position() - ComputeSptResult.getSerializedSize());
    }

    @Override
    public int getSerializedSize() {
        // The header size plus the 4-byte result code.
        return super.getSerializedSize() + ComputeSptResult.getSerializedSize();
    }

    @Override
    public String toString() {
        String msg = "";
        if (mComputeSptResult == null)
            return String.format("Internal Routing Module error 0x%08X", mRawComputeSptResult);
        switch (mComputeSptResult)
        {
            case CSPTR_INTERNAL_SUCCEEDED: msg = "Internal success."; break;
            case CSPTR_INTERNAL_ERROR: msg = "Internal error."; break;
            case CSPTR_INTERNAL_NOT_IMPLEMENTED: msg = "Internal not implemented."; break;
            case CSPTR_INTERNAL_DEAD_END: msg = "Internal dead end."; break;
            case CSPTR_V0_SEGMENT_UNAVAILABLE: msg = "v0 segment unavailable for the current road user."; break;
            case CSPTR_Z_SEGMENT_UNAVAILABLE: msg = "z segment unavailable for the current road user."; break;
            case CSPTR_V0_SEGMENT_INVALID: msg = "v0 segment invalid."; break;
            case CSPTR_Z_SEGMENT_INVALID: msg = "z segment invalid."; break;
            case CSPTR_ILLEGAL_ROUTE_CALC_OPTIONS: msg = "Illegal route calc options."; break;
            case CSPTR_ILLEGAL_V0_ROUTE_POINT: msg = "Illegal v0 route point, invalid DistanceOnSegment?"; break;
            case CSPTR_ILLEGAL_Z_ROUTE_POINT: msg = "Illegal z route point, invalid DistanceOnSegment?"; break;
            case CSPTR_IDENTICAL_START_AND_DESTINATION: msg = "Identical start and destination."; break;
            case CSPTR_DISTANCE_TOO_FAR: msg = "Distance too far (for ped or bicycle routes)."; break;
            case CSPTR_INVALID_SESSION_HANDLE: msg = "Invalid session handle."; break;
            case CSPTR_ORIGINAL_ROUTE_INVALID: msg = "Original route invalid, cannot calculate alternative."; break;
            case CSPTR_USER_CANCELLED: msg = "User cancelled."; break;
            case CSPTR_FILE_NOT_FOUND: msg = "The route restore data file does not exist."; break;
            case CSPTR_GUIDANCE_ALREADY_ACTIVE: msg = "A guidance is active already."; break;
            case CSPTR_ROUTE_CALCULATION_ABORTED: msg = "Route calculation aborted by user."; break;
            case CSPTR_NOT_APPLICABLE: msg = "Route calculation has not been tried."; break;
            case CSPTR_CHANGE_Z_CALLED_WITHOUT_Z: msg = "Cannot change z since the z candidate list is empty."; break;
            case CSPTR_ILLEGAL_EP_OPTIONS: msg = "The elevation profile options (i.e. distances) are invalid."; break;
            case CSPTR_NO_ELEVATION_PROFILE: msg = "An elevation profile has not been created yet."; break;
            case CSPTR_NO_ROUTE: msg = "There is no route (of which to save a GPS track)."; break;
            case CSPTR_ILLEGAL_PARAMETERS: msg = "Failed due to illegal parameters."; break;
            case CSPTR_FILE_IO_ERROR: msg= "Error accessing the file."; break;
            case CSPTR_ROUTE_ALREADY_CALCULATED: msg = "The route has already been calculated."; break;
            case CSPTR_ROUTE_CALCULATION_FAILED: msg = "Route calculation failed."; break;
            case CSPTR_LOADING_V0_FILE_FAILED: msg = "Loading v0 file failed."; break;
            case CSPTR_LOADING_Z_FILE_FAILED: msg = "Loading z file failed."; break;
            case CSPTR_LOADING_V0_GEN1_FILE_FAILED: msg = "Loading v0 generalization level 1 file failed."; break;
            case CSPTR_LOADING_Z_GEN1_FILE_FAILED: msg = "Loading z generalization level 1 file failed."; break;
            case CSPTR_LOADING_V0_TILE_FAILED: msg = "Loading v0 tile failed."; break;
            case CSPTR_LOADING_Z_TILE_FAILED: msg = "Loading z tile failed."; break;
            case CSPTR_CREATE_PATH_NODES_FAILED: msg = "Create path nodes failed."; break;
            case CSPTR_CREATE_MANEUVER_LIST_FAILED: msg = "Create maneuver list failed."; break;
            case CSPTR_ROUTE_CALCULATION_A_TO_A_FAILED: msg = "A-to-A route calculation failed, try different length."; break;
            case CSPTR_ROUTE_LEAVING_TRACK: msg = "It is not possible for a route to follow the track."; break;
            case CSPTR_FILE_CORRUPT: msg = "The route restore data file is corrupt."; break;
            case CSPTR_ROUTE_TOO_SHORT: msg = "Route too short."; break;
            case CSPTR_PROVIDING_EP_FAILED: msg = "Providing an elevation profile failed."; break;
            case CSPTR_CREATE_SNAPSHOT_FAILED: msg = "Creating the junction or maneuver list snapshot failed."; break;
            case CSPTR_OUT_OF_MEMORY_ERROR: msg = "Out of memory."; break;
            case CSPTR_FIBONACCI_HEAP_FULL: msg = "The Fibonacci heap is out of memory."; break;
            // Covers every constant without its own case: the success codes, the bare masks and
            // the later additions. For example, CSPTR_CORRIDOR_CALCULATION_FAILED prints "Internal
            // Routing Module error 0x00002412".
            default: msg = String.format("Internal Routing Module error 0x%08X", mComputeSptResult.getValue());
        }
        return msg;
    }

    /**
     * Null if the code was unknown.
     */
    public ComputeSptResult getComputeSptResult () { return mComputeSptResult; }
}

package com.mirator.userapi.outmsg;

import android.util.SparseArray;

import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * <code>OutMsgTourFailureBase</code> is a base class for all tour message coming in for telling about on going actions.
 * This message is used to notify the caller if the function call could be initiated so far or not.
 */
public abstract class OutMsgTourFailureBase extends OutMsg {

    /**
     * Result codes of the tour module as they arrive on the wire. Each group has a bitmask entry,
     * and its members add a running number to it. For example, TMR_ROUTE_CALCULATION_FAILED
     * 0x12401 is 0x12400 plus 1. The groups are 0x11xxx internal, 0x121xx route success, 0x122xx
     * notifications, 0x124xx failures and 0x128xx memory.
     */
    public static enum TourModuleResult {
        /// Bitmask for internal module return values, success is positive.
        TMR_BITMASK_INTERNAL                               ( 0x11000 ),
        /// The operation succeeded. This is a success code!
        TMR_INTERNAL_SUCCEEDED                             ( 0x11001 ),
        /// Unexpected internal error currently unspecified in detail.
        TMR_INTERNAL_ERROR                                 ( 0x11002 ),
        /// Internal error. Not implemented.
        TMR_INTERNAL_NOT_IMPLEMENTED                       ( 0x11002 ),


        /// Success codes.
        /// Bitmask for tour route calculation success.
        TMR_BITMASK_ROUTE_CALCULATION_SUCCESS              ( 0x12100 ),
        /// A route was calculated.
        TMR_ROUTE_CALCULATION_SUCCEEDED                    ( 0x12101 ),
        /// The guidance was paused in order to calculate the next route.
        TMR_GUIDANCE_PAUSED                                ( 0x12102 ),
        /// The guidance was resumed after having calculated the next route.
        TMR_GUIDANCE_CONTINUED                             ( 0x12103 ),
        /// The guidance was stopped. It will not be resumed automatically.
        TMR_GUIDANCE_STOPPED                               ( 0x12104 ),


        /// Other notifications that are no failures as copy of switch result codes.
        /// Bitmask for all success codes that are not copied from the switch.
        TMR_BITMASK_OTHER_NOTIFICATION                     ( 0x12200 ),
        /// The TravelType is not valid.
        TMR_INVALID_TRAVEL_TYPE                            ( 0x12201 ),
        /// Invalid tour handle.
        TMR_INVALID_TOUR_HANDLE                            ( 0x12202 ),
        /// Invalid tour destination handle.
        TMR_INVALID_DESTINATION_HANDLE                     ( 0x12203 ),
        /// The route (or bearing, etc.) handle of the tour destination is invalid.
        TMR_INVALID_TRAVEL_HANDLE                          ( 0x12204 ),
        /// There is no start provided by the map matcher.
        TMR_NO_START_TO_CONSIDER                           ( 0x12205 ),
        /// No destination to consider.
        TMR_NO_DESTINATION_TO_CONSIDER                     ( 0x12206 ),
        /// There is no calculated route (or bearing, etc).
        TMR_NO_CALCULATED_ROUTE                            ( 0x12207 ),
        /// There is no guidance.
        TMR_NO_GUIDANCE                                    ( 0x12208 ),
        /// An elevation profile has not been created yet.
        TMR_NO_ELEVATION_PROFILE                           ( 0x12209 ),
        /// There is already a calculated route (or bearing, etc).
        TMR_ROUTE_ALREADY_CALCULATED                       ( 0x1220A ),
        /// There is guidance active already.
        TMR_GUIDANCE_ALREADY_ACTIVE                        ( 0x1220B ),
        /// Loading the GPX track from the file failed.
        TMR_LOAD_GPX_TRACK_FAILED                          ( 0x1220C ),
        /// Configuring the Track Bearing Module failed.
        TMR_CONFIGURE_TRACK_BEARING_FAILED                 ( 0x1220D ),
        /// Matching the track to streets failed.
        TMR_MATCH_TRACK_FAILED                             ( 0x1220E ),
        /// Parameters are invalid.
        TMR_INVALID_PARAMETERS                             ( 0x1220F ),
        /// An error occurred beyond the tour scope, thus there is no meaningful error code.
        TMR_NOT_APPLICABLE                                 ( 0x12210 ),
        /// The travel type does not support the functionality.
        TMR_WRONG_TRAVEL_TYPE                              ( 0x12211 ),
        /// An error occurred while reading from or writing to a file.
        TMR_FILE_IO_ERROR                                  ( 0x12212 ),
        /// The tour restore data file does not exist.
        TMR_FILE_NOT_FOUND                                 ( 0x12213 ),
        /// The reference to the start segment of the way could not be resolved.
        TMR_INVALID_WAY_START_REFERENCE                    ( 0x12214 ),
        /// The reference to the destination segment of the way could not be resolved.
        TMR_INVALID_WAY_DESTINATION_REFERENCE              ( 0x12215 ),


        /// Tour module failure. Calls cannot be completed and must be aborted.
        /// The first failure code.
        TMR_BITMASK_OTHER_FAILURE                          ( 0x12400 ),
        /// Route calculation failed.
        TMR_ROUTE_CALCULATION_FAILED                       ( 0x12401 ),
        /// Start tour guidance failed.
        TMR_START_GUIDANCE_FAILED                          ( 0x12402 ),
        /// Stop tour guidance failed.
        TMR_STOP_GUIDANCE_FAILED                           ( 0x12403 ),
        /// Suspend tour guidance failed.
        TMR_SUSPEND_GUIDANCE_FAILED                        ( 0x12404 ),
        /// Resume tour guidance failed.
        TMR_RESUME_GUIDANCE_FAILED                         ( 0x12405 ),
        /// Providing an elevation profile failed.
        TMR_PROVIDE_EP_FAILED                              ( 0x12406 ),
        /// Creating the junction or maneuver list snapshot failed.
        TMR_CREATE_SNAPSHOT_FAILED                         ( 0x12407 ),
        /// Inverting the route failed.
        TMR_INVERT_ROUTE_FAILED                            ( 0x12408 ),
        /// Cannot invert the route because it is not a loop.
        TMR_ROUTE_IS_NOT_A_LOOP                            ( 0x12409 ),
        /// Cannot perform the operation since the tour is in dragging mode.
        TMR_IN_DRAGGING_MODE                               ( 0x1240A ),
        /// Cannot drag a route or bearing of the tour since the tour is not in dragging mode.
        TMR_NOT_IN_DRAGGING_MODE                           ( 0x1240B ),
        /// Dragging the route, bearing, or tour destination failed.
        TMR_DRAGGING_FAILED                                ( 0x1240C ),
        /// The tour restore data file is corrupt.
        TMR_FILE_CORRUPT                                   ( 0x1240D ),
        /// There is no route calculation to abort.
        TMR_NOT_CALCULATING                                ( 0x1240E ),
        /// Providing pathway marker POIs failed (missing POI Search module, cannot create POI Search session, or retrieving POIs failed).
        TMR_PROVIDE_MARKERS_FAILED                         ( 0x1240F ),
        /// Cannot perform the operation since the tour contains a list of ways (part of pathway).
        TMR_TOUR_IS_WAY_LIST                               ( 0x12410 ),
        /// Cannot add a way to a normal tour.
        TMR_TOUR_IS_NOT_WAY_LIST                           ( 0x12411 ),


        /// Memory failure.
        /// The first failure code.
        TMR_BITMASK_OUT_OF_MEMORY                          ( 0x12800 ),
        /// Out of memory.
        TMR_OUT_OF_MEMORY_ERROR                            ( 0x12801 )
        ;

        TourModuleResult(int aValue) {
            mValue = aValue;
        }

        /**
         * Maps each wire value to its constant. Enum static fields are initialized after the
         * constants, so the static block can walk values(). If two constants share a value, put
         * keeps the one declared later.
         */
        static SparseArray<TourModuleResult> mMap = new  SparseArray<TourModuleResult> ();
        static {
            for (TourModuleResult p:values()){
            	mMap.put(p.getValue(), p);
            }
        }

        /**
         * Returns null for any value that no constant carries.
         */
        public static TourModuleResult fromInt(int aValue) {
            return mMap.get(aValue);
        }

        /**
         * Always consumes 4 bytes, even when the value is unknown and null is returned, so the
         * fields that follow stay aligned.
         */
        public static TourModuleResult deserialize(ByteBuffer aData) {
        	return mMap.get(aData.getInt());
        	
        }

        /**
         * The code is a single 4-byte int on the wire.
         */
        public static int getSerializedSize() {
            return 4;
        }

        public int getValue() {
            return mValue;
        }

        private final int mValue;

    }

    /**
     * Null when the received code matched no constant.
     */
    private TourModuleResult mTourResult;

    /**
     * deserialize is overridden, so subclass overrides run here, before subclass field
     * initializers. Any subclass field set in deserialize must have no initializer.
     */
    public OutMsgTourFailureBase(ByteBuffer aData) {
        deserialize(aData);
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
        // Read right after the common header. Subclass fields follow it in the buffer.
        mTourResult = TourModuleResult.deserialize(aData);
    }

    @Override
    public int getSerializedSize() {
        // Base size plus the 4-byte result code. Subclasses add their own fields on top of this.
        return super.getSerializedSize() + TourModuleResult.getSerializedSize();
    }

    @Override
    public String toString() {
        if (mTourResult == null) {
            return "Tour Module error";
        }
        switch (mTourResult) {
            case TMR_INTERNAL_SUCCEEDED :
                return "Received unexpected internal success code.";
            case TMR_INTERNAL_ERROR :
                return "Received unexpected internal error code.";
            case TMR_INTERNAL_NOT_IMPLEMENTED :
                return "Received internal error code. Not implemented.";
            case TMR_ROUTE_CALCULATION_SUCCEEDED :
                return "A route was calculated.";
            case TMR_GUIDANCE_PAUSED :
                return "The guidance was paused in order to calculate the next route.";
            case TMR_GUIDANCE_CONTINUED :
                return "The guidance was resumed after having calculated the next route.";
            case TMR_GUIDANCE_STOPPED :
                return "The guidance was stopped. It will not be resumed automatically.";
            case TMR_INVALID_TRAVEL_TYPE :
                return "The TravelType is not valid.";
            case TMR_INVALID_TOUR_HANDLE :
                return "Invalid tour handle.";
            case TMR_INVALID_DESTINATION_HANDLE :
                return "Invalid tour destination handle.";
            case TMR_INVALID_TRAVEL_HANDLE :
                return "The route (or bearing, etc.) handle of the tour destination is invalid.";
            case TMR_NO_START_TO_CONSIDER :
                return "There is no start provided by the map matcher.";
            case TMR_NO_DESTINATION_TO_CONSIDER :
                return "No destination to consider.";
            case TMR_NO_CALCULATED_ROUTE :
                return "There is no calculated route (or bearing, etc).";
            case TMR_NO_GUIDANCE :
                return "There is no guidance.";
            case TMR_NO_ELEVATION_PROFILE :
                return "An elevation profile has not been created yet.";
            case TMR_ROUTE_ALREADY_CALCULATED :
                return "There is already a calculated route (or bearing, etc).";
            case TMR_GUIDANCE_ALREADY_ACTIVE :
                return "There is guidance active already.";
            case TMR_LOAD_GPX_TRACK_FAILED :
                return "Loading the GPX track from the file failed.";
            case TMR_CONFIGURE_TRACK_BEARING_FAILED :
                return "Configuring the Track Bearing Module failed.";
            case TMR_MATCH_TRACK_FAILED :
                return "Matching the track to streets failed.";
            case TMR_INVALID_PARAMETERS :
                return "Parameters are invalid.";
            case TMR_NOT_APPLICABLE :
                return "An error occurred beyond the tour scope, thus there is no meaningful error code.";
            case TMR_WRONG_TRAVEL_TYPE :
                return "The travel type does not support the functionality.";
            case TMR_FILE_IO_ERROR :
                return "An error occurred while reading from or writing to a file.";
            case TMR_FILE_NOT_FOUND :
                return "The tour restore data file does not exist.";
            case TMR_INVALID_WAY_START_REFERENCE :
                return "The reference to the start segment of the way could not be resolved.";
            case TMR_INVALID_WAY_DESTINATION_REFERENCE :
                return "The reference to the destination segment of the way could not be resolved.";
            case TMR_ROUTE_CALCULATION_FAILED :
                return "Route calculation failed.";
            case TMR_START_GUIDANCE_FAILED :
                return "Start tour guidance failed.";
            case TMR_STOP_GUIDANCE_FAILED :
                return "Stop tour guidance failed.";
            case TMR_SUSPEND_GUIDANCE_FAILED :
                return "Suspend tour guidance failed.";
            case TMR_RESUME_GUIDANCE_FAILED :
                return "Resume tour guidance failed.";
            case TMR_PROVIDE_EP_FAILED :
                return "Providing an elevation profile failed.";
            case TMR_CREATE_SNAPSHOT_FAILED :
                return "Creating the junction or maneuver list snapshot failed.";
            case TMR_INVERT_ROUTE_FAILED :
                return "Inverting the route failed.";
            case TMR_ROUTE_IS_NOT_A_LOOP :
                return "Cannot invert the route because it is not a loop.";
            case TMR_IN_DRAGGING_MODE :
                return "Cannot perform the operation since the tour is in dragging mode.";
            case TMR_NOT_IN_DRAGGING_MODE :
                return "Cannot drag a route or bearing of the tour since the tour is not in dragging mode.";
            case TMR_DRAGGING_FAILED :
                return "Dragging the route, bearing, or tour destination failed.";
            case TMR_FILE_CORRUPT :
                return "The tour restore data file is corrupt.";
            case TMR_NOT_CALCULATING :
                return "There is no route calculation to abort.";
            case TMR_PROVIDE_MARKERS_FAILED :
                return "Providing pathway marker POIs failed (missing POI Search module, cannot create POI Search session, or retrieving POIs failed).";
            case TMR_TOUR_IS_WAY_LIST :
                return "Cannot perform the operation since the tour contains a list of ways (part of pathway).";
            case TMR_TOUR_IS_NOT_WAY_LIST :
                return "Cannot add a way to a normal tour.";
            case TMR_OUT_OF_MEMORY_ERROR :
                return "Out of memory.";
        	// Reached by the bitmask constants, which have no text of their own. For example,
        	// 0x12100 prints as "Tour Module error 00012100".
        	default:
        			return String.format("Tour Module error %08x",mTourResult.getValue());
        }
       
    }

	/**
	 * Null when the received code matched no constant.
	 */
	public TourModuleResult getTourResult() {
		return mTourResult;
	}

}

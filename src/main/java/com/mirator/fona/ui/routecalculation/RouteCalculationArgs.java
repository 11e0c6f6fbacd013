package com.mirator.fona.ui.routecalculation;

import com.mirator.fona.model.util.ArgUtils;
import com.mirator.fona.ui.circuitplanner.CircuitOptions;
import com.mirator.userapi.common.ILocation;

/**
 * route calculation arguments
 */
public class RouteCalculationArgs {

    /**
     * Leaves destinations, loop options and context null.
     */
    public RouteCalculationArgs() {

    }

    public static enum CalcContext {
        ROUTE_PLANNER, CIRCUIT, OTHER
    }

    /**
     * @param loopOptions       Options for loop
     * @param destinations      list of destinations
     * @param showAlternatives  flag whether alternatives are shown.
     * @param determinePosition flag whether the position should be determined.
     * @param calcContext       context from which route calculation is called.
     */
    public RouteCalculationArgs(CircuitOptions loopOptions, boolean showAlternatives, boolean determinePosition,
            CalcContext calcContext, ILocation... destinations) {
        // Destinations must be non-null and hold at least one entry. Loop options and context are
        // not checked and may be null.
        ArgUtils.checkArgNotNull(destinations, "destinations was null!");
        ArgUtils.checkArg(destinations.length > 0, "no destinations given");
        ArgUtils.checkArg(destinations.length > 0, "no destinations given");
        mLoopOptions = loopOptions;
        mShowAlternatives = showAlternatives;
        mDeterminePosition = determinePosition;
        mCalcContext = calcContext;
        // The array is stored as given, so later changes by the caller show up here.
        mDestinations = destinations;
    }

    /**
     * the destinations.
     */
    private ILocation[] mDestinations;

    /**
     * options for circuits and loops.
     */
    private CircuitOptions mLoopOptions;

    /**
     * get destinations
     *
     * @return the destinations
     */
    public ILocation[] getDestinations() {
        // Returns the internal array itself, so changes made through it change these arguments.
        return mDestinations;
    }

    /**
     * returns the options for circuits and loops
     *
     * @return the options.
     */
    public CircuitOptions getLoopOptions() {
        return mLoopOptions;
    }

    /** flag whether alternatives are shown */
    private boolean mShowAlternatives;

    /**
     * show alternatives.
     *
     * @return true if alternatives will be shown.
     */
    public boolean getShowAlternatives() {
        return mShowAlternatives;
    }

    /** flag whether the position should be determined. */
    private boolean mDeterminePosition;

    /**
     * flag to determine if position should be determined.
     *
     * @return true if position should be determined.
     */
    public boolean getDeterminePosition() {
        return mDeterminePosition;
    }

    /** context from which route calculation is called. */
    private CalcContext mCalcContext;

    /**
     * context from which route calculation is called.
     */
    public CalcContext getCalcContext() {
        return mCalcContext;
    }
}

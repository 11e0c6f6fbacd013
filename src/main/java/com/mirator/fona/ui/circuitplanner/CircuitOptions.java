package com.mirator.fona.ui.circuitplanner;

import com.mirator.userapi.common.RouteCalcOptions;

/**
 * Holds a circuit route kind and its two parameters; there are no setters. mSpecial1 is always
 * meters, and mSpecial2 is minutes for the duration kind and 0 for the length kind.
 */
public class CircuitOptions {

    private RouteCalcOptions.SpecialRouteKind mRouteKind;
    private int mSpecial1;
    private int mSpecial2;

    /**
     * Creates circuit (A to A) route options of kind A_TO_A_REQUIRED_LENGTH.
     */
    public CircuitOptions(int aToAMeters) {
        mRouteKind = RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_LENGTH;
        mSpecial1 = aToAMeters;
        mSpecial2 = 0;
    }

    /**
     * Creates circuit (A to A) route options of kind A_TO_A_REQUIRED_DURATION.
     */
    public CircuitOptions(int aToAMeters, int aToAMinutes) {
        mRouteKind = RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_DURATION;
        mSpecial1 = aToAMeters;
        mSpecial2 = aToAMinutes;
    }


    public RouteCalcOptions.SpecialRouteKind getRouteKind() {
        return mRouteKind;
    }

    public int getSpecial1() {
        return mSpecial1;
    }

    public int getSpecial2() {
        return mSpecial2;
    }
}

/*
 * Screen behind the altitude profile fragment, holding the elevation lists it was given and a trip
 * computer it creates itself. On enter it copies the distance to destination and the remaining
 * time from the application's trip computer, then derives altitude figures from the first
 * elevation list. The fragment reads both through the Callback methods. A tap on a value tile
 * becomes a RouteInfoSelectedEvent carrying the tile's tag and this trip computer, which the flow
 * passes on to the selection screen.
 */
package com.mirator.fona.ui.altitudeprofile;

import android.content.Context;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.DoublePayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.userapi.common.ElevationPointList;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class AltitudeProfileScreen extends BaseScreen<AltitudeProfileFragment>
        implements AltitudeProfileFragment.Callback
{
    private ArrayList<ElevationPointList> mElevationPointList;
    private TripComputer mTripComputer;

    public AltitudeProfileScreen(ArrayList<ElevationPointList> aList)
    {
        super(false);
        mElevationPointList = aList;
        // A trip computer created per screen instance; onEnter fills it.
        mTripComputer = new TripComputer();
    }

    @Override
    protected AltitudeProfileFragment createFragment()
    {
        return new AltitudeProfileFragment();
    }

    public AltitudeProfileScreen()
    {
        super(false);
    }

    /**
     * Carries the tapped tile's tag as the first payload and the screen's trip computer as the
     * second; the flow reads them with getPayload0 and getPayload1.
     */
    public static class RouteInfoSelectedEvent extends DoublePayloadFlowEvent<Object, TripComputer>
    {
        public RouteInfoSelectedEvent(Object tag, TripComputer tripComputer)
        {
            super(tag, tripComputer);
        }
    }

    @Override
    public int getTitleId()
    {
        return R.string.altitude_profile_title;
    }

    @Override
    public boolean onEnter(Context context)
    {
        // Setup trip computer information
        TripComputer tripModel = FonaApplication.get(context).getFonaModel().getTripComputer();

        mTripComputer.setDistanceToDestination(tripModel.getDistanceToDestination());
        mTripComputer.setRemainingTime(tripModel.getRemainingTime());

        ElevationPointList aElevationPointList = mElevationPointList.get(0);
        // Only the first list is used, and the altitude figures are set only when it exists and
        // has a minimum height.
        if (null != aElevationPointList && aElevationPointList.getMinHeight() != null)
        {
            mTripComputer.setMinimumAltitude((int) aElevationPointList.getMinHeight().getHeight());
            mTripComputer.setMaximumAltitude((int) aElevationPointList.getMaxHeight().getHeight());
            mTripComputer.setTravelledAltitudeDiffDown(aElevationPointList.getDiffDown());
            mTripComputer.setTravelledAltitudeDiffUp(aElevationPointList.getDiffUp());
            // Heights are truncated to int. Example: a minimum of 200.7 and a maximum of 650.2
            // give a difference of 449, while diffUp 300 and diffDown 250 give an altitude total
            // of 550.
            mTripComputer.setTravelledAltitudeDiff((int) (aElevationPointList.getMaxHeight().getHeight() -
                                                          aElevationPointList.getMinHeight().getHeight()));
            mTripComputer.setAltitude(aElevationPointList.getDiffUp() +
                                      aElevationPointList.getDiffDown());
        }

        return true;
    }

    @Override
    public ArrayList<ElevationPointList> getElevationPointListArray()
    {
        return mElevationPointList;
    }

    @Override
    public TripComputer getTripComputer()
    {
        return mTripComputer;
    }

    @Override
    public void onRouteInfoClicked(Object tag)
    {
        post(new RouteInfoSelectedEvent(tag, mTripComputer));
    }
}

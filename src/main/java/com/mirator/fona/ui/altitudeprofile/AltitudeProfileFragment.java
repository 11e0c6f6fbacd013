/*
 * Renders the altitude profile chart and two trip-computer value tiles for a hosting screen that
 * must implement Callback, since every access casts getScreen() to it. On each resume it copies
 * the screen's elevation lists into chart lists and computes marker offsets for the destination,
 * the stopovers and the current position. It also picks axis units from the measurement setting
 * and feeds all of this to the view. It then binds each tile to the preference entry keyed by its
 * tag and registers an update handler on the screen's trip computer. Pause unregisters and forgets
 * those handlers, pairing with the registrations made in resume.
 */
package com.mirator.fona.ui.altitudeprofile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.altitudeprofile.ElevationMarker;
import com.mirator.controls.tripcomputer.RouteInfoValueView;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.tripcomputer.TripComputerFragment;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

public class AltitudeProfileFragment extends BaseFragment
{
    private AltitudeProfileView mAltitudeProfileView;
    private RouteInfoValueView[] mValueViews;

    /**
     * Handlers registered on the trip computer since the last resume; access is synchronized on
     * the list itself, and pause empties it.
     */
    private List<TripComputerFragment.TripComputerUpdateHandler<?>> mRegisteredHandlers =
            new ArrayList<TripComputerFragment.TripComputerUpdateHandler<?>>();

    /**
     * Implemented by the hosting screen; the fragment reaches its data and its click handling only
     * through this interface.
     */
    public interface Callback
    {
        void onRouteInfoClicked(Object tag);

        ArrayList<ElevationPointList> getElevationPointListArray();

        TripComputer getTripComputer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_altitudeprofile, container, false);

        mAltitudeProfileView = (AltitudeProfileView) v.findViewById(R.id.altitude_altitudeprofileview);

        int viewCount = 2;
        mValueViews = new RouteInfoValueView[viewCount];
        mValueViews[0] = (RouteInfoValueView)v.findViewById(R.id.altitude_valueone_rivv);
        mValueViews[1] = (RouteInfoValueView)v.findViewById(R.id.altitude_valuetwo_rivv);

        for(RouteInfoValueView rivv : mValueViews)
        {
            // The click reports the tile's tag, so the screen can tell which of the two tiles was
            // tapped.
            rivv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((AltitudeProfileFragment.Callback)getScreen()).onRouteInfoClicked(v.getTag());
                }
            });
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ArrayList<ElevationMarker> elevationMarkersPointList = new ArrayList<ElevationMarker>();

        ArrayList<ElevationPointList> aElevationPointLists = getElevationPointListArray();
        ArrayList<ElevationPointList> altitudeProfileViewElevationList =
                new ArrayList<ElevationPointList>();

        // creat elevation list for altitudeProfileView
        if (aElevationPointLists != null)
        {
            for (ElevationPointList elevationList : aElevationPointLists)
            {
                ArrayList<ElevationPoint> aliElevationPoint = elevationList.getItems();

                ElevationPointList aAltitudeHeights = new ElevationPointList();
                // The points are copied into a new ElevationPointList, so the draw distances below
                // are set on the copy and not on the screen's list.
                for (ElevationPoint elevationItem : aliElevationPoint)
                {
                    aAltitudeHeights.add(elevationItem);
                }

                // The left draw distance is the larger of the source length and the copy's length,
                // and the right one is zero, so each chart list's span equals its left distance.
                int drawDistanceLeft = Math.max(elevationList.getLength(),
                                                aAltitudeHeights.getLength());
                int drawDistanceRight = 0;
                aAltitudeHeights.setDrawDistanceLeft(drawDistanceLeft);
                aAltitudeHeights.setDrawDistanceRight(drawDistanceRight);

                altitudeProfileViewElevationList.add(aAltitudeHeights);
            }
        }

        // If the source array was null, no chart lists exist and no markers are added; a non-empty
        // chart list implies the array is non-null, so its size can be read below.
        if (!altitudeProfileViewElevationList.isEmpty())
        {
            // With a single list, only the current-position marker is added, at offset 0. With
            // several lists, the destination flag sits at 0 and a stopover flag is placed at the
            // running sum of the spans of lists size-1 down to 2. The current position lies past
            // that sum by the span of list 1, and list 0's span is not used. Example with spans
            // 5000, 3000, 2000: one stopover at 2000, current position at 5000.
            int currentMarkerPosition = 0;
            int intermediateMarkerPosition = 0;
            // set destination marker on last route
            if (aElevationPointLists.size() > 1)
            {
                ElevationMarker destinationMarker = new ElevationMarker(currentMarkerPosition, false,
                        ElevationMarker.ElevationMarkerType.DestinationFlag);
                elevationMarkersPointList.add(destinationMarker);

                // set stopover markers on the intermediate routes
                for (int index = aElevationPointLists.size() - 1; index > 1; index--)
                {
                    intermediateMarkerPosition +=
                            altitudeProfileViewElevationList.get(index).getDrawDistanceLeft() -
                            altitudeProfileViewElevationList.get(index).getDrawDistanceRight();
                    ElevationMarker intermediateMarker = new ElevationMarker(intermediateMarkerPosition, false,
                                                                             ElevationMarker.ElevationMarkerType.StopOverFlag);
                    elevationMarkersPointList.add(intermediateMarker);
                }
                currentMarkerPosition = altitudeProfileViewElevationList.get(1).getDrawDistanceLeft() -
                                        altitudeProfileViewElevationList.get(1).getDrawDistanceRight();
                currentMarkerPosition += intermediateMarkerPosition;
            }

            ElevationMarker currentMarker = new ElevationMarker(currentMarkerPosition, false,
                    ElevationMarker.ElevationMarkerType.ActualPosition);
            elevationMarkersPointList.add(currentMarker);
        }

        Quantity.OutputFormat outputFormat = MeasurementUnitHelper.getMeasurementUnit();
        boolean useKilometerOnXAxis = false;
        boolean useMeterOnYAxis = false;
        // Only the kilometre-and-metre format switches both axes to metric; any other format
        // leaves both flags false.
        if (Quantity.OutputFormat.KiloMeterAndMeter.equals(outputFormat))
        {
            useKilometerOnXAxis = true;
            useMeterOnYAxis = true;
        }

        mAltitudeProfileView.setXaxisKm(useKilometerOnXAxis);
        mAltitudeProfileView.setYaxisM(useMeterOnYAxis);
        mAltitudeProfileView.setData(altitudeProfileViewElevationList,
                                     elevationMarkersPointList, 0, false);
        mAltitudeProfileView.recalcSize();
        mAltitudeProfileView.render();

        // Setup trip computer information
        TripComputerPreferences preferences = TripComputerPreferences.load();

        // Preferences are loaded anew on every resume rather than kept between resumes.
        for(RouteInfoValueView rivv : mValueViews)
        {
            // Each tile's tag selects its configured value in the tour category. The value's title
            // resource becomes the unit label, and the ordinal of its type is passed along with
            // its key.
            TripComputerValue value = preferences.getConfig(rivv.getTag(), TripComputerPreferences.ValueType.TOUR);
            String unitLabel = getResources().getString(value.getTitleRes());
            rivv.setContent(value.getKey(), unitLabel, value.getType().ordinal());
            // The event type looked up for the value's key decides which trip-computer updates are
            // routed to this tile.
            registerUpdateHandler(TripComputerEntries.getEventType(value.getKey()), rivv);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removes every handler added in onResume, so the trip computer stops pushing updates to
        // this paused view.
        unregisterUpdateHandlers();
    }

    /**
     * Delegates to the hosting screen, which returns the list it was constructed with.
     */
    public ArrayList<ElevationPointList> getElevationPointListArray()
    {
        return ((AltitudeProfileFragment.Callback)getScreen()).getElevationPointListArray();
    }

    /**
     * Creates a handler for the event type and tile, records it so unregisterUpdateHandlers can
     * remove it, then registers it through registerHandlerSticky on the screen's trip computer.
     */
    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventType, RouteInfoValueView view)
    {
        synchronized(mRegisteredHandlers)
        {
            TripComputerFragment.TripComputerUpdateHandler<?> tripHandler =
                    new TripComputerFragment.TripComputerUpdateHandler(eventType, view);
            mRegisteredHandlers.add(tripHandler);
            ((AltitudeProfileFragment.Callback)getScreen()).getTripComputer().registerHandlerSticky(tripHandler);
        }
    }

    /**
     * Unregisters each recorded handler from the screen's trip computer, then empties the list so
     * a later resume starts from none.
     */
    private void unregisterUpdateHandlers()
    {
        synchronized(mRegisteredHandlers)
        {
            for (TripComputerFragment.TripComputerUpdateHandler<?> handler : mRegisteredHandlers)
            {
                ((AltitudeProfileFragment.Callback)getScreen()).getTripComputer().unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }
}

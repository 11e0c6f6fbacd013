/*
 * Builds one of several destination-entry menus, with the layout picked by the menu layout type
 * passed to newInstance, and hands each button press to the hosting screen by casting it to
 * Callback. newInstance stores the type's ordinal in the fragment arguments. onCreateView reads
 * the ordinal back, inflates that type's layout and looks up every button; a button the layout
 * lacks stays null. onResume then attaches listeners to the buttons it found and adds a " (PRO)"
 * suffix to features that are unavailable. Two flags record the suffix so it is not added again,
 * and the getters and setters let the host persist those flags.
 */
package com.mirator.fona.ui.locationentry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.ui.locationentry.home.HomePrefs;

import de.unitednavigation.fona.R;

/**
 * A simple fragment that prompt a destination and a destination menu.
 */
public class LocationEntryMenuFragment extends FonaFragment {

    /**
     * Bundle key under which newInstance writes the layout type's ordinal and onCreateView reads
     * it back.
     */
    private static final String KEY_LOCATION_ENTRY_MENU_LAYOUT_TYPE = "keyLocationEntryMenuLayoutType";

    /**
     * The hosting screen must implement this interface, because each click listener casts
     * getScreen() to Callback; if it doesn't, the cast throws ClassCastException on the first
     * click.
     */
    public interface Callback {
        void onClickSelectPoiLayers();
        void onClickEnterAddress();
        void onClickAroundDestination();
        void onClickAroundWaypoint();
        void onClickPickFromMap();
        void onClickHome();
        void onClickRecentDestinations();
        void onClickEnterCoordinates();
        void onClickAroundCurrentPosition();
        void onClickOnlineSearch();
    }

    /**
     * Wraps one route point string, set in the constructor and read through getRoutePoint.
     */
    public static class DestinationSet {

        private String mRoutePoint;

        public DestinationSet(String routePoint) {
            mRoutePoint = routePoint;
        }

        public String getRoutePoint() {
            return mRoutePoint;
        }
    }

    /**
     * The button fields stay null whenever the inflated layout has no view with the matching ID,
     * and every use in onResume and setEnableOnlineSearch checks for null first.
     */
    Button mEnterAddressButton;

    Button mSelectPoiLayersButton;

    Button mPickFromMapButton;

    Button mHomeButton;

    /**
     * This field is looked up with the same ID as mHomeButton, so the label text set in onResume
     * replaces the text of the home button itself.
     */
    Button mHomeButtonLabel;

    Button mCoordiantesButton;

    Button mAroundCurrentPositionButton;

    Button mAroundDestinationButton;

    Button mAroundWaypointButton;

    private Button mRecentDestinationsButton;

    Button mBtnOnlineSearch;

    private LocationEntryFlow.MenuLayoutType mMenuLayoutType;
    /**
     * The flags are needed because TextView.append adds to the existing text; without them each
     * onResume would add another " (PRO)" to the label.
     */
    private boolean mIsProShownForPois = false;
    private boolean mIsProShownForWaypoints = false;

    /**
     * Only the ordinal is stored, so reading it back depends on MenuLayoutType keeping the same
     * constant order.
     */
    public static LocationEntryMenuFragment newInstance(LocationEntryFlow.MenuLayoutType menuType) {
        LocationEntryMenuFragment fragment = new LocationEntryMenuFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LOCATION_ENTRY_MENU_LAYOUT_TYPE, menuType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle icicle) {

        // getArguments() is only non-null when the fragment was built through newInstance; if the
        // key is missing, getInt returns 0 and the first enum constant is chosen.
        int ordinal = getArguments().getInt(KEY_LOCATION_ENTRY_MENU_LAYOUT_TYPE);
        LocationEntryFlow.MenuLayoutType[] values = LocationEntryFlow.MenuLayoutType.values();
        mMenuLayoutType = values[ordinal];

        View view = inflater.inflate(mMenuLayoutType.getLayoutId(), root, false);

        // The POI search menu hides the app icon, and every other layout type shows it.
        switch (mMenuLayoutType) {
            case POI_SEARCH:
                hideAppIcon();
                break;
            default:
                showAppIcon();
        }
        // findViewById returns null for IDs the chosen layout doesn't contain, which is how each
        // layout type exposes only its own buttons.
        mEnterAddressButton = (Button) view.findViewById(R.id.btn_destination_address);
        mSelectPoiLayersButton = (Button) view.findViewById(R.id.btn_destination_poi);
        mPickFromMapButton = (Button) view.findViewById(R.id.btn_destination_pick_from_map);
        mHomeButton = (Button) view.findViewById(R.id.btn_destination_home);
        mHomeButtonLabel = (Button) view.findViewById(R.id.btn_destination_home);
        mCoordiantesButton = (Button) view.findViewById(R.id.btn_destination_coordinates);
        mAroundCurrentPositionButton = (Button) view.findViewById(R.id.btn_poisearch_around_position);
        mAroundDestinationButton = (Button) view.findViewById(R.id.btn_poisearch_around_destination);
        mAroundWaypointButton = (Button) view.findViewById(R.id.btn_destination_waypoints);
        mRecentDestinationsButton = (Button) view.findViewById(R.id.btn_destination_recent_destinations);
        mBtnOnlineSearch = (Button) view.findViewById(R.id.btn_destination_online_search);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // getScreen() must already be attached with a context here, because the feature manager is
        // fetched from the application through it.
        final FeatureManager featureManager = FonaApplication.get(getScreen().getContext()).getFonaModel().getFeatureManager();

        if (mEnterAddressButton != null) {
            mEnterAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickEnterAddress();
                }
            });
        }

        if (mSelectPoiLayersButton != null) {
            // POI availability is checked with the button's own view ID, and the suffix is added
            // only on the first resume that finds the feature unavailable.
            if (featureManager.isAvailable(R.id.btn_destination_poi) == false && mIsProShownForPois == false) {
                mSelectPoiLayersButton.append(" (PRO)");
                mIsProShownForPois = true;
            }

            mSelectPoiLayersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickSelectPoiLayers();
                }
            });
        }

        if(mPickFromMapButton != null) {

            mPickFromMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickPickFromMap();
                }
            });
        }

        if(mHomeButton != null) {
            mHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickHome();
                }
            });
        }

        // The home prefs are loaded again on every resume, so the label reflects a home address
        // that was set or cleared while this menu was hidden.
        HomePrefs homePrefs = HomePrefs.load();

        if(mHomeButtonLabel != null) {
            // A null address shows the "address not set" string; any other value shows the plain
            // home label.
            mHomeButtonLabel.setText(homePrefs.getAddress() == null
                    ? R.string.destinationmenu_home_addressNotSet
                    : R.string.destinationmenu_home);
        }


        if(mCoordiantesButton != null) {
            mCoordiantesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickEnterCoordinates();
                }
            });
        }

        if(mRecentDestinationsButton != null) {

            mRecentDestinationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickRecentDestinations();
                }
            });
        }

        if(mAroundCurrentPositionButton != null) {
            mAroundCurrentPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickAroundCurrentPosition();
                }
            });
        }

        if(mAroundDestinationButton != null) {
            mAroundDestinationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickAroundDestination();
                }
            });
        }

        if(mAroundWaypointButton != null) {

            // The waypoint button's availability is checked with R.id.nav_action_waypoints, not
            // with its own button ID.
            if (featureManager.isAvailable(R.id.nav_action_waypoints) == false && mIsProShownForWaypoints == false) {
                mAroundWaypointButton.append(" (PRO)");
                mIsProShownForWaypoints = true;
            }

            mAroundWaypointButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickAroundWaypoint();
                }
            });
        }

        if(mBtnOnlineSearch != null) {
            mBtnOnlineSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LocationEntryMenuFragment.Callback) getScreen()).onClickOnlineSearch();
                }
            });
        }

    }

    /**
     * The button is looked up through getView(), so this must be called after onCreateView;
     * getView() is null before that point. INVISIBLE keeps the button's space in the layout.
     */
    public void setEnableCurrentDestination(boolean enable) {
        Button aroundDestinationButton = (Button) getView().findViewById(R.id.btn_poisearch_around_destination);

        if (aroundDestinationButton != null) {
            aroundDestinationButton.setVisibility(enable == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Visibility changes only in the POI search layout; in every other layout the button keeps its
     * state, whatever the value of enable.
     */
    public void setEnableAroundWaypoint(boolean enable) {
        Button aroundWaypointButton = (Button) getView().findViewById(R.id.btn_destination_waypoints);

        if (aroundWaypointButton != null) {
            if (mMenuLayoutType == LocationEntryFlow.MenuLayoutType.POI_SEARCH) {
                aroundWaypointButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing when the current layout has no online search button.
     */
    public void setEnableOnlineSearch(boolean enable) {
        if (mBtnOnlineSearch != null) {
            mBtnOnlineSearch.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The host screen uses these accessors to write the PRO flags into its saved state and to set
     * them again on restore.
     */
    public boolean isIsProShownForPois() {
        return mIsProShownForPois;
    }

    public void setIsProShownForPois(boolean isProShownForPois) {
        mIsProShownForPois = isProShownForPois;
    }

    public boolean isIsProShownForWaypoints() {
        return mIsProShownForWaypoints;
    }

    public void setIsProShownForWaypoints(boolean isProShownForWaypoints) {
        mIsProShownForWaypoints = isProShownForWaypoints;
    }

}

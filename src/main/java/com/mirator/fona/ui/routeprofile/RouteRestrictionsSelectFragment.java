/*
 * Shows a dialog with the route restrictions of the active route profile, lets the user pick one
 * option for each, and writes the choices back onto that profile's avoid-type collection.
 * onCreateView must run first, because it binds the list view, OK button and context that onResume
 * uses. Each onResume reloads the preferences and rebuilds one Restriction row per visible avoid
 * type, holding its option texts, icons and the index that matches the stored flag, then hands the
 * rows to a new adapter. Pressing OK turns each row's selected index back into a flag and stores
 * it in the same collection. It then sets the Steps flag from the road user and passes the
 * collection to the hosting screen.
 */
package com.mirator.fona.ui.routeprofile;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Registers itself as the OK button's click listener, so onClick only reacts to that button's id.
 */
public class RouteRestrictionsSelectFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Must be implemented by the hosting screen: onClick casts getScreen() to this type, so a host
     * without it fails with a ClassCastException when OK is pressed.
     */
    public interface CallbackRestriction {
        void onRestrictionsSelected(RouteOptionsService.RouteAvoidTypes ratArray);
    }

    ListView mListView;
    Button mBtnOk;

    /**
     * Avoid-type collection of the active profile. It is read in onResume, updated through setFlag
     * in onClick, and then passed to the callback.
     */
    RouteOptionsService.RouteAvoidTypes mRatArray;

    /**
     * One row per visible avoid type, in the order of mRatArray. A row's position in its option
     * list is the index that the two switches translate to and from a flag.
     */
    Restriction[] mRestrictions;
    Context mContext;

    /**
     * Reloaded on each onResume; this class never calls save on it.
     */
    RouteCalcPreferences mRcp;

    /**
     * Road user of the active profile. Both switches branch on it, so one type can offer different
     * option lists to different road users.
     */
    RouteCalcOptions.RoadUser mRoadUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_route_restrictions, container, false);

        getDialog().setTitle(R.string.route_profile_restrictions_title);

        mListView = v.findViewById(R.id.lvRestrictions);
        mBtnOk = v.findViewById(R.id.btnOk);
        mBtnOk.setOnClickListener(this);
        // Kept for building Restriction rows in onResume, which runs after this method.
        mContext = v.getContext();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Resources rs = getResources();

        // The road user and the slot count both come from the profile of the actual profile type,
        // so the list always reflects the active profile only.
        mRcp = RouteCalcPreferences.load();
        RouteOptionsService.UserProfileType userProfileType = mRcp.getActualProfileType();
        RouteOptionsService.UserProfile profileType = mRcp.getProfile(userProfileType);

        mRatArray = profileType.getRouteAvoidTypes();
        mRoadUser = profileType.getRoadUser();

        // The slot count is fixed per road user and must equal the number of types isVisible
        // accepts for that profile. Each visible type is written to the next slot, and onClick
        // reads every slot. For example, a SpedelecBike profile gets 6 slots, any other bicycle
        // profile 10, and pedestrian, car or motorbike 5; any other road user gets 0.
        int length = 0;

        if ( profileType.getRoadUser() == RouteCalcOptions.RoadUser.BICYCLE) {
            length = (userProfileType == RouteOptionsService.UserProfileType.SpedelecBike) ? 6 : 10;
        } else if ( profileType.getRoadUser() == RouteCalcOptions.RoadUser.PEDESTRIAN
                || profileType.getRoadUser() == RouteCalcOptions.RoadUser.CAR
                || profileType.getRoadUser() == RouteCalcOptions.RoadUser.MOTORBIKE )
            length = 5;

        mRestrictions =  new Restriction[length];

        // Next free slot in mRestrictions. It advances only for visible types, so hidden types
        // leave no gaps.
        int indx = 0;
        for ( int i = 0; i < mRatArray.size(); i++ ) {
            RouteOptionsService.RouteAvoidType routeAvoidType = mRatArray.get(i);

            ArrayList<String> iconDesc = new ArrayList<>();
            // Room for up to three option icons; types with only two options leave the third entry
            // at 0.
            int[] iconResId = new int[3];
            RouteOptionsService.RouteFlag routeFlag = routeAvoidType.getFlag();
            // Stays -1 when a case adds no options, for example FixedRopeRoutes for a road user
            // other than pedestrian; that row then has an empty option list.
            int selectedIndex = -1;
            // Hidden types get no row. Options are added in the order Use, Avoid, NoUse (or
            // Prefer, Use), and the selected index is the stored flag's position in that order.
            if ( mRatArray.isVisible(profileType, routeAvoidType, userProfileType) ) {
                switch (routeAvoidType.getType()) {
                    case HikingTrails:
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_hiking_trails_use));
                            iconDesc.add(rs.getString(R.string.restriction_hiking_trails_avoid));
                            iconDesc.add(rs.getString(R.string.restriction_hiking_trails_nouse));
                            iconResId[0] = R.drawable.ic_route_options_use_hiking_trails;
                            iconResId[1] = R.drawable.ic_route_options_avoid_hiking_trails;
                            iconResId[2] = R.drawable.ic_route_options_exclude_hiking_trails;
                            // Any flag other than Use or Avoid, NoUse included, selects the third
                            // option, index 2.
                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else if ( routeFlag == RouteOptionsService.RouteFlag.Avoid )
                                selectedIndex = 1;
                            else
                                selectedIndex = 2;
                        } else {
                            // Non-bicycle users choose between Prefer and Use, with Prefer at
                            // index 0. For Bypaths, index 0 means Use instead, so what an index
                            // means depends on both the type and the road user.
                            iconDesc.add(rs.getString(R.string.restriction_hiking_trails_prefer));
                            iconDesc.add(rs.getString(R.string.restriction_hiking_trails_use));
                            iconResId[0] = R.drawable.ic_route_options_prefer_hiking_trails;
                            iconResId[1] = R.drawable.ic_route_options_use_hiking_trails;
                            if ( routeFlag == RouteOptionsService.RouteFlag.Prefer )
                                selectedIndex = 0;
                            else // Use
                                selectedIndex = 1;
                        }
                        break;
                    case Bypaths:
                        // Bicycles get a third NoUse option for bypaths; other road users only get
                        // Use and Avoid, with any non-Use flag shown as Avoid.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_bypath_use));
                            iconDesc.add(rs.getString(R.string.restriction_bypath_avoid));
                            iconDesc.add(rs.getString(R.string.restriction_bypath_nouse));
                            iconResId[0] = R.drawable.ic_route_options_use_paths;
                            iconResId[1] = R.drawable.ic_route_options_avoid_paths;
                            iconResId[2] = R.drawable.ic_route_options_exclude_paths;
                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else if ( routeFlag == RouteOptionsService.RouteFlag.Avoid )
                                selectedIndex = 1;
                            else
                                selectedIndex = 2;
                        } else {
                            iconDesc.add(rs.getString(R.string.restriction_bypath_use));
                            iconDesc.add(rs.getString(R.string.restriction_bypath_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_paths;
                            iconResId[1] = R.drawable.ic_route_options_avoid_paths;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;
                    // Ferries offer three options to every road user that sees them, with no
                    // road-user check.
                    case Ferries:
                        iconDesc.add(rs.getString(R.string.restriction_ferries_use));
                        iconDesc.add(rs.getString(R.string.restriction_ferries_avoid));
                        iconDesc.add(rs.getString(R.string.restriction_ferries_nouse));
                        iconResId[0] = R.drawable.ic_route_options_use_ferries;
                        iconResId[1] = R.drawable.ic_route_options_avoid_ferries;
                        iconResId[2] = R.drawable.ic_route_options_exclude_ferries;
                        if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                            selectedIndex = 0;
                        else if ( routeFlag == RouteOptionsService.RouteFlag.Avoid )
                            selectedIndex = 1;
                        else
                            selectedIndex = 2;
                        break;
                    // Tunnels offer two options to every road user; any flag other than Use shows
                    // as index 1.
                    case Tunnels:
                        iconDesc.add(rs.getString(R.string.restriction_tunnels_use));
                        iconDesc.add(rs.getString(R.string.restriction_tunnels_avoid));
                        iconResId[0] = R.drawable.ic_route_options_use_tunnels;
                        iconResId[1] = R.drawable.ic_route_options_avoid_tunnels;

                        if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                            selectedIndex = 0;
                        else // Avoid
                            selectedIndex = 1;
                        break;
                    case FixedRopeRoutes:
                        // Only pedestrians get options for fixed rope routes.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.PEDESTRIAN) {
                            iconDesc.add(rs.getString(R.string.restriction_fixed_rope_use));
                            iconDesc.add(rs.getString(R.string.restriction_fixed_rope_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_fixed_rope_routes;
                            iconResId[1] = R.drawable.ic_route_options_avoid_fixed_rope_routes;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;

                    case BicyclePaths:
                        // Only bicycles get options for bicycle paths; for other road users the
                        // row keeps an empty list and index -1.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_bicycle_paths_use));
                            iconDesc.add(rs.getString(R.string.restriction_bicycle_paths_avoid));
                            iconDesc.add(rs.getString(R.string.restriction_bicycle_paths_nouse));
                            iconResId[0] = R.drawable.ic_route_options_use_bicycle_paths;
                            iconResId[1] = R.drawable.ic_route_options_avoid_bicycle_paths;
                            iconResId[2] = R.drawable.ic_route_options_exclude_bicycle_paths;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else if ( routeFlag == RouteOptionsService.RouteFlag.Avoid )
                                selectedIndex = 1;
                            else
                                selectedIndex = 2;
                        }
                        break;

                    case CarRoads:
                        // Only bicycles get options for car roads.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_car_roads_use));
                            iconDesc.add(rs.getString(R.string.restriction_car_roads_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_car_roads;
                            iconResId[1] = R.drawable.ic_route_options_avoid_car_roads;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;
                    case UnpavedRoads:
                        // Only bicycles get the three unpaved-road options.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_unpaved_roads_use));
                            iconDesc.add(rs.getString(R.string.restriction_unpaved_roads_avoid));
                            iconDesc.add(rs.getString(R.string.restriction_unpaved_roads_nouse));
                            iconResId[0] = R.drawable.ic_route_options_use_unpaved;
                            iconResId[1] = R.drawable.ic_route_options_avoid_unpaved;
                            iconResId[2] = R.drawable.ic_route_options_exclude_unpaved;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else if ( routeFlag == RouteOptionsService.RouteFlag.Avoid )
                                selectedIndex = 1;
                            else
                                selectedIndex = 2;
                        }
                        break;
                    // Only bicycles get options for extreme downhill slopes.
                    case ExtremeSlopeDown:
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_extreme_slope_down_use));
                            iconDesc.add(rs.getString(R.string.restriction_extreme_slope_down_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_extreme_slope_down;
                            iconResId[1] = R.drawable.ic_route_options_avoid_extreme_slope_down;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;
                    case RoadChange:
                        // Offered to bicycle, car and motorbike, but not to pedestrians.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE || mRoadUser == RouteCalcOptions.RoadUser.CAR
                                || mRoadUser == RouteCalcOptions.RoadUser.MOTORBIKE) {
                            iconDesc.add(rs.getString(R.string.restriction_road_change_use));
                            iconDesc.add(rs.getString(R.string.restriction_road_change_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_road_change;
                            iconResId[1] = R.drawable.ic_route_options_avoid_road_change;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;

                    // The options are Use and NoUse, with no Avoid, so index 1 means NoUse both
                    // here and in onClick.
                    case AgainstOneWay:
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            iconDesc.add(rs.getString(R.string.restriction_against_one_way_use));
                            iconDesc.add(rs.getString(R.string.restriction_against_one_way_nouse));
                            iconResId[0] = R.drawable.ic_route_options_use_one_way;
                            iconResId[1] = R.drawable.ic_route_options_exclude_one_way;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else
                                selectedIndex = 1;
                        }
                        break;
                    case Highways:
                        // Highways are offered only to car and motorbike.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.CAR || mRoadUser == RouteCalcOptions.RoadUser.MOTORBIKE) {
                            iconDesc.add(rs.getString(R.string.restriction_highways_use));
                            iconDesc.add(rs.getString(R.string.restriction_highways_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_highway;
                            iconResId[1] = R.drawable.ic_route_options_avoid_highway;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;
                    case Toll:
                        // Offered to car and motorbike, and also to the SpedelecBike profile even
                        // though its road user is bicycle.
                        if ( mRoadUser == RouteCalcOptions.RoadUser.CAR || mRoadUser == RouteCalcOptions.RoadUser.MOTORBIKE
                                || userProfileType == RouteOptionsService.UserProfileType.SpedelecBike) {
                            iconDesc.add(rs.getString(R.string.restriction_toll_use));
                            iconDesc.add(rs.getString(R.string.restriction_toll_avoid));
                            iconResId[0] = R.drawable.ic_route_options_use_toll;
                            iconResId[1] = R.drawable.ic_route_options_avoid_toll;

                            if ( routeFlag == RouteOptionsService.RouteFlag.Use )
                                selectedIndex = 0;
                            else // Avoid
                                selectedIndex = 1;
                        }
                        break;

                    // An unhandled type is only logged, and a row is still created for it below
                    // with no options and index -1. The same type then reaches the default branch
                    // in onClick, which throws FonaException.
                    default:
                        Timber.d("RouteRestrictions: Wrong route avoid type!");
                        break;
                }

                // The row receives the list view along with its option data. onClick reads the
                // user's selection back through mSelIndex.
                Restriction restriction = new Restriction(mContext, routeAvoidType.getType(), iconDesc, iconResId, selectedIndex, mListView);
                mRestrictions[indx++] = restriction;
            }
        }

        // A new adapter on each resume replaces the previous rows.
        RouteRestrictionsAdapter adapter = new RouteRestrictionsAdapter(mRestrictions);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.btnOk ) {
            // Reads every slot of mRestrictions, so onResume must have filled it before OK can be
            // handled.
            for (int i = 0; i < mRestrictions.length; ++i) {
                Restriction res = mRestrictions[i];

                RouteOptionsService.RouteAvoidTypeEnum type = res.getType();
                int selIndex = res.mSelIndex;

                // NoUse is only a starting value: every listed case assigns a flag, and any other
                // type throws.
                RouteOptionsService.RouteFlag flag = RouteOptionsService.RouteFlag.NoUse;

                // This mapping mirrors the switch in onResume and must stay in step with it. For
                // example, a Ferries row built from Avoid shows index 1, which maps back to Avoid
                // here, and index 2 maps to NoUse.
                switch (type) {
                    case HikingTrails:
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            if ( selIndex == 0 )
                                flag = RouteOptionsService.RouteFlag.Use;
                            else if ( selIndex == 1 )
                                flag = RouteOptionsService.RouteFlag.Avoid;
                            else
                                flag = RouteOptionsService.RouteFlag.NoUse;
                        } else {
                            // Index 0 becomes Prefer; any other index, including -1, becomes Use.
                            if ( selIndex == 0 )
                                flag = RouteOptionsService.RouteFlag.Prefer;
                            else // Use
                                flag = RouteOptionsService.RouteFlag.Use;
                        }
                        break;
                    case Bypaths:
                        if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                            if ( selIndex == 0 )
                                flag = RouteOptionsService.RouteFlag.Use;
                           else if ( selIndex == 1 )
                                flag = RouteOptionsService.RouteFlag.Avoid;
                            else
                                flag = RouteOptionsService.RouteFlag.NoUse;
                        } else {
                            if ( selIndex == 0 )
                                flag = RouteOptionsService.RouteFlag.Use;
                            else // Avoid
                                flag = RouteOptionsService.RouteFlag.Avoid;
                        }
                        break;
                    case Ferries:
                    case BicyclePaths:
                    case UnpavedRoads:
                        // Three-option types: 0 gives Use, 1 gives Avoid, and everything else,
                        // including -1, gives NoUse.
                        if ( selIndex == 0 )
                            flag = RouteOptionsService.RouteFlag.Use;
                        else if ( selIndex == 1 )
                            flag = RouteOptionsService.RouteFlag.Avoid;
                        else
                            flag = RouteOptionsService.RouteFlag.NoUse;
                        break;
                    case Tunnels:
                    case FixedRopeRoutes:
                    case CarRoads:
                    case ExtremeSlopeDown:
                    case RoadChange:
                    case Highways:
                    case Toll:
                        // Two-option types: only index 0 gives Use, so an option-less row with
                        // index -1 yields Avoid.
                        if ( selIndex == 0 )
                            flag = RouteOptionsService.RouteFlag.Use;
                        else // Avoid
                            flag = RouteOptionsService.RouteFlag.Avoid;
                        break;

                    case AgainstOneWay:
                        // Any index other than 0 gives NoUse, matching the two options built in
                        // onResume.
                        if ( selIndex == 0 )
                            flag = RouteOptionsService.RouteFlag.Use;
                        else // NoUse
                            flag = RouteOptionsService.RouteFlag.NoUse;
                        break;

                    default:
                        throw new FonaException("wrong route restriction type!");
                }

                // setFlag returns false when the collection does not accept the type, and that
                // aborts the confirmation with FonaException. Flags already set for earlier rows
                // stay changed in mRatArray.
                boolean rc = mRatArray.setFlag(type, flag);

                if (rc == false)
                    throw new FonaException("Wrong type to set RouteRestrictions!");
            }

            // Steps has no row in the list, so its flag comes from the road user alone: NoUse for
            // bicycles, Use for every other road user.
            RouteOptionsService.RouteFlag flag;
            if ( mRoadUser == RouteCalcOptions.RoadUser.BICYCLE) {
                flag = RouteOptionsService.RouteFlag.NoUse;
            } else
                flag = RouteOptionsService.RouteFlag.Use;

            // After Steps is set, the finished collection goes to the hosting screen through
            // CallbackRestriction.
            mRatArray.setFlag(RouteOptionsService.RouteAvoidTypeEnum.Steps, flag);

            ((CallbackRestriction) getScreen()).onRestrictionsSelected(mRatArray);
        }
    }

}

/*
 * Drives the screen shown after a route calculation. It holds one or more calculated tour sessions
 * and tracks which one is selected. From these it fills a TripComputer with distance, time,
 * destination and altitude figures for the fragment to show. The fragment calls back through the
 * Callback and IModelController methods to change the selection, read the combined bounding box,
 * request an elevation profile and estimate range. Elevation data is fetched on an AsyncTask from
 * a snapshot of the session list, and its result updates the fragment, the trip computer and
 * mResult, which calcRange then reads. Menu actions and route-info clicks leave the screen by
 * posting flow events, and session handles, destinations, profile, tab and flag survive recreation
 * through onSaveState and onRestoreState.
 */
package com.mirator.fona.ui.routecalculation;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfileType;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.util.ArgUtils;
import com.mirator.fona.ui.altitudeprofile.AltitudeProfileScreen;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Route Calculated controller
 */
public class RouteCalculatedScreen extends BaseScreen<RouteCalculatedFragment> implements RouteCalculatedFragment.Callback,
        IModelController {

    /**
     * previous created tour session
     */
    private List<TourSession> mTourSessions = new ArrayList<TourSession>(1);

    /**
     * selected index
     */
    private int mSelectedIndex = 0;

    /**
     * trip computer instance
     */
    private TripComputer mTripComputer = new TripComputer();

    /**
     * argument as member
     */
    private ILocation[] mDestinations;

    /**
     * argument as member
     */
    private UserProfileType mProfile;

    /**
     * flag whether alternative routes are shown
     */
    private boolean mShowAlternativeRoutes;

    /**
     * result elevation point list;
     */
    private ElevationPointList mResult;

    /** the Bundle key used to store the tour session */
    private static final String KEY_TOUR_SESSION = "keyTourSession";

    /** the Bundle key used to store the tour session */
    private static final String KEY_TOUR_SESSION2 = "keyTourSession2";

    /** the Bundle key used to store the tour session */
    private static final String KEY_TOUR_SESSION3 = "keyTourSession3";

    /** the Bundle key used to store the selected index */
    private static final String KEY_SEL_INDEX = "keySelIndex";

    /** the Bundle key used to store the destination list */
    private static final String KEY_DESTINATIONS = "keyDestinations";

    /** the Bundle key used to store the user profile */
    private static final String KEY_PROFILE = "keyProfile";

    /** the Bundle key used to store the current tab */
    private static final String KEY_CURRENT_TAB = "keyCurrentTab";

    /** the Bundle key used to store the if alternatives where shown */
    private static final String KEY_SHOW_ALTERNATIVES = "keyShowAlternatives";

    /** the currently selected tab id */
    private String mCurrentTab;

    /**
     * No-argument constructor that leaves the session list empty until init or onRestoreState
     * fills it. createFragment needs at least one session and one destination before it runs.
     */
    @SuppressWarnings("unused")
    public RouteCalculatedScreen() {
        super(false);
    }

    /**
     * constructor
     *
     * @param session            the session
     * @param destinations       the destinations
     * @param profile            the profile
     * @param showAlternatives   flag about showing alternatives
     */
    public RouteCalculatedScreen(List<TourSession> session, ILocation[] destinations, UserProfileType profile,
            boolean showAlternatives) {
        super(false);
        // Only the session list is checked here; destinations and profile are stored as given.
        ArgUtils.checkArgNotNull(session, "tourSession was null");
        // init is synchronized on this screen, the same monitor that getTourSessions,
        // getSelectedIndex and the snapshot in requestElevationPointList use.
        init(session, destinations, profile, showAlternatives);
    }

    public synchronized void init(List<TourSession> session, ILocation[] destinations, UserProfileType profile,
            boolean showAlternatives) {
        // Builds a new list and copies into it, so later changes to the caller's list do not reach
        // this screen.
        mTourSessions = new ArrayList<>();
        mTourSessions.addAll(session);
        mDestinations = destinations;
        mProfile = profile;
        mShowAlternativeRoutes = showAlternatives;
        // Keeps a selection from an earlier init only while it still fits the new list. For
        // example, a stored index of 2 followed by init with one session resets the index to 0.
        if (mSelectedIndex >= mTourSessions.size()) {
            mSelectedIndex = 0;
        }
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        Gson gson = GsonHelper.gsonInstance();
        bundle.putInt(KEY_SEL_INDEX, mSelectedIndex);
        // Sessions are not stored themselves; each is saved as an int handle under its own key,
        // with the first three in list order. onRestoreState looks those handles up again in the
        // TourModule.
        if ( mTourSessions != null && mTourSessions.size() > 0) {
            bundle.putInt(KEY_TOUR_SESSION, mTourSessions.get(0).getHandle());
            if (mTourSessions.size() > 1) {
                bundle.putInt(KEY_TOUR_SESSION2, mTourSessions.get(1).getHandle());
            }
            if (mTourSessions.size() > 2) {
                bundle.putInt(KEY_TOUR_SESSION3, mTourSessions.get(2).getHandle());
            }
        }
        if (mDestinations != null) {
            GsonHelper.storeLocations(bundle, KEY_DESTINATIONS, mDestinations);
        }
        if (mProfile != null) {
            // The profile is written as JSON with the shared Gson instance and read back with the
            // same instance in onRestoreState.
            bundle.putString(KEY_PROFILE, gson.toJson(mProfile));
        }
        if (mCurrentTab != null) {
            bundle.putString(KEY_CURRENT_TAB, mCurrentTab);
        }
        bundle.putBoolean(KEY_SHOW_ALTERNATIVES, mShowAlternativeRoutes);
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        Gson gson = GsonHelper.gsonInstance();
        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
        TourModule tourModule = fonaModel.getTourModule();
        // Bundle.getInt returns 0 for a missing key, so a handle of 0 is read as "no session
        // stored".
        mSelectedIndex = bundle.getInt(KEY_SEL_INDEX);
        mTourSessions.clear();
        // Keys are read in the saved order, so the first restored session is the one
        // createFragment, onContextAvailable and getBoundingBox treat as the primary route.
        if (bundle.getInt(KEY_TOUR_SESSION) != 0){
            mTourSessions.add(tourModule.getTourSession(bundle.getInt(KEY_TOUR_SESSION)));
        }
        if (bundle.getInt(KEY_TOUR_SESSION2) != 0){
            mTourSessions.add(tourModule.getTourSession(bundle.getInt(KEY_TOUR_SESSION2)));
        }
        if (bundle.getInt(KEY_TOUR_SESSION3) != 0){
            mTourSessions.add(tourModule.getTourSession(bundle.getInt(KEY_TOUR_SESSION3)));
        }
        mDestinations = GsonHelper.loadLocations(gson, bundle, KEY_DESTINATIONS);
        String profileJson = bundle.getString(KEY_PROFILE);
        if (profileJson != null) {
            // When no profile JSON was saved, mProfile keeps whatever value it already had.
            mProfile = gson.fromJson(profileJson, UserProfileType.class);
        }
        if (bundle.getString(KEY_CURRENT_TAB) != null) {
            mCurrentTab = bundle.getString(KEY_CURRENT_TAB, "tab1");
        }
        mShowAlternativeRoutes = bundle.getBoolean(KEY_SHOW_ALTERNATIVES);
    }

    /**
     * Posted when guidance starts; its payload is the single session left after the others are
     * deleted.
     */
    public static class StartGuidanceEvent extends PayloadFlowEvent<TourSession> {
        public StartGuidanceEvent(TourSession session) {
            super(session);
        }
    }

    public void startGuidance(int selectedIndex) {
        int mSelectedIndex = this.mSelectedIndex;
        // Every session whose handle differs from the selected session's handle is deleted from
        // the TourModule. Only the session at the stored selected index survives, and it is then
        // posted.
        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
        Iterator<TourSession> it = mTourSessions.iterator();
        while (it.hasNext()) {
            TourSession tempSession = it.next();
            if (mTourSessions.get(mSelectedIndex).getHandle() != tempSession.getHandle()) {
                fonaModel.getTourModule().deleteTourSession(tempSession);
            }
        }
        post(new StartGuidanceEvent(mTourSessions.get(mSelectedIndex)));
    }

    public static class CalculateAlternativeEvent extends PayloadFlowEvent<List<TourSession>> {
        public CalculateAlternativeEvent(List<TourSession> tourSessions) {
            super(tourSessions);
        }
    }

    /**
     * Hands the whole current session list to whoever handles the event.
     */
    public void calculateAlternatives() {
        post(new CalculateAlternativeEvent(mTourSessions));
    }

    @Override
    protected void onContextAvailable(Context context) {
        // Seeds the trip computer from the first session and from the last destination, the final
        // stop of a multi-stop route. setSelectedIndex later replaces these figures for another
        // session.
        if ( mTourSessions != null && mTourSessions.size() > 0) {
            mTripComputer.setDistanceToDestination(mTourSessions.get(0).getDistance());
            mTripComputer.setRemainingTime(mTourSessions.get(0).getDuration());
        }
        if ( mDestinations != null && mDestinations.length > 0){
            mTripComputer.setDestinationLocation(mDestinations[mDestinations.length -1]);
        }
    }

    @Override
    protected RouteCalculatedFragment createFragment() {
        // Needs at least one session and a non-empty destination array; an empty list or array
        // makes this call throw.
        return RouteCalculatedFragment.newInstance(getContext(), mTourSessions.get(0),
                mDestinations[mDestinations.length -1], mProfile);
    }

    @Override
    public int getTitleId() {
        return R.string.routecalculated_actionbartitle;
    }

    /*
    Options Menu
     */

    public static class EditNavigationProfileEvent extends PayloadFlowEvent<Object> {
        /**
         * Its payload is the Boolean from isCircuitContext, posted by onOptionsItemSelected.
         */
        public EditNavigationProfileEvent(Object payload) {
            super(payload);
        }
    }

    public static class ChangeNavigationProfileEvent extends PayloadFlowEvent<Object> {
        public ChangeNavigationProfileEvent(Object payload) {
            super(payload);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        // Returns true for the four handled menu ids; any other id goes to the base class and its
        // answer is returned unchanged.
        switch (pMenuItem.getItemId()) {
            case R.id.action_edit_navigation_profile: {
                boolean currentContextChoice = isCircuitContext();
                post(new EditNavigationProfileEvent(currentContextChoice));
                break;
            }
            case R.id.action_change_navigation_profiles: {
                post(new ChangeNavigationProfileEvent(null));
                break;
            }
            case R.id.action_calculate_alternatives: {
                calculateAlternatives();
                // The options menu is rebuilt after the event is posted, so its items can reflect
                // the new state.
                getFragment().getActivity().invalidateOptionsMenu();
                break;
            }
            case R.id.action_start_guidance: {
                startGuidance(mSelectedIndex);
                break;
            }
            default:
                return super.onOptionsItemSelected(pMenuItem);
        }
        return true;
    }

    /*
        Elevation Point List and Trip Computer.
     */

    @Override
    public AABoundingBox getBoundingBox() {
        // Returns null when there are no sessions or the first one is null. Otherwise it starts
        // from a new box built from the first session's box and unions every non-null box in the
        // list, the first one included.
        if (mTourSessions != null && mTourSessions.size() > 0 &&
                mTourSessions.get(0) != null){
            AABoundingBox boundingBox = new AABoundingBox(mTourSessions.get(0).getBoundingBox());
            for (int i = 0; i < mTourSessions.size(); i++) {
                if (mTourSessions.get(i) != null){
                    AABoundingBox tempBoundingBox = mTourSessions.get(i).getBoundingBox();
                    if (tempBoundingBox != null){
                        boundingBox = boundingBox.union(tempBoundingBox);
                    }
                }
            }
            return boundingBox;
        }
        return null;
    }

    @Override
    public void requestElevationPointList(int selectedIndex) {
        //copy the tour sessions for a safer use
        List<TourSession> tourSessionsList = new ArrayList<>();
        // The copy is made under the same lock as init, so the background task works on a stable
        // list even if init replaces mTourSessions meanwhile.
        synchronized (this) {
            tourSessionsList.addAll(mTourSessions);
        }

        new AsyncTask<Integer, Void, ElevationPointList> () {
            // The index is kept in a field of the task so onPostExecute can pass it to the
            // fragment along with the result.
            int mIndex;

            @Override
            protected ElevationPointList doInBackground(Integer... params) {
                FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                TourModule tourModule = fonaModel.getTourModule();
                try {
                    mIndex = params[0];
                    // An index past the end of the snapshot, or a missing TourModule, gives a null
                    // result instead of an exception.
                    if (tourModule == null || tourSessionsList == null || mIndex >= tourSessionsList.size()) {
                        Timber.e("requestElevationPointList: tour session was null or empty!");
                        return null;
                    }
                    TourSession pTourSession = tourSessionsList.get(mIndex);
                    // The session is asked for again by handle, because it may have been deleted
                    // from the TourModule after the snapshot was taken, for example by
                    // startGuidance.
                    if (pTourSession == null
                            || tourModule.getTourSession(pTourSession.getHandle()) == null) {
                        Timber.w("requestElevationPointList: given handle "
                                + (pTourSession == null ? "null" : Integer.toHexString(pTourSession.getHandle()))
                                + " was removed in the meantime!");
                        return null;
                    }
                    try {
                        // The profile is built for the last destination's handle first, and the
                        // following block reads the profile for that same handle.
                        pTourSession.createElevationProfile(pTourSession.getLastDestinationHandle());
                    } catch (Exception e) {
                        Timber.e("failed to create an elevation profile: " + e.getMessage());
                        return null;
                    }

                    try {
                        return pTourSession.getElevationProfile(pTourSession.getLastDestinationHandle())
                                .getElevationPointList();
                    } catch (Exception e) {
                        Timber.e("failed to get an elevation profile: " + e.getMessage());
                        return null;
                    }
                } catch (UserApiError userApiError) {
                    Timber.e("requestElevationPointList returned exception: " + userApiError.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(ElevationPointList pTrackRecord) {
                super.onPostExecute(pTrackRecord);
                // Runs on the main thread, so it may touch the fragment. A null result is passed
                // to the fragment as well, while setRouteInfos ignores it and keeps the previous
                // mResult.
                getFragment().showElevationPointList(pTrackRecord, mIndex);
                getFragment().updateView();
                setRouteInfos(pTrackRecord);
                // Runs the range estimate with 100 percent power and 30 percent difficulty once
                // the new mResult is in place.
                calcRange(100, 30);
            }
        }.execute(selectedIndex);
    }

    /**
     * set route information
     *
     * @param pTrackRecord the result
     */
    private void setRouteInfos(ElevationPointList pTrackRecord) {
        // Null or empty lists leave the trip computer and mResult unchanged.
        if (pTrackRecord != null && !pTrackRecord.isEmpty()) {
            // Total climb figure is up plus down, so 300 m up and 250 m down gives 550.
            mTripComputer.setAltitude(pTrackRecord.getDiffUp() + pTrackRecord.getDiffDown());
            // A missing minimum or maximum point is reported as -1.
            mTripComputer.setMinimumAltitude((int) ((pTrackRecord.getMinHeight() == null) ? -1.0f : pTrackRecord.getMinHeight().getHeight()));
            mTripComputer.setMaximumAltitude((int) ((pTrackRecord.getMaxHeight() == null) ? -1.0f : pTrackRecord.getMaxHeight().getHeight()));
            mTripComputer.setTravelledAltitudeDiffDown(pTrackRecord.getDiffDown());
            mTripComputer.setTravelledAltitudeDiffUp(pTrackRecord.getDiffUp());
            // The spread between highest and lowest point, truncated to int. For example, max
            // 420.7 and min 180.2 gives 240, and 0 if either point is missing.
            mTripComputer.setTravelledAltitudeDiff((pTrackRecord.getMaxHeight() == null || pTrackRecord.getMinHeight() == null) ? 0 : (int) (pTrackRecord.getMaxHeight().getHeight() - pTrackRecord.getMinHeight().getHeight()));
            mResult = pTrackRecord;
        }
    }

    @Override
    public TripComputer getTripComputer() {
        return mTripComputer;
    }

    @Override
    public void onRouteInfoClicked(Object tab) {
        post(new AltitudeProfileScreen.RouteInfoSelectedEvent(tab, getTripComputer()));
    }

    @Override
    public synchronized int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public synchronized void setSelectedIndex(int selectedIndex, ElevationPointList pTrackRecord) {
        mSelectedIndex = selectedIndex;
        setRouteInfos(pTrackRecord);
        // selectedIndex must be a valid index into mTourSessions, or get throws.
        mTripComputer.setDistanceToDestination(
                mTourSessions.get(mSelectedIndex).getDistance());
        mTripComputer.setRemainingTime(mTourSessions.get(mSelectedIndex).getDuration());
    }

    @Override
    public synchronized List<TourSession> getTourSessions() {
        return mTourSessions;
    }

    @Override
    public UserProfileType getUserProfile() {
        return mProfile;
    }

    @Override
    public ILocation[] getDestinations() {
        return mDestinations;
    }

    @Override
    public void setCurrentTab(String currentTab) {
        mCurrentTab = currentTab;
    }

    @Override
    public String getCurrentTab() {
        return mCurrentTab;
    }

    @Override
    public boolean isTrackContext() {
        if (mTourSessions == null || mTourSessions.size() <= 0) {
            return false;
        }
        if (mTourSessions.get(0) == null) {
            return false;
        }
        if (mTourSessions.get(0).getLastDestination() == null) {
            return false;
        }
        // A GPX track handle of -1 means the last destination has no track attached.
        return mTourSessions.get(0).getLastDestination().getGpxTrackHandle() != -1;
    }

    @Override
    public boolean onEnter(Context context) {
        return true;
    }

    /**
     * determine if this is started from the circuit planner ( it could be a required duration or a required length ).
     *
     * @return true if it is started from circuit planner.
     */
    private boolean isCircuitContext() {
        // Each link in the chain is checked for null, so any missing part makes the answer false
        // instead of throwing.
        if (mTourSessions == null || mTourSessions.size() <= 0 || mTourSessions.get(0) == null
            || mTourSessions.get(0).getLastDestination() == null
            || mTourSessions.get(0).getLastDestination().getRouteCalcOptions() == null) {
            return false;
        }
        RouteCalcOptions.SpecialRouteKind specialRouteKind = mTourSessions.get(0).getLastDestination().getRouteCalcOptions().getSpecialRouteKind();
        return specialRouteKind == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_DURATION
                || specialRouteKind == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_LENGTH;
    }

    @Override
    public boolean isShowAlternativeRoutes() {
        return mShowAlternativeRoutes;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    /*
    Range Calculations
     */

    /**
     * calc range
     */
    @Override
    public int calcRange(int pPowerPercent, int pDifficultyPercent) {
        // At least two elevation points are needed to compare a start height with an end height,
        // so any shorter result yields 0.
        if (mResult == null || mResult.getCount() < 2) {
            return 0;
        }
        int distance = mTourSessions.get(mSelectedIndex).getDistance();
        int duration = mTourSessions.get(mSelectedIndex).getDuration();
        // A duration of 0 or less returns early, before the average speed calculation divides by
        // it.
        if (duration <= 0) {
            return 0;
        }
        float heightLast = mResult.get(mResult.getCount() - 1).getHeight();
        float heightCurrent = mResult.get(0).getHeight();
        // skip leading points without a valid height
        if (heightCurrent <= -32768.0F){
            // If no point has a valid height, heightCurrent ends as the last point's height.
            for (int i = 0; i < mResult.getItems().size(); i++) {
                heightCurrent = mResult.get(i).getHeight();
                if (heightCurrent > -32768.0F){
                    break;
                }
            }
        }
        UserProfilePreferences vProfile = UserProfilePreferences.load();

        double vWeightInKg = vProfile.getUserWeight();
        double vMassInKg = vProfile.getBikeWeight();
        double vRollingResistanceCoefficient = 0.015;
        // Average speed is distance over duration. For example, 20000 m in 4000 s gives 5.0.
        double vAverageSpeedInMps = (double) distance / duration;

        float vWeightedHeightDiffInM = (heightCurrent - heightLast);
        // Grade is start height minus end height over distance. For example, starting at 200,
        // ending at 100 over 10000 gives 0.01, while a route ending higher gives a negative grade.
        double vGradeInPercent = vWeightedHeightDiffInM / distance;

        // gradient and rolling resistance
        final double vUpGradeAcceleration = 9.81 * (vMassInKg + vWeightInKg) *
                vAverageSpeedInMps * (vRollingResistanceCoefficient + vGradeInPercent);

        // Grows by 0.01 for every 2.5 kg of combined rider and bike weight above 75. For example,
        // 100 kg gives 0.4 + 10 × 0.01 = 0.5.
        double weightCompensation = 0.4 + ((((vMassInKg + vWeightInKg) - 75) / 2.5) * 0.01);
        double fullStopAirPressure = 101300;
        double standardAirPressure = 168182;
        double cw = 1.1 * weightCompensation * fullStopAirPressure / standardAirPressure;
        // 3.0 is added to the average speed before the cube-like product below. At 5.0 average
        // speed the air term uses 8.0 × 8.0 × 5.0 = 320 times cw.
        double vAirSpeedInMps = vAverageSpeedInMps + 3.0;
        final double vAirResistance = cw * (vAirSpeedInMps *
                vAirSpeedInMps * vAverageSpeedInMps);

        double requiredPower =
                vUpGradeAcceleration +
                vAirResistance;
        RouteCalcPreferences vPreferences = RouteCalcPreferences.load();

        // Scales the required power by the motor power setting and by the difficulty percentage.
        // The 30 passed from onPostExecute makes the result 0.3 times the motor power factor times
        // requiredPower.
        double vAvailablePower = vPreferences.getMotorPower() / 100 * pDifficultyPercent / 100.0 * requiredPower;

        double batteryVoltage = vPreferences.getBatteryVoltage();
        // The battery capacity setting is multiplied by 3600 here, then by the power percentage on
        // the next line.
        double batteryCurrentInC = vPreferences.getBatteryCapacityA() * 3600.0;

        // The energy term grows with distance in kilometres, squared speed and combined mass, and
        // is subtracted from the battery figure. A long or fast route can make
        // availableBatteryEnergy negative.
        double accelerationEnergy = 0.5 * (distance/1000.0) * vAverageSpeedInMps * vAverageSpeedInMps * (vMassInKg + vWeightInKg);
        double availableBatteryEnergy = batteryVoltage * (batteryCurrentInC * pPowerPercent / 100.0) - accelerationEnergy;

        // Divides the battery figure, times average speed, by the scaled available power. A zero
        // requiredPower or motor power makes the divisor zero.
        double energyNeededToOvercomeRollingResistance = (availableBatteryEnergy * vAverageSpeedInMps) /
                (vAvailablePower / 0.7275 /* heuristic */);

        double energyNeededToOvercomeGradient = (distance/1000.0) * (vAverageSpeedInMps*vAverageSpeedInMps*vAverageSpeedInMps) *
                (vMassInKg + vWeightInKg) / (4.0 * requiredPower);

        // For example, 5.0 average speed over 10000 gives 25 / 6 × 10 ≈ 41.7.
        double distanceCoveredPerDecaSecondInKM = (vAverageSpeedInMps*vAverageSpeedInMps)/6.0 * (distance/1000.0);
        double maxPossibleRangeBasedOnAverageSpeed = energyNeededToOvercomeRollingResistance +
                        energyNeededToOvercomeGradient +
                        distanceCoveredPerDecaSecondInKM;

        // The sum of the three terms is truncated toward zero, and the value is returned to the
        // caller without being stored.
        return (int) maxPossibleRangeBasedOnAverageSpeed;
    }

    @Override
    public int checkRange(int pRemainingRangeInM) {
        // Colours the given range against the selected route's distance. For example, with a 10000
        // m route, 9000 gives red, 11000 gives opaque yellow (below 12000) and 12000 or more gives
        // the green 0xFF00EE00.
        int vRequiredDistance = mTourSessions.get(mSelectedIndex).getDistance();
        int vRequiredDistanceRed = vRequiredDistance;
        int vRequiredDistanceOrange = vRequiredDistance + 2000;
        if (pRemainingRangeInM < vRequiredDistanceRed) {
            return Color.RED;
        }
        if (pRemainingRangeInM < vRequiredDistanceOrange) {
            return 0xFF_FF_FF_00;
        }
        if (pRemainingRangeInM >= vRequiredDistanceOrange) {
            return 0xFF_00_EE_00;
        }
        return Color.RED;
    }

}

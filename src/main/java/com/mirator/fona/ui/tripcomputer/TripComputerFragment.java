package com.mirator.fona.ui.tripcomputer;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.controls.tripcomputer.RouteInfoValueView;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;

import de.unitednavigation.fona.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The TripComputer shows up to seven values and text information from positioning or navigation.
 * The settings of what to show are made in a special screen.
 *
 */
public class TripComputerFragment extends FonaFragment implements GestureDetector.OnGestureListener {


    /** interface between screen and fragment */
    public interface Callback {
        /**
         * Called if user swipes from left of the fragment.
         */
        void onBackSwipeDetected();


        /** Called when user clicks the given TripComputer View to open selection screen */
        void onTripInfoViewClicked(Object tag);
    }

    /** supplies values to show */
    private TripComputer mTripComputer;
    /** Callback to screen */
    private Callback mController;
    /** all value display controls */
    private RouteInfoValueView[] mValueViews;
    /** Gesture detection */
    private GestureDetector mGestureDetector;
    /** the layer for gesture detection covering the screen */
    private View mSwipeView;

    /** TextView for display of recording start */
    private TextView mRecordingTextview;

    /** TextView for display of destination */
    private TextView mDestinationTextview;

    /** number of pixels from edge where the view consumes gestures */
    private int SWIPE_EDGE_LEFT = 40;

    /** All registers update handler for trip computer entries */
    private List<TripComputerUpdateHandler<?>> mRegisteredHandlers = new ArrayList<>();

    /**
     * Seven slots. Each slot view's tag is the key used with TripComputerPreferences.getConfig to
     * find what it shows.
     */
    boolean mEvalSwipe = false;


    /**
     * @param controller the controller to use in the fragment.
     */
    public void setController(final Callback controller) {
        mController = controller;
    }


    /**
     * Fragment attach handling.
     * {@inheritDoc}
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Must be set before onCreateView, because setRecordTextView reads the record start from
        // it.
        mTripComputer = FonaApplication.get(activity).getFonaModel().getTripComputer();
    }


    /**
     * Fragment View creation handling.
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tripcomputer, container, false);

        // Calculate edge of swipe
        final float dispDens = getResources().getDisplayMetrics().density;
        // Converts the 40 dp edge to pixels. The int cast truncates:
        // density 1.5 gives 60, density 1.33 gives 53. Another onCreateView on the same instance
        // computes it again from 40 dp.
        SWIPE_EDGE_LEFT = (int) (40 * dispDens);

        // The size must match the seven slot ids looked up below.
        mValueViews = new RouteInfoValueView[7];

        mValueViews[0] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valueone_rivv);
        mValueViews[1] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valuetwo_rivv);
        mValueViews[2] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valuethree_rivv);
        mValueViews[3] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valuefour_rivv);
        mValueViews[4] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valuefive_rivv);
        mValueViews[5] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valuesix_rivv);
        mValueViews[6] = (RouteInfoValueView) view.findViewById(R.id.tripcomputer_valueseven_rivv);

        for (RouteInfoValueView infoView : mValueViews) {
            // set click handler for all info views
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Passes the slot's tag on. It is the same key onResume uses to load that
                    // slot's config.
                    mController.onTripInfoViewClicked(view.getTag());
                }
            });
        }

        mRecordingTextview = (TextView) view.findViewById(R.id.tripcomputer_tv_recording);
        setRecordTextView();

        mDestinationTextview = (TextView) view.findViewById(R.id.tripcomputer_tv_destination);

        mSwipeView = view.findViewById(R.id.tripcomputer_swipe_view);
        mGestureDetector = new GestureDetector(getActivity(), this);

        mSwipeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // The detector only claims a touch when onDown accepts it, i.e. inside the left
                // edge. Other touches are not consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        return view;
    }


    /**
     * Fragment Resume Handling.
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        final TripComputerPreferences tripComputerPref = TripComputerPreferences.load();

        // get config from preferences configuration and set info
        for (final RouteInfoValueView v : mValueViews) {
            // Slots with no saved config keep their current content and get no update handler.
            TripComputerValue o = tripComputerPref.getConfig(v.getTag());
            if(o != null) {
                v.setContent(o.getKey(), getResources().getString(o.getTitleRes()), o.getType().ordinal());
                registerUpdateHandler(TripComputerEntries.getEventType(o.getKey()), v);
            }
        }

        mDestinationTextview.setText(LocationFormatter.format(FonaApplication.get(getScreen().getContext()), mTripComputer.getDestinationLocation(), true, false));
    }

    /**
     * Fragment Pause Handling.
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removing all handlers here keeps the next onResume from registering duplicates.
        unregisterUpdateHandlers();
    }


    /** Reset the trip computer */
    public void resetTripComputer() {
        mTripComputer.reset();
        // Redrawn so the label shows the trip computer's record start after the reset.
        setRecordTextView();
    }


    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventClass, RouteInfoValueView view) {
        // Register and unregister lock the same list so they cannot interleave.
        synchronized (mRegisteredHandlers) {
            TripComputerUpdateHandler<?> handler = new TripComputerUpdateHandler<Object>((Class<TripComputerEvents.TripComputerUpdateEvent<Object>>) eventClass, view);
            mRegisteredHandlers.add(handler);
            mTripComputer.registerHandlerSticky(handler);
        }
    }

    private void unregisterUpdateHandlers() {
        synchronized (mRegisteredHandlers) {
            for (TripComputerUpdateHandler<?> handler: mRegisteredHandlers) {
                mTripComputer.unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }

    /** Set the time of TrackRecording from start */
    private void setRecordTextView() {
        final String template = getResources().getString(R.string.tripcomputer_recording_info);
        // A new formatter on each call, using the default locale and a 24-hour clock. An "h"
        // suffix is appended below.
        final String date = new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(mTripComputer.getRecordStart());
        // The template must take one string argument for the formatted date.
        mRecordingTextview.setText(String.format(template, date+"h"));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        // Only touches starting within SWIPE_EDGE_LEFT pixels of the left edge are tracked
        // further.
        return e.getX() < SWIPE_EDGE_LEFT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY) {
        // velocityX * 5 > 0 holds exactly when velocityX > 0, i.e. a rightward fling that started
        // inside the left edge.
        if (e1.getX() < SWIPE_EDGE_LEFT && velocityX * 5 > 0) {
            ((Callback) getScreen()).onBackSwipeDetected();
        }

        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onLongPress(final MotionEvent e) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
            final float distanceY) {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public int getMenuResourceId() {
        return R.menu.tripcomputer_overflow;
    }

    @Override
    public int getScreenTransition() {
        return BaseFragment.SLIDE_IN_FROM_RIGHT;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean waypointsAvailable = FonaApplication.instance().getFonaModel().getFeatureManager()
                .isAvailable(R.id.nav_action_waypoints);
        boolean isRecording = FonaApplication.get(getScreen().getContext()).getFonaModel().getGpxRecorderModule()
                .hasActiveRecorder();

        menu.findItem(R.id.action_add_waypoint).setVisible(waypointsAvailable);
        // The reset action is hidden while a GPX recorder is active.
        menu.findItem(R.id.action_reset_tripcomputer).setVisible(!isRecording);
    }

    // ===========================================================
    // Inner classes
    // ===========================================================

    /** Notify infoview on update trip computer. */
    public static class TripComputerUpdateHandler<T> extends TripComputer.BaseUpdateHandler<T> {

        /** The view to update */
        private RouteInfoValueView mView;

        /**
         * @param valueType the update event type of the value which should be shown.
         * @param view the view to set the value
         */
        public TripComputerUpdateHandler(Class<TripComputerEvents.TripComputerUpdateEvent<T>> valueType, RouteInfoValueView view) {
            super(valueType);
            mView = view;
        }


        /**
         * @param updateEvent update event from TripComputer, containing the actual value.
         * {@inheritDoc}
         */
        @Override
        public void onUpdate(TripComputerEvents.TripComputerUpdateEvent<T> updateEvent) {
            // Uses the key the view received in setContent during onResume.
            mView.setValue(TripComputerEntries.getFormattedValue(mView.getKey(), updateEvent.getValue()));
        }

    }
}

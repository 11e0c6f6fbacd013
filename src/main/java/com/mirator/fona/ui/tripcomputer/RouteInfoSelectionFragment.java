package com.mirator.fona.ui.tripcomputer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.ui.util.TripComputerEntries;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment lists all available info views and presents them as a table for easy selection.
 *
 */
public class RouteInfoSelectionFragment extends FonaFragment {

    /** Callback interface between fragment and screen */
    public interface Callback {

        /**
         * key is the map key of the clicked adapter entry.
         */
        void onRouteInfoItemSelected(String key);

        /** @return true, if a navi-tour is running, else false. */
        boolean isTour();

        /** @return true, if a track is recorded, else false. */
        boolean isTrack();

        /** @return true, if a track2 is recorded (for second tab), else false. */
        boolean isTrack2();

        /** @return the TripComputer with all info data. */
        TripComputer getTripComputer();

    }


    /** holds content item including view handler. */
    private static RouteInfoSelectionAdapter mAdapter;
    /** List of all entries. */
    private ListView mList;
    /**
     * Handlers are filled in onResume and emptied in onPause, so each resume starts from an empty
     * list.
     */
    private List<RouteInfoSelectionUpdateHandler<?>> mRegisteredHandlers = new ArrayList<RouteInfoSelectionUpdateHandler<?>>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any
     *            views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's
     *            UI should be attached to. The fragment should not add the
     *            view itself, but this can be used to automatically generate
     *            LayoutParams to use with inflate.
     * @param savedInstanceState If non-null, fragment is being re-constructed
     *            from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routeinfoselection, container, false);

        mList = (ListView) view.findViewById(R.id.routeinfoselection_list_lv);
        // mAdapter is null between onPause and the next onResume.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((Callback)getScreen()).onRouteInfoItemSelected((String) mAdapter.getItem(position).getKey());
            }
        });

        return view;
    }


    /**
     * Fragment Resume Handling.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Mode precedence is tour, then track, then track2, then all values. Only the first true
        // flag counts.
        if (((Callback) getScreen()).isTour()) {
            mAdapter = new RouteInfoSelectionAdapter(getActivity(), TripComputerEntries.getTourValueConfigurations());
        } else if(((Callback) getScreen()).isTrack()) {  // track list
            mAdapter = new RouteInfoSelectionAdapter(getActivity(), TripComputerEntries.getTrackValueConfigurations());
        } else if(((Callback) getScreen()).isTrack2()) { // track2 list
            mAdapter = new RouteInfoSelectionAdapter(getActivity(), TripComputerEntries.getTrack2ValueConfigurations());
        } else { // normal mode
            mAdapter = new RouteInfoSelectionAdapter(getActivity(), TripComputerEntries.getAllValueConfigurations());
        }

        // The adapter must be set before the loop, because getViewByPosition asks the list's
        // adapter for rows.
        mList.setAdapter(mAdapter);
        // One update handler is registered per entry, keyed by the tag getView puts on the value
        // TextView. The handler stores the position, not the view.
        for(int i = 0; i < mAdapter.getCount(); ++i) {
            View v = getViewByPosition(i, mList);
            if (v != null) {
                TextView tv = (TextView) v.findViewById(R.id.routeinfoselection_value_tv);
                if(!(tv.getTag().toString().equals("AtmosphericPressure"))
                        || ((Callback) getScreen()).getTripComputer().isPressureAvailable()){
                    registerUpdateHandler(TripComputerEntries.getEventType(tv.getTag().toString()), i, tv.getTag().toString());
                }
            }
        }
    }

    /**
     * Returns a View from an adapter view for a given position.
     */
    private View getViewByPosition(int pos, ListView listView) {
        // Visible rows are returned as the existing child. Other positions get a view built by the
        // adapter.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, listView.getChildAt(pos), listView);
        } else {
            // Example: first visible position 10, pos 12 gives child index 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }



    /**
     * Fragment Pause Handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterUpdateHandlers();

        // The handlers are unregistered first because onUpdate writes through mAdapter. An update
        // after this line would find it null.
        mAdapter = null;
        mList.setAdapter(mAdapter);
    }

    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventClass, int pos, String key) {
        // Register and unregister lock the same list so they cannot interleave.
        synchronized (mRegisteredHandlers) {
            // The cast only narrows the generic type; the event class itself is unchanged.
            RouteInfoSelectionUpdateHandler<?> handler = new RouteInfoSelectionUpdateHandler<Object>((Class<TripComputerEvents.TripComputerUpdateEvent<Object>>) eventClass, pos, key);
            mRegisteredHandlers.add(handler);
            ((Callback) getScreen()).getTripComputer().registerHandlerSticky(handler);
        }
    }

    private void unregisterUpdateHandlers() {
        synchronized (mRegisteredHandlers) {
            for (RouteInfoSelectionUpdateHandler<?> handler : mRegisteredHandlers) {
                ((Callback) getScreen()).getTripComputer().unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }

    /**
     * Notify infoview on update trip computer.
     */
    static class RouteInfoSelectionUpdateHandler<T> extends TripComputer.BaseUpdateHandler<T> {

        /** the list position to update */
        private int mPosition;
        /**
         * Entry key used to format the incoming value.
         */
        private String mKey;

        /**
         * @param valueType the update event type of the value which should be shown.
         * @param position of the list entry
         * @param key of the trip computer entry
         */
        public RouteInfoSelectionUpdateHandler(Class<TripComputerEvents.TripComputerUpdateEvent<T>> valueType, int position, String key) {
            super(valueType);
            mPosition = position;
            mKey = key;
        }


        /**
         * @param updateEvent update event from TripComputer, containing the actual value.
         * {@inheritDoc}
         */
        @Override
        public void onUpdate(TripComputerEvents.TripComputerUpdateEvent<T> updateEvent) {
            // Writes into the static adapter at the stored position. This relies on onPause
            // unregistering handlers before mAdapter is cleared.
            mAdapter.setValue(mPosition, TripComputerEntries.getFormattedValue(mKey, updateEvent.getValue()));
        }
    }
}

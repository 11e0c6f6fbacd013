/*
 * Shows the stored recent destinations newest first in a ListView and records which one the user
 * tapped; the owning screen reads it through getSelectedRecentDestination. The list is read from
 * RecentDestinationsPrefs when the view is created and read again on each resume. It is reversed
 * each time because storage appends new entries at the end. The options menu hides its first four
 * items when storage holds no entries.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentDestinationsFragment extends FonaFragment {

    private RecentDestinationAdapter mRecentDestinationAdapter;
    /**
     * The same instance is handed to the adapter, so it is refilled in place rather than replaced.
     */
    private List<RecentDestination> mRecentDestinations;
    private ListView mRecentDestinationsList;
    private RecentDestination mSelectedRecentDestination;
    /**
     * Defaults to 0, which matches the first entry that initSelectedDestination preselects.
     */
    private int mSelectedPosition;

    public interface Callback {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_destinations, container, false);
        // The order matters here. The list must exist before the adapter is built from it, and the
        // ListView must exist before the selection can be checked.
        initRecentDestinationsFromStorage();
        initRecentDestinationList(view);
        initSelectedDestination();
        return view;
    }

    @Override
    public void onResume() {
        List<RecentDestination> stored = RecentDestinationsPrefs.load().getRecentDestinations();
        // Clears and refills the same list the adapter holds, so notifyDataSetChanged is enough to
        // refresh the rows.
        mRecentDestinations.clear();
        if (stored != null) {
            mRecentDestinations.addAll(stored);
        }
        // Storage keeps entries oldest first, so reversing puts the latest destination at position
        // 0. For example, stored [A, B, C] is shown as C, B, A.
        Collections.reverse(mRecentDestinations);
        mRecentDestinationAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private void initRecentDestinationsFromStorage() {
        // Copied into a new ArrayList so that reversing it does not change the order of the loaded
        // prefs list.
        mRecentDestinations = new ArrayList<>(RecentDestinationsPrefs.load().getRecentDestinations());
        Collections.reverse(mRecentDestinations);
    }

    private void initSelectedDestination() {
        if (mRecentDestinations.size() > 0) {
            // A selection already made, for example on this fragment's earlier view, is kept.
            // Otherwise the newest entry is selected.
            if (mSelectedRecentDestination == null) {
                mSelectedRecentDestination = mRecentDestinations.get(0);
            }
            // Guards against a remembered position that lies beyond the current list length.
            if (mRecentDestinationsList.getCount() > mSelectedPosition) {
                mRecentDestinationsList.setItemChecked(mSelectedPosition, true);
            }
        }
    }

    private void initRecentDestinationList(View view) {
        mRecentDestinationAdapter = new RecentDestinationAdapter(getActivity(), mRecentDestinations);
        mRecentDestinationsList = (ListView) view.findViewById(R.id.recentDestinationsListView);
        mRecentDestinationsList.setEmptyView(view.findViewById(R.id.recentDestinationsEmptyView));
        mRecentDestinationsList.setAdapter(mRecentDestinationAdapter);
        mRecentDestinationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mRecentDestinations directly, because the adapter shows
                // that same list in the same order.
                mSelectedRecentDestination = mRecentDestinations.get(position);
                mSelectedPosition = position;
            }
        });
    }

    public RecentDestination getSelectedRecentDestination() {
        return mSelectedRecentDestination;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hide actionbar menu items that do not apply if no recent destinations exist
        List<RecentDestination> recentEntries = RecentDestinationsPrefs.load().getRecentDestinations();
        if (recentEntries == null || recentEntries.isEmpty()) {
            // Hides items by position in the recent_destinations_actionbar menu, so reordering
            // that resource changes which items are hidden.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.recent_destinations_actionbar;
    }
}

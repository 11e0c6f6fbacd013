/*
 * Shows the track manager as two tabs, each holding a list of tracks: one for recorded track files
 * and one for transferred ones. onCreateView inflates the layout, restores and persists the
 * selected tab through TrackManagerPreferences, and wires up the list views. setRecordedTracks,
 * setTransferredTracks and setProgressBarVisibility use views assigned in onCreateView, so they
 * must be called after it. The object returned by getScreen is cast to TrackManagerScreen to read
 * saved scroll positions, and to ICallback to receive clicks and positions.
 */
package com.mirator.fona.ui.trackmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.ui.util.TabModifier;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class TrackManagerFragment extends FonaFragment
{
	/**
	 * Implemented by the screen. On a list click, the first visible position is reported before
	 * the clicked track, so the scroll position is stored before the screen handles the track.
	 */
	public interface ICallback
	{
		public void setPositionRecorded(int firstVisibleItem);
		public void setPositionTransferred(int firstVisibleItem);
		public void onTrackClicked(TrackFileData data);
	}

	private ListView mListViewRecorded;
	private ListView mListViewTransferred;
	private ProgressBar mProgressBar;

	/**
	 * Creates the adapter only on the first call. Later calls keep the existing adapter and its
	 * list, and only restore the scroll position saved by the screen.
	 */
	public void setRecordedTracks(ArrayList<TrackFileData> fileNames)
	{
		if (mListViewRecorded.getAdapter() == null)
		{
			RecordedTrackFilesAdapter adapter = new RecordedTrackFilesAdapter(getActivity(), fileNames);
			mListViewRecorded.setAdapter(adapter);
		}

		mListViewRecorded.setSelection(((TrackManagerScreen)getScreen()).getPositionRecorded());
	}

	/**
	 * Same pattern as setRecordedTracks, applied to the transferred list.
	 */
	public void setTransferredTracks(ArrayList<TrackFileData> fileNames)
	{
		if (mListViewTransferred.getAdapter() == null)
		{

			TransferredTrackFilesAdapter adapter = new TransferredTrackFilesAdapter(getActivity(), fileNames);
			mListViewTransferred.setAdapter(adapter);
		}

		mListViewTransferred.setSelection(((TrackManagerScreen)getScreen()).getPositionTransferred());
	}
	
	public void setProgressBarVisibility(int visibility)
	{
		this.mProgressBar.setVisibility(visibility);
	}

	@Override
	public int getMenuResourceId()
	{
		return R.menu.trackmanager_overflow;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    final TrackManagerPreferences prefs = TrackManagerPreferences.load();
	    
		final View view = inflater.inflate(R.layout.fragment_trackmanager_overview, container, false);

		final TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        // The tags "tab1" and "tab2" must match RECORDED_TRACKS_TAB_TAG and
        // TRANSFERRED_TRACKS_TAB_TAG, because the saved tab and the per-tab sort choice are looked
        // up by these tags.
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getResources().getText(R.string.track_manager_overview_tab_recorded_tracks_title))
                .setContent(R.id.track_manager_recorded_tracks_tab));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getResources().getText(R.string.track_manager_overview_tab_transferred_tracks_title))
                .setContent(R.id.track_manager_transferred_tracks_tab));
        
        // Handle tab selection
        tabHost.setCurrentTabByTag(prefs.getSelectFolderTabDefault());
        // Attached after the saved tab is restored, so the restore does not write back; each later
        // tab change saves the preferences immediately.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                prefs.setSelectFolderTabDefault(tabId);
                prefs.save();
            }
        });
        
        TabModifier.setFonaIndicators(tabHost);

		mListViewRecorded = (ListView)view.findViewById(R.id.track_manager_recorded_tracks_lv);
		mListViewRecorded.setClickable(true);
		// The list shows this view while it has no adapter or an empty one.
		mListViewRecorded.setEmptyView(view.findViewById(R.id.emptyRecordedTracks));
		mListViewRecorded.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
			    ((ICallback) getScreen()).setPositionRecorded(mListViewRecorded.getFirstVisiblePosition());
				((ICallback) getScreen()).onTrackClicked((TrackFileData) mListViewRecorded.getItemAtPosition(position));
			}
		});

		mListViewTransferred = (ListView)view.findViewById(R.id.track_manager_transferred_tracks_lv);
		mListViewTransferred.setClickable(true);
		mListViewTransferred.setEmptyView(view.findViewById(R.id.emptyImportedTracks));
		mListViewTransferred.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
			    ((ICallback) getScreen()).setPositionTransferred(mListViewTransferred.getFirstVisiblePosition());
				((ICallback) getScreen()).onTrackClicked((TrackFileData) mListViewTransferred.getItemAtPosition(position));
			}
		});
		
		mProgressBar = (ProgressBar) view.findViewById(R.id.track_manager_loading_pb);
		
		showAppIcon();
		return view;
	}
}

/*
 * Keeps the track manager's persisted choices under the name TRACK_MANAGER_PREFS: the selected
 * tab, a sort choice for each tab, and defaults for converting and starting a track. Loading goes
 * through PreferenceBase with this class and PREF_VERSION, and setDefaultValues supplies the
 * initial values. The sort getter and setter without a tab in their names act on whichever tab is
 * currently stored as selected, so the tab should be set before they are used.
 */
package com.mirator.fona.ui.trackmanager;

import com.mirator.fona.model.preferences.PreferenceBase;

public class TrackManagerPreferences extends PreferenceBase {
	public static final String TRACK_MANAGER_PREFS = "TRACK_MANAGER_PREFS";
	public static final String RECORDED_TRACKS_TAB_TAG = "tab1";
	public static final String TRANSFERRED_TRACKS_TAB_TAG = "tab2";

    private static final int PREF_VERSION = 2;

    public static TrackManagerPreferences load() {
		return load(TRACK_MANAGER_PREFS);
    }
    
    public static TrackManagerPreferences load(String name) {
        return load(name, TrackManagerPreferences.class, PREF_VERSION);
    }

    public TrackManagerPreferences(String name) {
        super(name);
    }

    @Override
    public void setDefaultValues()
    {
    	// The recorded tab is selected at first; recorded tracks start with sort choice 1 and
    	// transferred ones with 0.
    	mSelectFolderTabDefault = RECORDED_TRACKS_TAB_TAG;
        mSelectSortingRecordedTracksDefault = 1;
        mSelectSortingTransferredTracksDefault = 0;
        
        mSelectConvertTrackDefault = 0;
        
        mSelectTrackStartDefault = 0;
    }

    public String getSelectFolderTabDefault()
    {
    	return mSelectFolderTabDefault;
    }
    
    public void setSelectFolderTabDefault(String selectFolderTabDefault)
    {
    	this.mSelectFolderTabDefault = selectFolderTabDefault;
    }
    
    public int getSelectSortingDefault()
    {
    	// Any stored tab other than RECORDED_TRACKS_TAB_TAG selects the transferred setting, not
    	// only TRANSFERRED_TRACKS_TAB_TAG; the stored tab must not be null.
    	return mSelectFolderTabDefault.equals(RECORDED_TRACKS_TAB_TAG) ? mSelectSortingRecordedTracksDefault : mSelectSortingTransferredTracksDefault;
    }
    
    public void setSelectSortingDefault(int selectSortingDefault)
    {
    	// Writes the same setting that getSelectSortingDefault reads: with tab "tab1" it sets the
    	// recorded value, and with "tab2" the transferred one.
    	if (mSelectFolderTabDefault.equals(RECORDED_TRACKS_TAB_TAG))
    		mSelectSortingRecordedTracksDefault = selectSortingDefault;
    	else
    		mSelectSortingTransferredTracksDefault = selectSortingDefault;
    }
    
    public int getSelectSortingRecordedTracksDefault()
    {
        return mSelectSortingRecordedTracksDefault;
    }
    
    public int getSelectSortingTransferredTracksDefault()
    {
        return mSelectSortingTransferredTracksDefault;
    }

    public int getSelectConvertTrackDefault()
    {
        return mSelectConvertTrackDefault;
    }
    
    public void setSelectConvertTrackDefault(int selectConvertTrackDefault)
    {
        mSelectConvertTrackDefault = selectConvertTrackDefault;
    }
    
    public int getSelectTrackStartDefault()
    {
        return mSelectTrackStartDefault;
    }
    
    public void setSelectTrackStartDefault(int selectTrackStartDefault)
    {
        mSelectTrackStartDefault = selectTrackStartDefault;
    }

    private String mSelectFolderTabDefault;
    
    private int mSelectSortingRecordedTracksDefault;
    private int mSelectSortingTransferredTracksDefault;
    
    private int mSelectConvertTrackDefault;
    
    private int mSelectTrackStartDefault;
}

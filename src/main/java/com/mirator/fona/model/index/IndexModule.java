/*
 * Sets up the map index service and answers queries about the installed map data. The constructor
 * runs once per instance. It reads the configured map data paths and looks in them for premium map
 * files. It then sends the paths, with the supported map types, in a configure request.
 * getCountryCodeList fetches the country list from the service on first use and caches it, and
 * mapLegendAvailable and mapGetPoseidonVersion both search that cached list for an entry with a
 * special code.
 */
package com.mirator.fona.model.index;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.inmsg.InMsgIndexConfigureDataDirectories;
import com.mirator.userapi.inmsg.InMsgIndexRequestCountryCodeList;
import com.mirator.userapi.outmsg.CountryData;
import com.mirator.userapi.outmsg.OutMsgIndexRequestCountryCodeListSuccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This module provides information of map dependent information
 */
public class IndexModule extends FonaModule {
    /**
     * @brief Country code of map legend
     *
     * Map version with legend information.
     */
    public static String MAP_LEGEND_ISO2 = "L1";
    /**
     * Entry code searched for by mapGetPoseidonVersion; the creation date of that entry is
     * returned as the version.
     */
    public static String POSEIDON_ISO2 = "P1";
    
    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;
    /**
     * Country list cached by getCountryCodeList; it stays null until a fetch returns a non-null
     * list.
     */
    private ArrayList<CountryData> mCountryList;
    /**
     * Guards the check-and-fetch of mCountryList so that concurrent first calls send one request,
     * not several.
     */
    private Object mCreateLock = new Object();

    static final String MAP_SUBDIR = new String("/MapRegions");

    /**
     * C'tor
     * @param unavService Unav service object
     * @param config Fona configuration providing the map data paths
     */
    public IndexModule(IUnavService unavService, IFonaConfig config) {
        mUnavService = unavService;
        mFonaConfig = config;

        // One-step sequence: the configure request with its success and failure reply IDs.
        SequenceBuilder sb = new SequenceBuilder(mUnavService);
        sb.first(InMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES,
                OutMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES_SUCCESS,
                OutMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES_FAILURE);

        Sequence seq = sb.syncedSequence();

        // The paths are copied into an array in the collection's iteration order, and that same
        // array is both scanned here and sent in the request.
        String[] mapDirsList = mFonaConfig.getMapDataPaths().toArray(new String[mFonaConfig.getMapDataPaths().size()]);
        File mapDir;
        boolean bValidPremiumMapFound = false;
        // The flag is never reset, so one matching file in any directory enables premium. Example:
        // for paths {a, b} where only b holds X_UN.UCV, the flag ends true.
        for (int i = 0; i < mapDirsList.length; i++)
        {
            mapDir = new File(mapDirsList[i]);
            if (null != mapDir)
            {
                Timber.d("MapDir[" + Integer.toString(i) + "] = " + mapDir.getAbsolutePath());

                // listFiles returns null for a path that is not a directory or cannot be read, so
                // such a path is logged but not scanned.
                if (mapDir.listFiles() != null)
                {
                    if (mapDir.listFiles() != null)
                    {
                        for (File f : mapDir.listFiles())
                        {
                            Timber.d(" -> MapRegions: " + f.getName());
                            // The suffix test is case-sensitive, so x_un.ucv does not count.
                            if (f.getName().endsWith("_UN.UCV"))
                                bValidPremiumMapFound = true;
                        }
                    }
                }
            }
        }
        int[] supportedMap;

        // Without a premium file, only the OSM type is offered.
        if (bValidPremiumMapFound) {
            supportedMap = new int[]{ MapType.MAPTYPE_PREMIUM, MapType.MAPTYPE_OSM};
        } else {
            supportedMap = new int[]{ MapType.MAPTYPE_OSM};
        }

        // The full path list is sent, including paths that were skipped during the scan.
        seq.start(new InMsgIndexConfigureDataDirectories(mapDirsList, supportedMap));
    }

    /**
     * Returns the cached list after the first successful fetch; if the reply holds a null list,
     * the next call asks the service again. If start returns a reply of another type, the cast
     * throws ClassCastException.
     */
    public List<CountryData> getCountryCodeList()
    {
        synchronized (mCreateLock) {
            if (null == mCountryList)
            {
                SequenceBuilder sb = new SequenceBuilder(mUnavService);
                sb.first(InMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST,
                        OutMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST_SUCCESS,
                        OutMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST_FAILURE);

                Sequence seq = sb.syncedSequence();

                OutMsgIndexRequestCountryCodeListSuccess res =
                        (OutMsgIndexRequestCountryCodeListSuccess)seq.start(new InMsgIndexRequestCountryCodeList());
                mCountryList = res.getCountryDataList();
            }
        }
        return mCountryList;
    }

    /**
     * Returns the bounding box of the first entry whose code equals MAP_LEGEND_ISO2, or null when
     * the list has no such entry.
     */
    public AABoundingBox mapLegendAvailable()
    {
        AABoundingBox box = null;
        List<CountryData> list = getCountryCodeList();
        for (CountryData country: list) {
            if (country.getCountryStateIso().equals(MAP_LEGEND_ISO2))
            {
                box = country.getBoundingBox();
                return box;
            }
        }
        return null;
    }

    /**
     * Returns the creation date of the first entry whose code equals POSEIDON_ISO2, or -1 when no
     * such entry exists.
     */
    public int mapGetPoseidonVersion()
    {
        List<CountryData> list = getCountryCodeList();
        for (CountryData country: list) {
            if (country.getCountryStateIso().equals(POSEIDON_ISO2))
            {
                int mapVersion = country.getCreationDate();
                return mapVersion;
            }
        }
        return -1;
    }
}

/*
 * Decides the state of a map SKU by chaining three checks: the saved download list gives a first
 * state, installed tile auth and skeleton versions queried through the native service can turn it
 * into INSTALLED, UPGRADE_AVAILABLE or UPGRADING, and archives waiting in the download directory
 * can turn it into DOWNLOADED. Downloads are requested by building a DownloadList of tiles, tile
 * auth and feature archives named "<sku><suffix>[_ext].zip" and passing it to DownloadService. The
 * list of installed tile names and the per-SKU skeleton infos are cached in fields across calls.
 * Other helpers search the configured map directories for tile auth files to tell internal from
 * external storage.
 */
package com.mirator.fona.service.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.mirator.fona.FonaConfig;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.service.download.DownloadList;
import com.mirator.fona.service.download.DownloadListPrefs;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.service.mymaps.state.interfaces.MapProvider;
import com.mirator.userapi.common.MapSkeletonInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

/**
 * Fona Map
 * <p/>
 * This class determines map states by combining the local map data, the saved download list
 * and the skeleton information from the server, and starts map downloads.
 */
@SuppressLint("DefaultLocale")
public class MapService extends FonaService implements MapProvider {

    /**
     * Inserted before ".zip" in archive names of maps kept on external storage, e.g.
     * "<sku>_tiles_ext.zip"; InstallationService checks for it to choose the external install
     * directory.
     */
    public static final String EXTERNAL_SUFFIX = "_ext";
    public static final String FEATURE_SUFFIX = "_feature";
    public static final String TILEAUTH_SUFFIX = "_tileauth";
    public static final String TILES_SUFFIX = "_tiles";
    public static final String TILE_AUTH_EXTENSION = ".uav";
    public static final String DATA_EXTENSION = ".UCV";

    public static final String FILE_SUFFIX = ".zip";

    public static final String MAP_REGIONS = "MAP_REGIONS";

    /**
     * Skeleton infos per SKU as returned by the SDK; the value may be null when the SDK returned
     * nothing.
     */
    private HashMap<String, MapSkeletonInfo[]> mMapSkeletonInfos = new HashMap<>();
    /**
     * Marks SKUs whose skeleton infos were already requested, so a null result is cached instead
     * of being requested again on every call.
     */
    private HashMap<String, Boolean> mMapSkeletonInfosTried = new HashMap<>();

    private static final String FILE_EXTENSION = ".zip";

    private String mTileAuthMapLabel;
    private String mProFeatureLabel;

    /**
     * Installed tile file names from sdkGetMapTilesList, filled on the first call of
     * getInstalledSkeletonVersions and reused while non-null.
     */
    String[] mTiles = null;

    private DownloadService mDownloadService;

    public MapService(final DownloadService downloadService,
                      final IUnavService unavService,
                      final FonaConfig fonaConfig,
                      final String tileAuthMapLabel,
                      final String proFeatureLabel) {

        super();

        final List dataDirs = fonaConfig.getMapDataPaths();

        mDownloadService = downloadService;

        mUnavService = unavService;
        // Every file lookup in this class searches all of these configured directories.
        mMapDirs = (String[]) dataDirs.toArray(new String[dataDirs.size()]);

        mTileAuthMapLabel = tileAuthMapLabel;
        mProFeatureLabel = proFeatureLabel;

        mFonaConfig = fonaConfig;
    }

    private IUnavService mUnavService;
    private String[] mMapDirs;

    private FonaConfig mFonaConfig;

    /**
     * Determines the actual state of the chosen map from the data,
     * that were earlier determined via a request to the server.
     * The state of the download list and the download directory is combined with it.
     *
     * @param maps skeleton infos from the server
     */
    @Override
    public MapState getMapStateDependingOnDownloadState(final String sku,
                                                        final MapSkeletonServerInfo[] maps,
                                                        final int areaId) {
        // Starting from null means a SKU that is not in the download list gives null unless a
        // later step sets a state. The order matters: the installed-map step turns DOWNLOADING
        // into UPGRADING, so it needs the download-list state first. Example: the list has
        // "<sku>_tiles.zip" with status 8, so DOWNLOADED; with no installed tile auth that state
        // stays, and the directory step keeps it.
        MapState nMapState = getMapStateFromDownloadManager(null, sku);

        nMapState = getMapStateDependingOnInstalledMap(sku, maps, nMapState, areaId);
        nMapState = getMapStateDependingOnDownloadDirectory(sku, nMapState);

        return nMapState;
    }

    /**
     * Checks if files are available in download directory.
     * Regardless of the actual download process (maybe stopped later).
     */
    private MapState getMapStateDependingOnDownloadDirectory(final String sku, final MapState mapState) {
        // A tiles archive already present in the folder while the map is still downloading must
        // not replace DOWNLOADING or UPGRADING with DOWNLOADED.
        if (MapState.DOWNLOADING.equals(mapState) || MapState.UPGRADING.equals(mapState)) {
            return mapState;
        }

        final File downloadDir = new File(mFonaConfig.getDownloadDir());
        final File[] files = downloadDir.listFiles();

        if ((files == null) || (files.length == 0)) {
            return mapState;
        }

        for (final File file : files) {
            // Only the tiles archive, in internal or external naming, marks a map DOWNLOADED; a
            // tile auth or feature archive on its own leaves the state unchanged. Subdirectories
            // are ignored.
            if (!file.isDirectory() && ((sku + TILES_SUFFIX + FILE_SUFFIX).equals(file.getName())
                    || (sku + TILES_SUFFIX + EXTERNAL_SUFFIX + FILE_SUFFIX).equals(file.getName()))) {
                return MapState.DOWNLOADED;
            }
        }
        return mapState;
    }

    /**
     * Checks if an upgrade of given map is available (newer skeleton file version available in backend)
     * If yes, UPGRADING is returned while the map is downloading, otherwise UPGRADE_AVAILABLE.
     * Otherwise a INSTALLED will be returned to mark map as up-to-date.
     */
    private MapState getMapStateDependingOnInstalledMap(final String sku,
                                                        final MapSkeletonServerInfo[] maps,
                                                        final MapState mapState,
                                                        final int areaId) {

        // Null here means the tile list is missing or no tile auth file named after the SKU is
        // installed.
        MapSkeletonInfo[] maps_local = getInstalledSkeletonVersions(sku);

        // Poseidon is detected by its data file instead: a "Poseidon.UCV" in any map directory
        // counts as installed, with a skeleton info built from the SKU, the version 500 and the
        // given area id.
        if (sku.equals("Poseidon")) {
            for (String path : mMapDirs) {
                final String fullFileName = path + File.separator + sku + DATA_EXTENSION;
                if (new File(fullFileName).exists()) {
                    maps_local = new MapSkeletonInfo[] { new MapSkeletonInfo(sku, 500, areaId) };
                    break;
                }
            }
        }

        // With nothing installed the state from the previous steps, possibly null, is passed on
        // unchanged.
        if (maps_local == null) {
            return mapState;
        } else if (checkNewVersionAvailable(maps_local, maps) && !isInitialTiles(sku)) {
            // An installed map with a newer server version that is currently downloading is
            // reported as UPGRADING.
            if (MapState.DOWNLOADING.equals(mapState)) {
                return MapState.UPGRADING;
            } else {
                return MapState.UPGRADE_AVAILABLE;
            }
        } else {
            // Also reached when the server list is null, since checkNewVersionAvailable returns
            // false then, and for "InitialTiles", which never reports an upgrade.
            return MapState.INSTALLED;
        }
    }

    private boolean isInitialTiles(String sku) {
        return "InitialTiles".equals(sku);
    }

    /**
     * Compares the local version with the newest available file from the Server.
     *
     * @param local  Array of all local SkeletonInfo
     * @param server Array of all server's SkeletonInfo
     * @return true, if there is a new version on the server available.
     */
    private boolean checkNewVersionAvailable(MapSkeletonInfo[] local, MapSkeletonServerInfo[] server) {

        if (server == null || local == null) return false;

        for (final MapSkeletonInfo localInfo : local) {
            // Local DTM files and POI files take no part in the version comparison.
            if (localInfo.getFilename().startsWith("DTM") || localInfo.getFilename().contains("_POI.")) {
                continue;
            }

            for (final MapSkeletonServerInfo serverInfo : server) {
                // Entries are matched by area id and one newer server entry suffices. Example:
                // local area 3 version 10 against server area 3 version 11 gives true; a server
                // entry for area 4 is ignored.
                if ((serverInfo.getAreaId() == localInfo.getAreaId()) && (serverInfo.getSkeletonVersion() > localInfo.getVersion())) {
                    Timber.d("checkNewVersionAvailable: Newer Server: " + serverInfo.getSkeletonFile() + serverInfo.getSkeletonVersion() + "Local: " + localInfo.getFilename() + localInfo.getVersion());
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns null when the tile list is unavailable, the SKU is null or no installed tile name
     * equals "<sku>.uav" ignoring case; otherwise the skeleton infos from the SDK, fetched once
     * per SKU and then served from the cache.
     */
    public MapSkeletonInfo[] getInstalledSkeletonVersions(final String sku) {

        // Cache the filelist from the SDK:

        if (mTiles == null) {
            // A null result is not stored, so the next call asks the SDK again.
            mTiles = mUnavService.sdkGetMapTilesList(mMapDirs);
        }

        if (mTiles == null) {
            Timber.e("Failed to get installed version of map, because tiles is null");
            return null;
        } else if (sku == null) {
            Timber.e("Failed to get installed version of map, because sku is null");
            return null;
        } else {

            MapSkeletonInfo[] maps = mMapSkeletonInfos.get(sku);
            Boolean triedGetInfo = mMapSkeletonInfosTried.get(sku);

            for (final String name : mTiles) {
                final String neededFile = sku + TILE_AUTH_EXTENSION;
                // The comparison ignores case, so SKU "Alps" matches an installed "alps.UAV".
                if ((sku + TILE_AUTH_EXTENSION).equalsIgnoreCase(name)) {

                    // First lookup for this SKU: the result is cached and the SKU marked as tried
                    // even when the SDK returns null.
                    if (maps == null && (triedGetInfo == null || !triedGetInfo)) {

                        maps = mUnavService.sdkGetSkeletonFileVersionFor(mMapDirs, neededFile);

                        mMapSkeletonInfos.put(sku, maps);
                        mMapSkeletonInfosTried.put(sku, true);
                        return maps;
                    }

                    // Later calls return the cached value, which may be null; maps and the tried
                    // flag are always stored together, so the flag is set whenever this is
                    // reached.
                    if (triedGetInfo) {
                        return mMapSkeletonInfos.get(sku);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Determines the map state from the saved download list.
     * Returns the given initial state if the map is not part of the list.
     */
    private MapState getMapStateFromDownloadManager(final MapState initialMapState, final String sku) {
        if (sku == null) {
            Timber.e("Failed to get map state form download manager, because sku is null");
            return initialMapState;
        } else {
            // load our saved progress
            final DownloadListPrefs prefs = DownloadListPrefs.load();

            if (prefs == null) {
                Timber.e("Failed to load download list prefs, null returned");
                return initialMapState;
            } else {
                final DownloadList list = prefs.getDownloadList();

                if (list == null) {
                    Timber.d("No download list available yet");
                    return initialMapState;
                } else {

                    // The first item whose file name is the SKU's tiles archive, internal or
                    // external, decides the state; tile auth and feature items are not checked.
                    for (final DownloadList.Item item : list) {
                        if ((sku + TILES_SUFFIX + FILE_SUFFIX).equals(item.getFileName())
                                || (sku + TILES_SUFFIX + EXTERNAL_SUFFIX + FILE_SUFFIX).equals(item.getFileName())) {
                            final int stat = item.getStatus();

                            // status 8 maps to DOWNLOADED, 16 to BOUGHT, any other to DOWNLOADING
                            if (stat == 8) {
                                return MapState.DOWNLOADED;
                            } else if (stat == 16) {
                                return MapState.BOUGHT;
                            } else {
                                return MapState.DOWNLOADING;
                            }
                        }
                    }
                }
            }
        }

        return initialMapState;

    }

    public void downloadRegionMap(final String title,
                                  final String subtitle,
                                  final String tileAuthMapUrl,
                                  final String tilesUrl,
                                  final Context context) {
        if (context == null) {
            Timber.e("Failed to download map because context is null");
        } else {

            // Region maps use fixed MAP_REGIONS names rather than a SKU and are always stored with
            // internal archive names.
            final DownloadList list = new DownloadList();

            // the tile map is added first
            list.add(UriComponentsBuilder.fromUriString(tilesUrl).build().toUri().toString(), title, subtitle,
                    MAP_REGIONS, MAP_REGIONS + TILES_SUFFIX + FILE_SUFFIX, -1.0);
            list.add(UriComponentsBuilder.fromUriString(tileAuthMapUrl).build().toUri().toString(), mTileAuthMapLabel, "",
                    MAP_REGIONS + TILEAUTH_SUFFIX, MAP_REGIONS + TILEAUTH_SUFFIX + FILE_SUFFIX, -1.0);

            mDownloadService.startDownload(list);
        }
    }


    @Override
    public void downloadMap(final MapDetails mapDetails,
                            final String tileAuthMapUrl,
                            final String proUrl,
                            final String tilesUrl,
                            final Context context) {

        if (mapDetails == null) {
            Timber.e("Failed to download map, because map details is null");
        } else if (context == null) {
            Timber.e("Failed to download map because context is null");
        } else {

            final String sku = mapDetails.getSKU();

            final DownloadList list = new DownloadList();

            // The suffix goes into every archive name of this download, so InstallationService
            // later sends all of them to the external map directory.
            final String externalSuffix = mapDetails.isInternalStorage() ? "" : EXTERNAL_SUFFIX;

            // the tile map is added first
            if(!tilesUrl.isEmpty()) {
                // Each empty URL skips its archive, so a download may contain only some of the
                // three parts; all entries pass the same size from mapDetails.
                list.add(UriComponentsBuilder.fromUriString(tilesUrl).build().toUri().toString(), mapDetails.getTitle(), "",
                        sku, sku + TILES_SUFFIX + externalSuffix + FILE_SUFFIX, mapDetails.getSize());
            }
            if(!tileAuthMapUrl.isEmpty())
            {
                list.add(UriComponentsBuilder.fromUriString(tileAuthMapUrl).build().toUri().toString(), mTileAuthMapLabel, "",
                        sku + TILEAUTH_SUFFIX, sku + TILEAUTH_SUFFIX + externalSuffix + FILE_SUFFIX, mapDetails.getSize());
            }
            if(!proUrl.isEmpty())
            {
                list.add(UriComponentsBuilder.fromUriString(proUrl).build().toUri().toString(), mProFeatureLabel, "",
                        sku + FEATURE_SUFFIX, sku + FEATURE_SUFFIX + externalSuffix + FILE_SUFFIX, mapDetails.getSize());
            }
            mDownloadService.startDownload(list);

        }
    }

    @Override
    public void upgradeMap(MapDetails mapDetails,
                           final String tileAuthMapUrl,
                           final String proUrl,
                           final String tilesUrl,
                           final Context context) {
        // An upgrade downloads the same archives under the same names as a first download.
        downloadMap(mapDetails, tileAuthMapUrl, proUrl, tilesUrl, context);
    }


    /**
     * Checks whether the tile auth file (the data file for Poseidon) exists in one of the map directories.
     */
    @Override
    public boolean tileAuthExists(final String sku) {
        // True at the first map directory that holds the file; Poseidon is checked by its ".UCV"
        // data file, every other SKU by "<sku>.uav".
        boolean result = false;

        String filePath;

        for (int i = 0; i < mMapDirs.length; i++) {
            if (sku.equals("Poseidon")) {
                filePath = mMapDirs[i] + File.separator + sku + DATA_EXTENSION;
            } else {
                filePath = mMapDirs[i] + File.separator + sku + TILE_AUTH_EXTENSION;
            }

            File file = new File(filePath);

            if (file.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean internal(final String regionName,
                            final Context context) {

        // Defaults to internal; only turns false when a readable secondary storage exists and a
        // map directory containing the region's tile auth file lies on that storage.
        boolean result = true;

        File[] files = ContextCompat.getExternalFilesDirs(context, null);

        String filePath;

        File file;

        // Index 1 of getExternalFilesDirs is the secondary external storage, so at least two
        // entries and a readable second one are required.
        boolean externalStorage = (files != null) && (files.length > 1) && (files[1] != null) && files[1].canRead();

        if (externalStorage) {
            for (int index = 0; index < mMapDirs.length; index++) {
                filePath = mMapDirs[index] + File.separator + regionName + TILE_AUTH_EXTENSION;
                file = new File(filePath);

                if (file.exists()) {
                    // Once a matching directory on the secondary storage sets false, later
                    // directories cannot set it back to true.
                    result = mMapDirs[index].contains(files[1].getPath()) ? false : result;
                }
            }
        }

        return result;
    }
}

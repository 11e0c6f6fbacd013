/*
 * Builds the web-service URLs the app calls. Each one is formed from the live or the staging base
 * address, chosen by the isStaging flag, plus a fixed path. Paths under the map-metadata API carry
 * the API version, for example "/mapmetadata/v1/". The tile script name carries the server-side
 * version suffix, giving "mytiles_v1.2.php". The contact URL is the one value that does not depend
 * on the staging flag.
 */
package com.mirator.fona.util;

import android.annotation.SuppressLint;

import com.mirator.fona.service.mymaps.entities.MapDetails;

import java.util.Locale;

/**
 * Covers the toLowerCase call in getMapImageUrl.
 */
@SuppressLint("DefaultLocale")
public class WebServiceHelper {

    private static String CONTACT_URL = "https://www.mapvendor.example/app/#toggle-id-9";
    private static String LIVE_URL = "https://live.mapvendor.example";
    private static String STAGING_URL = "https://staging.mapvendor.example";

    private static String IMAGE_SUFFIX = ".png";
    private static int API_VERSION = 1;
    private static String SERVERSIDE_VERSION_SUFFIX = "_v1.2";
    private static String USER_POSITION_DIRECTORY = "/userposition/";

    /**
     * Static fields are initialised in the order they are written. The fields built from this one,
     * MY_TILES_URL and the two download URLs, must therefore stay below it and below
     * SERVERSIDE_VERSION_SUFFIX.
     */
    public static String MY_TILES_FILE = "mytiles" + SERVERSIDE_VERSION_SUFFIX + ".php";

    private static String MAP_URL = "/mapmetadata/v" + API_VERSION + "/";
    private static String DEFAULT_DIRECTORY = MAP_URL + "default/";
    private static String IMAGE_DIRECTORY = MAP_URL + "images/";

    private static String HIERARCHY_DIRECTORY = MAP_URL + "hierarchy/";

    private static String MY_TILES_URL = "/" + MY_TILES_FILE;

    /**
     * The "modus" query value picks the script's mode, payment here and download below, on the
     * same tile script.
     */
    private static String DOWNLOAD_SKU_URLS = "/" + MY_TILES_FILE + "?modus=payment";
    private static String DOWNLOAD_MAP_REGION_URL = "/" + MY_TILES_FILE + "?modus=download";

    public static String getUrl(boolean isStaging) {
        return isStaging ? STAGING_URL : LIVE_URL;
    }

    public static String getLocalizedApiUrl(boolean isStaging) {
        // The URL ends with the device's language code, for example ".../mapmetadata/v1/de" on a
        // German device. Unlike the default and hierarchy URLs, it has no trailing slash.
        return getUrl(isStaging) + MAP_URL + Locale.getDefault().getLanguage();
    }

    public static String getDownloadMapRegionUrls(boolean isStaging) {
        return getUrl(isStaging) + DOWNLOAD_MAP_REGION_URL;
    }

    public static String getDownloadSkuUrls(boolean isStaging) {
        return getUrl(isStaging) + DOWNLOAD_SKU_URLS;
    }

    public static String getDefaultApiUrl(boolean isStaging) {
        return getUrl(isStaging) + DEFAULT_DIRECTORY;
    }

    public static String getMapImageUrl(boolean isStaging, MapDetails mapDetails) {
        // Locale.ROOT gives the same lowercase result on every device. A Turkish locale, for
        // instance, would otherwise turn "I" into a dotless i. A SKU "ABC" gives
        // ".../mapmetadata/v1/images/abc.png".
        return getUrl(isStaging) + IMAGE_DIRECTORY + mapDetails.getSKU().toLowerCase(Locale.ROOT) + IMAGE_SUFFIX;
    }

    public static String getHierarchyApiUrl(boolean isStaging) {
        return getUrl(isStaging) + HIERARCHY_DIRECTORY;
    }

    public static String getUserPositionUrl(boolean isStaging) {
        return getUrl(isStaging) + USER_POSITION_DIRECTORY;
    }

    public static String getMyTilesUrl(boolean isStaging) {
        return getUrl(isStaging) + MY_TILES_URL;
    }

    public static String getContactUrl() {
        return CONTACT_URL;
    }

}

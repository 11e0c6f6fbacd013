/*
 * Contract for the service around the navigation SDK that the app talks to. It groups lifecycle
 * calls (init, startUp, pause, resume, shutDown, deinit and their state queries) with asynchronous
 * messaging, where InMsg commands are sent and observers are registered per OutMsgID. It also
 * declares factories for RandomAccessList instances parameterized by item-count, new-data and
 * error message IDs, plus audio focus calls and state listeners. The rest are direct SDK calls for
 * map data, feature installation, queries and coordinate transforms. FonaNotificationService
 * registers a ServiceStateListener here and stops itself when the service reports it stopped.
 */
package com.mirator.fona.integration;

import android.content.Context;
import android.graphics.Bitmap;

import com.mirator.fona.model.ServiceStateListener;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.IRandomAccessListOwner;
import com.mirator.userapi.ITrackpointExtensionListener;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.RandomAccessList;
import com.mirator.userapi.common.MapSkeletonInfo;

/**
 * Interface for the Unav service controlling the SDK
 */
public interface IUnavService {

    boolean init();

    void deinit();

    boolean isPaused();

    void pause();

    void resume();

    boolean isRunning();

    void setTrackpointExtensionListener(ITrackpointExtensionListener callback);

    // async messaging and messaging observers
    long getMessagingThreadId();

    int requestAudioFocus();

    int abandonAudioFocus();

    boolean sendMessage(InMsg command);

    /**
     * Observers are keyed by outgoing message ID; unregisterObserver takes the same ID and
     * callback pair.
     */
    void registerObserver(OutMsgID msgId, IMsgObserver callback);

    void unregisterObserver(OutMsgID msgId, IMsgObserver callback);

    /**
     * The overloads add an optional elementUpdateMsgID and a useMultiFetch flag; this shortest
     * form leaves both out.
     */
    RandomAccessList createRandomAccessList(IRandomAccessListOwner owner, InMsgID itemCountID, OutMsgID newDataID, OutMsgID errorID);

    RandomAccessList createRandomAccessList(IRandomAccessListOwner owner, InMsgID itemCountID, OutMsgID newDataID, OutMsgID errorID,
                                            int elementUpdateMsgID);

    RandomAccessList createRandomAccessList(IRandomAccessListOwner owner, InMsgID itemCountID, OutMsgID newDataID, OutMsgID errorID,
                                            int elementUpdateMsgID, boolean useMultiFetch);

    RandomAccessList createRandomAccessList(IRandomAccessListOwner owner, InMsgID itemCountID, OutMsgID newDataID, OutMsgID errorID,
                                            boolean useMultiFetch);

    Context getContext();

    void registerRunnable(Runnable runnable);

    boolean startUp();

    boolean shutDown();

    boolean isStarted();

    /**
     * FonaNotificationService registers here on its first start and unregisters in its stop
     * method, which runs on the stopped callback.
     */
    void registerServiceStateListener(ServiceStateListener<IUnavService> listener);

    void unregisterServiceStateListener(ServiceStateListener<IUnavService> listener);

    // SDK access.

    boolean sdkHasFeatureFile(String[] features, String topVersion);

    /**
     * From here on, calls take feature names as a string array or a single string, several of them
     * together with a topVersion string.
     */
    MapSkeletonInfo[] sdkQuerySkeletonFiles(String[] features);

    boolean sdkMapTilesAvailable(String[] features);

    boolean sdkMapVectorSkeletonAvailable(String[] features);

    boolean sdkMapTilesAvailableFor(String[] features, String topVersion);

    String[] sdkGetMapTilesList(String[] features);

    MapSkeletonInfo[] sdkGetSkeletonFileVersionFor(String[] features, String topVersion);

    boolean sdkInstallFeatureData(String features, String topVersion, byte data[]);

    boolean sdkInstallTileAuthData(String features, String topVersion, byte data[]);

    boolean sdkInstallTileData(String features, String filename);

    boolean sdkRemoveMapTiles(String[] features, String[] tileSets, boolean forceAllAndIgnoreInput);

    boolean sdkSetPreferredLanguage(String language);

    String sdkCreateQuery(String baseName, String language, String locatableGuid, String filter, String whereClause, String sort);

    String sdkCreateIntialQuery(String baseName, String language, String locatablePresentation);

    boolean sdkTransformScreen2Mercator(int zoom, int[] point);

    boolean sdkTransformMercator2Screen(int zoom, int[] point);

    boolean sdkGetMapBitmap(int iZoomLevel, Bitmap bmp);

    int sdkGetInstallationState();
}

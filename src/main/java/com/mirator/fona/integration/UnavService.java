/*
 * Wraps one SDKComm, built from the context's location and audio services and its content
 * resolver, and tracks that connection's lifecycle in two flags, mStarted and mPaused. startUp()
 * and shutDown() set mStarted only from what SDKComm reports, while pause() and resume() change
 * mPaused only while started. Each successful change is announced through a ServiceStatePublisher,
 * with this service as the subject. Observer registration, sendMessage and registerRunnable throw
 * IllegalStateException unless the service is started. Tile removal and the data installation
 * calls throw unless it is stopped, and most other calls go to SDKComm unchanged.
 */
package com.mirator.fona.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;

import com.mirator.fona.model.ServiceStateListener;
import com.mirator.fona.model.ServiceStatePublisher;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.IRandomAccessListOwner;
import com.mirator.userapi.ITrackpointExtensionListener;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.RandomAccessList;
import com.mirator.userapi.SDKComm;
import com.mirator.userapi.common.MapSkeletonInfo;

import timber.log.Timber;

/**
 * Wrapper class for sdkComm.
 * 
 * UnavService contains a {@link SDKComm} object providing the services for the UserApi. After construction, it must be started
 * manually via startUp(). Whether the service is running or not can be queried via isRunning.
 *
 */
@SuppressLint("DefaultLocale")
public class UnavService implements IUnavService
{
    /**
     * Created once in the constructor and shared with every RandomAccessList built here. The
     * audio-focus methods check it for null, and the other methods call it directly.
     */
    private SDKComm mSdkComm;
    private Context mContext;
    /**
     * Used only in init(), where it becomes SDKComm's application data path.
     */
    private String mCrashlogPath;
    /**
     * Set only from the results reported by SDKComm startUp() and shutDown(). mPaused changes only
     * through pause() and resume(), and is cleared by a successful shutDown().
     */
    private boolean mStarted = false;
    private boolean mPaused = false;

    /**
     * Notified with this service on each transition: running after startUp() or resume(), paused
     * after pause(), and stopped after shutDown().
     */
    private ServiceStatePublisher<IUnavService> mServiceStatePublisher = new ServiceStatePublisher<>();

    public UnavService(Context context, String crashlogPath)
    {
        mContext = context;
        // SDKComm is built from the system location and audio managers and the content resolver,
        // so the context must be able to supply them at construction time.
        mSdkComm = new SDKComm((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE),
                               (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE),
                                mContext.getContentResolver());
        mCrashlogPath = crashlogPath;
    }

    @Override
    public RandomAccessList createRandomAccessList(IRandomAccessListOwner listener, InMsgID getSizeMsg, OutMsgID itemCountMsg, OutMsgID itemMsg, int sizeTO, boolean enforceUniqueness)
    {
        // Each overload passes this service's SDKComm to the new list. The overloads differ only
        // in whether a size timeout and a uniqueness flag are passed on.
        return new RandomAccessList(listener, getSizeMsg, itemCountMsg, itemMsg, sizeTO, enforceUniqueness, mSdkComm);
    }

    @Override
    public RandomAccessList createRandomAccessList(IRandomAccessListOwner listener, InMsgID getSizeMsg, OutMsgID itemCountMsg, OutMsgID itemMsg, int sizeTO)
    {
        return new RandomAccessList(listener, getSizeMsg, itemCountMsg, itemMsg, sizeTO, mSdkComm);
    }

    @Override
    public RandomAccessList createRandomAccessList(IRandomAccessListOwner listener, InMsgID getSizeMsg, OutMsgID itemCountMsg, OutMsgID itemMsg)
    {
        return new RandomAccessList(listener, getSizeMsg, itemCountMsg, itemMsg, mSdkComm);
    }

    @Override
    public RandomAccessList createRandomAccessList(IRandomAccessListOwner listener, InMsgID getSizeMsg, OutMsgID itemCountMsg, OutMsgID itemMsg, boolean enforceUniqueness)
    {
        return new RandomAccessList(listener, getSizeMsg, itemCountMsg, itemMsg, enforceUniqueness, mSdkComm);
    }


    @Override
    public int requestAudioFocus()
    {
        // When there is no SDKComm, this reports AUDIOFOCUS_REQUEST_FAILED instead of throwing.
        if (mSdkComm == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return mSdkComm.requestAudioFocus();
    }

    @Override
    public int abandonAudioFocus()
    {
        if (mSdkComm == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return mSdkComm.abandonAudioFocus();
    }

    @Override
    public void setTrackpointExtensionListener(ITrackpointExtensionListener trackpointExtensionListener)
    {
        mSdkComm.setTrackpointExtensionListener(trackpointExtensionListener);
    }

    @Override
    public boolean init()
    {
        Timber.i("initializing ...");
        // The crash log path is handed over just before SDKComm.init() runs, so init sees it.
        mSdkComm.setApplicationDataPath(this.mCrashlogPath);
        return mSdkComm.init();
    }

    @Override
    public boolean startUp()
    {
        Timber.i("starting ...");
        // A second call while already started does not start SDKComm again; it simply returns
        // true.
        if (!mStarted)
        {
            // Listeners hear of the start only when SDKComm reports success. On failure mStarted
            // stays false and false is returned.
            mStarted = mSdkComm.startUp();
            if (mStarted)
            {
                mServiceStatePublisher.notifyRunning(this);
            }
        }
        return mStarted;
    }
    
    @Override
    public boolean shutDown()
    {
        Timber.i("stopping ...");
        if (mStarted)
        {
            // If SDKComm.shutDown() returns false, the service stays started, this method returns
            // false and no stopped notification is sent. Calling it while not started just returns
            // true.
            mStarted = !mSdkComm.shutDown();
            if (!mStarted)
            {
                // Clearing the pause flag here means a later startUp() begins unpaused.
                mPaused = false;
                mServiceStatePublisher.notifyStopped(this);
            }
        }
        return !mStarted;
    }

    @Override
    public void deinit()
    {
        mSdkComm.deinit();
    }
    
    @Override
    public void pause()
    {
        // Ignored while not started. mPaused is not checked, so a second pause() calls
        // SDKComm.pause() again and sends a second paused notification.
        if (mStarted)
        {
            mSdkComm.pause();
            mPaused = true;
            mServiceStatePublisher.notifyPaused(this);
        }
    }
    
    @Override
    public void resume()
    {
        // Only a service that is both started and paused is resumed; any other call does nothing
        // and notifies no one.
        if (mStarted && mPaused)
        {
            mSdkComm.resume();
            mPaused = false;
            mServiceStatePublisher.notifyRunning(this);
        }
    }
    
    @Override
    public boolean isStarted()
    {
        return mStarted;
    }

    @Override
    public boolean isRunning()
    {
        // Example: a service that is started and paused gives isStarted() true, isPaused() true
        // and isRunning() false.
        return mStarted && !mPaused;
    }
    
    @Override
    public boolean isPaused()
    {
        return mPaused;
    }

    @Override
    public Context getContext()
    {
        return mContext;
    }
    
    @Override
    public void registerObserver(OutMsgID id, IMsgObserver observer)
    {
        // Throws IllegalStateException before touching SDKComm when the service is not started.
        assertStarted();
        mSdkComm.registerObserver(id, observer);
    }
    
    @Override
    public void unregisterObserver(OutMsgID id, IMsgObserver observer)
    {
        assertStarted();
        mSdkComm.unregisterObserver(id, observer);
    }
    
    @Override
    public void registerServiceStateListener(ServiceStateListener<IUnavService> listener)
    {
        // Registration uses the publisher's sticky variant and passes this service along;
        // unregistration needs only the listener.
        mServiceStatePublisher.registerServiceStateListenerSticky(listener, this);
    }
    
    @Override
    public void unregisterServiceStateListener(ServiceStateListener<IUnavService> listener)
    {
        mServiceStatePublisher.unregisterServiceStateListener(listener);
    }
    
    @Override
    public boolean sendMessage(InMsg msg)
    {
        assertStarted();
        // As with the observer methods, sending requires a started service, and the boolean comes
        // straight from SDKComm.
        return mSdkComm.sendMessage(msg);
    }
    
    @Override
    public void registerRunnable(Runnable runnable)
    {
        assertStarted();
        // SenderQueue starts its jobs from runnables registered here, so enqueuing a job also
        // needs a started service.
        mSdkComm.registerRunnable(runnable);
    }

    @Override
    public long getMessagingThreadId()
    {
        return mSdkComm.getMessagingThreadId();
    }

    @Override
    public boolean sdkGetMapBitmap(int mapTileVersion, Bitmap bitmap)
    {
        return mSdkComm.sdkGetMapBitmap(mapTileVersion, bitmap);
    }

    @Override
    public boolean sdkTransformMercator2Screen(int resID, int[] vec2di)
    {
        return mSdkComm.sdkTransformMercator2Screen(resID, vec2di);
    }

    @Override
    public boolean sdkTransformScreen2Mercator(int resID, int[] vec2di)
    {
        return mSdkComm.sdkTransformScreen2Mercator(resID, vec2di);
    }

    @Override
    public boolean sdkMapTilesAvailable(String[] paths)
    {
        return mSdkComm.sdkMapTilesAvailable(paths);
    }

    @Override
    public boolean sdkMapTilesAvailableFor(String[] paths, String region)
    {
        return mSdkComm.sdkMapTilesAvailableFor(paths, region);
    }

    @Override
    public String[] sdkGetMapTilesList(String[] paths)
    {
        return mSdkComm.sdkGetMapTilesList(paths);
    }

    @Override
    public boolean sdkRemoveMapTiles(String[] paths, String[] regions, boolean cleanUp)
    {
        assertNotStarted();
        // Tiles may be removed only while the service is stopped. A null or empty region list
        // succeeds at once, without calling SDKComm.
        if (regions == null || regions.length <= 0) return true;
        return mSdkComm.sdkRemoveMapTiles(paths, regions, cleanUp);
    }

    @Override
    public boolean sdkInstallTileAuthData(String zipPath, String pwd, byte[] signature)
    {
        assertNotStarted();
        // Tile auth data, feature data and tile installation are all refused with
        // IllegalStateException while the service is started.
        return mSdkComm.sdkInstallTileAuthData(zipPath, pwd, signature);
    }

    @Override
    public boolean sdkInstallFeatureData(String zipPath, String pwd, byte[] signature)
    {
        assertNotStarted();
        return mSdkComm.sdkInstallFeatureData(zipPath, pwd, signature);
    }

    @Override
    public boolean sdkHasFeatureFile(String[] paths, String region)
    {
        return mSdkComm.sdkHasFeatureFile(paths, region);
    }

    @Override
    public MapSkeletonInfo[] sdkGetSkeletonFileVersionFor(String[] paths, String region)
    {
        return mSdkComm.sdkGetSkeletonFileVersionFor(paths, region);
    }

    @Override
    public boolean sdkMapVectorSkeletonAvailable(String[] paths)
    {
        // True when any skeleton file reported by sdkQuerySkeletonFiles has a name ending in
        // "ucv", compared in lower case. For example, "Base.UCV" matches, while a null or empty
        // result gives false.
        boolean available = false;
        MapSkeletonInfo[] infos = sdkQuerySkeletonFiles(paths);
        if (infos == null)
        {
            return available;
        }
        for(int index = 0; index < infos.length; ++index)
        {
            if (infos[index].getFilename().toLowerCase().endsWith("ucv"))
            {
                available = true;
                break;
            }
        }
        return available;
    }

    @Override
    public MapSkeletonInfo[] sdkQuerySkeletonFiles(String[] paths)
    {
        return mSdkComm.sdkQuerySkeletonFiles(paths);
    }

    @Override
    public boolean sdkInstallTileData(String path, String dstDir)
    {
        assertNotStarted();
        return mSdkComm.sdkInstallTiles(path, dstDir);
    }

    @Override
    public int sdkGetInstallationState()
    {
        // Returns SDKComm's install progress under the interface's installation-state name.
        return mSdkComm.sdkGetInstallProgress();
    }

    @Override
    public boolean sdkSetPreferredLanguage(String lang)
    {
        return mSdkComm.sdkSetPreferredLanguage(lang);
    }

    @Override
    public String sdkCreateQuery(String searchText, String languageCode, String geoPos, String appCode, String appToken, String optJson)
    {
        return mSdkComm.sdkCreateQuery( searchText,  languageCode,  geoPos,  appCode,  appToken,  optJson);
    }
    @Override
    public String sdkCreateIntialQuery(String languageCode, String appCode, String appToken)
    {
        return mSdkComm.sdkCreateInitialQuery(languageCode,  appCode,  appToken);
    }
    private void assertStarted()
    {
        // Shared guard for observer registration and unregistration, sendMessage and
        // registerRunnable.
        if (!mStarted)
            throw new IllegalStateException("Service not started");
    }
    
    private void assertNotStarted()
    {
        // Shared guard for tile removal and the three installation methods.
        if (mStarted)
            throw new IllegalStateException("Service started");
    }

}

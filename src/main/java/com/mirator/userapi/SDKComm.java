package com.mirator.userapi;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mirator.userapi.common.MapSkeletonInfo;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import timber.log.Timber;

/**
 * Bridge to the native SDK. One messaging thread drains three queues guarded by mQueueLock:
 * inbound messages go to native, native outbound messages go to observers, and queued runnables
 * are run.
 */
public class SDKComm implements Runnable
{
    /**
     * startUp() refuses to run unless the native library reports exactly this value.
     */
    private static final int SDK_USERAPI_VERSION = 12633;
    private long mRunlevelControl;

    // receive messages from gui
    private Object   mQueueLock         = new Object();
    /**
     * Separate from mQueueLock, so observer (un)registration never blocks queueing; observers are
     * called without holding it.
     */
    private Object   mObserverLock      = new Object();
    private LinkedList<CInMsg> mCInMsgQueue;
    // send messages to gui
    private LinkedList<OutMsg> mOutMsgQueue;
    // runnable queue
    private LinkedList<Runnable> mRunnableQueue;
    // messages observers
    private HashMap<OutMsgID, HashSet<IMsgObserver>> mObservers;
    
    /**
     * Written by shutDown() and the messaging thread, read in the run loop, hence volatile.
     */
    private volatile boolean mbStopThread       = false;// stop messaging Thread
    private volatile boolean mbThreadRunning    = false;// currently messaging Thread running

    private OutMsgFactory mOutMsgFactory;

    // for audio focus request
    private UNavAudioFocusListener mAudioFocusListener;
    private UNavLocationListener mLocListener;
    private String mApplicationDataPath;

	private LocationManager mLocationManager;
	private AudioManager mAudioManager;
	private ContentResolver mContentResolver;
    
    // Extension
    private ITrackpointExtensionListener mTrackpointExtListener;

    /*
     * load c things
     */
    static
    {
        // Runs once at class initialization. If any library is missing, UnsatisfiedLinkError is
        // thrown here, before any native method can be used.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Qt5Core");
        System.loadLibrary("UNavCore");
        System.loadLibrary("UserAPI");
    }


    public SDKComm(LocationManager locationManager,
            AudioManager audioManager,
            ContentResolver contentResolver)
    {
        mCInMsgQueue = new LinkedList<CInMsg>();
        mOutMsgQueue = new LinkedList<OutMsg>();
        mRunnableQueue = new LinkedList<Runnable>();
        mObservers = new HashMap<OutMsgID, HashSet<IMsgObserver>>();
        mTrackpointExtListener = null;
        
        mbStopThread    = false;
        mbThreadRunning = false;
        
        mOutMsgFactory = new OutMsgFactory();
        mApplicationDataPath = null;

        mLocationManager = locationManager;
        mAudioManager    = audioManager;
        mContentResolver = contentResolver;
    }

    public void setApplicationDataPath(String path)
    {
        mApplicationDataPath = path;
    }

    /**
     * setApplicationDataPath() must come first to take effect; otherwise the crash log goes to
     * external storage, e.g. "<external>/crash.log".
     */
    public synchronized boolean init()
    {
        String androidID = Settings.Secure.getString(mContentResolver,
                Settings.Secure.ANDROID_ID);

        String crashLogPath = ((mApplicationDataPath != null) ? mApplicationDataPath
                : Environment.getExternalStorageDirectory().getPath())
                        + "/crash.log";

        // Initialize the SDK with the crash log location and the device id
        return sdkInit(true, crashLogPath,
                androidID.getBytes(Charset.forName("UTF-8")));
    }
    
    /**
     * @return True, when UNav has been started
     */
    public synchronized boolean startUp()
    {
        if (mbThreadRunning)
        {
            // nothing to do...
            return false;
        }

        // Checked before any native runlevel control exists, so a version mismatch leaves nothing
        // to tear down.
        int userapiVersion = this.sdkGetUserAPIVersion();
        if (userapiVersion != SDK_USERAPI_VERSION)
        {
            Timber.e("Wrong UserAPI version! (expected: "
                    + Integer.toString(SDK_USERAPI_VERSION) + ", is: "
                    + Integer.toString(userapiVersion) + ")");
            return false;
        }

        // Native handle kept as a long and passed to every runlevel call; destroyed in shutDown(),
        // or below when the message callback cannot be installed.
        mRunlevelControl = sdkCreateRunlevelControl();

        // Register all C++ modules with the runlevel control
        sdkLoadModuleContainer(mRunlevelControl, "UNavCore");

        // Now, start up all registered modules by bringing up the runlevel
        // control
        sdkStartup(mRunlevelControl);

        // Register the message callback function. This will allow us to receive
        // OutMsg
        if (!this.sdkInstallMessageCallback())
        {
            sdkShutdown(mRunlevelControl);
            sdkDestroyRunlevelControl(mRunlevelControl);
            return false;
        }

        // The callback is already installed, so outbound messages arriving before the thread runs
        // are queued and delivered once it starts.
        mbThreadRunning = true;
        mSdkCommThread = new Thread(this);
        mSdkCommThread.start();

        // Listeners are registered only after the thread exists, so their observer messages have a
        // consumer.
        resume();
        return true;
    }

    public synchronized boolean shutDown()
    {
        if (!mbThreadRunning)
        {
            Timber.w("Shutdown failed, because mbThread running");
            return false;
        }

        // Location updates stop first, so no more positions are pushed into the native side while
        // it shuts down.
        pause();

        // set flag
        mbStopThread = true;

        // TODO: Instead of stop, wait until the messagingThread is finished?
        // There might be still messages on the message queue
        mSdkCommThread.interrupt();
        
        // interrupt() only ends a wait() in run(); a busy thread exits at its next check of
        // mbStopThread.
        if (!sdkDeinstallMessageCallback())
        {
            Timber.w("Shutdown failed, because sdkDeinstallMessageCallback");
            return false;
        }

        // Shut down the runlevel control with all its modules.
        sdkShutdown(mRunlevelControl);
        // mRunlevelControl is not cleared and must not be used after this.
        sdkDestroyRunlevelControl(mRunlevelControl);

        Timber.d("shutDown() finished!");
        return true;
    }

    /**
     * Deinit the UserApi. shutDown() has to be called before
     */
    public synchronized void deinit()
    {
        // Deinit the SDK
        sdkDeinit();
    }

    /**
     * Sets/unsets the listeners for any event based messages from the SDK.
     */
    public void pause()
    {
        // Undoes the registrations made by resume() for the current mLocListener.
        final UNavLocationListener listener = mLocListener;
        mLocationManager.removeUpdates(listener);
        mLocationManager.removeGpsStatusListener(listener);
        // Also undoes a registration that resume() posted but the main thread has not run yet.
        (new Handler(Looper.getMainLooper())).post(new Runnable()
        {
            @Override
            public void run()
            {
                mLocationManager.removeUpdates(listener);
                mLocationManager.removeGpsStatusListener(listener);
            }
        });
    }

    public int requestAudioFocus()
    {
        // Returns AUDIOFOCUS_REQUEST_FAILED until resume() has created the listener.
        if(mAudioFocusListener == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return mAudioFocusListener.requestAudioFocus();
    }
    
    public int abandonAudioFocus()
    {
        if(mAudioFocusListener == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return mAudioFocusListener.abandonAudioFocus();
    }

    /**
     * Sets/unsets the listeners for any event based messages from the SDK.
     */
    public void resume()
    {
        // Set audio focus listener
        mAudioFocusListener = new UNavAudioFocusListener(this, mAudioManager);

        // Listen for location updates (only from network provider and gps here)
        // Location updates are requested on the application's main thread

        if (mLocListener != null)
        {
            pause();
        }
        mLocListener = new UNavLocationListener(this, mLocationManager);
        (new Handler(Looper.getMainLooper())).post(new Runnable()
        {

            @Override
            public void run()
            {
                // Without location permission nothing is registered and the SecurityException is
                // ignored.
                try
                {
                    // Only providers the device has are requested; updates every 1000 ms, with no
                    // minimum distance.
                    if(mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                    {
                        mLocationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, 1000, 0, mLocListener);
                    }
                    if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                    {
                        mLocationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER, 1000, 0, mLocListener);
                    }
                    mLocationManager.addGpsStatusListener(mLocListener);
                }
                catch (SecurityException e) {}
            }
        });
    }

    /**
     * Register to an message with given {@link OutMsgID}
     * 
     * @param id
     *            - Id of the message
     * @param observer
     *            - Observer to observe the message
     */
    public void registerObserver(OutMsgID id, IMsgObserver observer)
    {
        // One set per id; registering the same observer twice has no extra effect.
        synchronized (mObserverLock)
        {
        	HashSet<IMsgObserver> set = mObservers.get(id);
            if (set == null)
            {
                set = new HashSet<IMsgObserver>();
                set.add(observer);
                mObservers.put(id, set);
            }
            else
            {
                set.add(observer);
            }
        }
    }

    /**
     * Unregister to an message with given {@link OutMsgID}
     * 
     * @param id
     *            - Id of the message
     * @param observer
     *            - Observer to observe the message
     */
    public void unregisterObserver(OutMsgID id, IMsgObserver observer)
    {
        synchronized (mObserverLock)
        {
            HashSet<IMsgObserver> set = mObservers.get(id);
            if (set != null)
            {
                // Empty sets stay in the map; delivery then iterates an empty copy.
                set.remove(observer);
            }
        }
    }

    /**
     * Queues the native form of an {@link InMsg} for sending.
     * 
     * @param msg
     *            - Message to hand over.
     * @return False, if the message could not be converted.
     */
    public boolean sendMessage(InMsg msg)
    {

        // Conversion runs on the caller's thread, outside the lock; a null result is never queued.
        CInMsg cMsg = msg.toCInMsg();
        if (cMsg == null)
        {
            return false;
        }

        synchronized (mQueueLock)
        {
            // guarantee FIFO behavior
            mCInMsgQueue.add(cMsg);

            // Wakes the messaging thread if it is blocked in wait().
            mQueueLock.notifyAll();
        }
        return true;
    }

    /**
     * Queues a runnable to be run on the messaging thread.
     * 
     * @param run
     *            - Runnable to hand over.
     */
    public void registerRunnable(Runnable run)
    {

        synchronized (mQueueLock)
        {
            // guarantee FIFO behavior
            mRunnableQueue.add(run);

            mQueueLock.notifyAll();
        }
    }
    
    public long getMessagingThreadId()
    {
    	// Valid only after startUp() has created the thread.
    	return mSdkCommThread.getId();
    }

    Thread mSdkCommThread = null;
    
    /**
     * Each pass takes at most one item from each queue and handles them in a fixed order: inbound,
     * then outbound, then runnable. Observers and runnables therefore always run on this thread.
     */
    @Override
    public void run()
    {
        try
        {
            Timber.d("run");
            synchronized (this)
            {
                mbThreadRunning = true;
            }

            while (!mbStopThread)
            {
                CInMsg cInMsg;
                OutMsg msg;
                Runnable run;

                // A single wait() without a loop: a spurious wakeup just polls nulls, which every
                // branch below skips.
                synchronized (mQueueLock)
                {
                    // should only call wait if necessary
                    if (mCInMsgQueue.isEmpty() && mOutMsgQueue.isEmpty()
                            && mRunnableQueue.isEmpty())
                    {
                        // nevertheless if a thread is interupted, this
                        // InterruptedException
                        // only will be thrown when a thread is currently
                        // waiting, sleeping, or occupied in some other way!
                        mQueueLock.wait();
                    }

                    cInMsg = mCInMsgQueue.isEmpty() ? null : mCInMsgQueue.poll();
                    msg = mOutMsgQueue.isEmpty() ? null : mOutMsgQueue.poll();
                    run = mRunnableQueue.isEmpty() ? null : mRunnableQueue.poll();
                }

                if (cInMsg != null && !sdkSendMessage(cInMsg.getBytes()))
                {
                    Timber.e("Method run(): error while sending message with id: "
                            + cInMsg.getMsgId());
                }

                if (msg != null)
                {
                	HashSet<IMsgObserver> set = null;
                    synchronized (mObserverLock)
                    {
                        set = mObservers.get(msg.getMsgId());
                        if (set != null)
                        {
                            // Block while creating the immutable copy
                            set = new HashSet<IMsgObserver>(set);
                        }
                    }
                    
                    if(set != null)
                    {
                    	for (IMsgObserver observer : set)
                    	{
                    		try
                    		{
                    			observer.messageReceived(msg);
                    		}
                    		catch (RuntimeException e)
                    		{
                    			Timber.e(e, "Method run(): observer failed");
                    		}
                    	}
                    }
                }
                
                if(run != null)
                {
                    try
                    {
                        run.run();
                    }
                    catch (RuntimeException e)
                    {
                        Timber.e(e, "Method run(): runnable failed");
                    }
                }
                
            }

        }
        catch (InterruptedException e)
        {
            // Only reachable from wait(), i.e. when all queues were empty.
            Timber.i("run() got interrupted", e);
        }

        // Items still queued at exit are dropped, not delivered.
        synchronized (mQueueLock)
        {
            Timber.d("quitting run() " + mCInMsgQueue.size() + ":" + mOutMsgQueue.size() + ":" + mRunnableQueue.size());
            mCInMsgQueue.clear();
            mOutMsgQueue.clear();
            mRunnableQueue.clear();
        }

        // Reset so a later startUp() can run the loop again.
        mbStopThread = false;

        // Cleared last: until then startUp() refuses, so a new thread never sees the old stop flag
        // and never loses its first messages to the clearing above.
        // create a lock when variable is shared among multiple threads.
        synchronized (this)
        {
            mbThreadRunning = false;
        }
    }

    /**
     * Called from native code. The message is built on the caller's thread and delivered to
     * observers on the messaging thread.
     */
    public void messageCallback(byte[] raw_msg)
    {
        COutMsg cOutMsg = new COutMsg(raw_msg);
        OutMsg om = mOutMsgFactory.create(cOutMsg);
        synchronized (mQueueLock)
        {
        	mOutMsgQueue.add(om);
            mQueueLock.notifyAll();
        }
    }
    
    /**
     * Calls the trackPoint extension listener in Java.
     * @param inBuffer Contains ByteBuffer in serialized PerTrackpointExtData form.
     * @param outBuffer Output buffer that should contain XML to be inserted in the trackpoint GPX element.
     * @return Number of bytes written to outBuffer, -1 if none or on error.
     */
    public int trackPointExtensionCallback(byte[] inBuffer, byte[] outBuffer)
    {
        // -1 tells the native side that no extension is written.
        ITrackpointExtensionListener listener = mTrackpointExtListener;
        if (listener == null)
        {
            return -1;
        }
        
        String xmlExtension = null;
        
        // Deserialize structure
        ByteBuffer inBB = ByteBuffer.wrap(inBuffer);
        // Read order must match the native layout: ten 32-bit ints. A shorter buffer throws
        // BufferUnderflowException.
        inBB.order(ByteOrder.LITTLE_ENDIAN);
        PerTrackpointExtData extData = new PerTrackpointExtData();
        extData.mRecorderSessionHandle = inBB.getInt();
        extData.mMaxSizeXMLBuffer = inBB.getInt();
        extData.mVelocity = inBB.getInt();
        extData.mHeading = inBB.getInt();
        extData.mCadence = inBB.getInt();
        extData.mHeartRate = inBB.getInt();
        extData.mBaroPressure = inBB.getInt();
        extData.mRelTickCount = inBB.getInt();
        extData.mBaroAltitudeDifferenceUp = inBB.getInt();
        extData.mBaroAltitudeDifferenceDown = inBB.getInt();      // 40 bytes little-endian
        // Call actual callback
        xmlExtension = listener.onTrackpointExtension(extData);
        
        // Serialize return string
        if(xmlExtension != null) {
            ByteBuffer outBB = ByteBuffer.wrap(outBuffer);
            outBB.order(ByteOrder.LITTLE_ENDIAN);
            SDKString.serializeString(xmlExtension, outBB);
            // The returned count comes from getSerializedSize(), not from the buffer position.
            return SDKString.getSerializedSize(xmlExtension);
        }
        else {
            return -1;
        }
    }
    
    /**
     * Sets the trackPoint extension listener.
     * @param listener The new listener or null to unset it.
     */
    public synchronized void setTrackpointExtensionListener(ITrackpointExtensionListener listener)
    {
        mTrackpointExtListener = listener;
    }
    
    public UNavLocationListener locationListener() { return mLocListener; }

    /*
     * Native function definitions
     */

    private native boolean sdkInstallMessageCallback();

    private native boolean sdkDeinstallMessageCallback();
    
    private native boolean sdkSendMessage(byte[] rawmsg);

    public native int sdkGetInstallProgress();

    public native int sdkGetUserAPIVersion();

    public native long sdkCreateRunlevelControl();

    public native void sdkDestroyRunlevelControl(long rc);

    public native void sdkLoadModuleContainer(long rc, String zipFile);

    public native void sdkStartup(long rc);

    public native void sdkShutdown(long rc);

    public native boolean sdkInit(boolean useCrashLog, String
            crashLogFileName,byte[] androidID);

    public native boolean sdkAddExceptionHandlerCallback(
            IExceptionCallback callback);

    public native void sdkHandleManagedException(String message);

    public native boolean sdkInstallTiles(String fullFileName,
            String minimumVersion);

    public native boolean sdkGetMapBitmap(int surfaceDataId, Bitmap bitmap);

    public native void sdkDeinit();

    public native boolean sdkSetPreferredLanguage(String languageString);

    public native boolean sdkInstallTileAuthData(String customer, String baseUrl,
            byte[] blob);

    public native boolean sdkTransformScreen2Mercator(int zoomLevel,int[] screenPoint);

    public native boolean sdkTransformMercator2Screen(int zoomLevel,int[] mercatorPoint);

    public native String sdkCreateUserIDQuery();

    public native String sdkCreateInitialQuery(String userId,String version, String locationId);

    public native String sdkCreateQuery(String userId, String mapVersion, String tileVersion, String locationId,String nodeVersion, String languageCode);

    public native MapSkeletonInfo[] sdkQuerySkeletonFiles(String[] tileIds);

    public native boolean sdkMapTilesAvailable(String[] tileIds);

    public native boolean sdkMapTilesAvailableFor(String[] tileIds,String tilenameSpec);

    public native String[] sdkGetMapTilesList(String[] tileIds);

    public native void sdkWriteCrashLog(String crashMsg);

    public native boolean sdkRemoveMapTiles(String[] tileIds,String[] skeletonVersions, boolean force);

    public native boolean sdkHasFeatureFile(String[] tileIds,String pathPrefix);

    public native boolean sdkInstallFeatureData(String fileName,
            String filesPrefix, byte[] compressedData);

    public native MapSkeletonInfo[] sdkGetSkeletonFileVersionFor(String[] tileIds,
            String filePrefix);

    public native void sdkLOGDeny(String channelMask, String categoryMask, String levelSeverityMask);

    public native void sdkLOGAllow(String channelMask, String categoryMask, String levelSeverityMask);

    public native void sdkLOGRemoveFilters();

    public native void sdkLOGAddFileLogTarget(String abstractTarget, String filePath);

    public native void sdkLOGAddDebugWindowLogTarget(String abstractTarget);

    public native void sdkLOGRemoveLogTarget(String abstractTarget);

    public native void sdkLOGRemoveLogTargets();

    public native void sdkLOGFlushAllLogTargets();

    public native void sdkLOGSetFlushInterval(String abstractTarget, int msFlushInterval);
    
    public native void sdkLOGLog(String category, String title, String message);

    public native boolean sdkLOGIsActive(String category, String title);
    
    public native void sdkLOGAddConfigurationChangedCallback(ILoggerConfigurationChangedCallback callback);

    public native void sdkLOGRemoveConfigurationChangedCallback(ILoggerConfigurationChangedCallback callback);
}

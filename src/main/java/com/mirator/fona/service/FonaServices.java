/*
 * Builds the app's service objects once and hands them out through getters. The constructor
 * creates them in dependency order: the feature service first, then billing, which needs it, then
 * download, then the map and installation services, which both take the download service.
 * MyMapsService and LastPositionStore are created only on first request, under one shared lock,
 * and later calls return the same instance.
 */
package com.mirator.fona.service;

import android.app.DownloadManager;
import android.content.Context;

import com.mirator.fona.FonaConfig;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.feature.FeatureService;
import com.mirator.fona.service.billing.BillingService;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.service.installation.InstallationService;
import com.mirator.fona.service.map.MapService;
import com.mirator.fona.service.map.MapToastService;
import com.mirator.fona.service.mymaps.MyMapsService;

public class FonaServices{
    /**
     * 60 * 1000 = 60000 ms, or one minute. LastPositionStore saves a new position only when more
     * than this interval has passed since its last save.
     */
    private static final long LAST_POSITION_STORAGE_INTERVALL_MILLIS = 60 * 1000;
    private MyMapsService mMyMapsService;
    private DownloadService mDownloadService;
    private FeatureService mFeatureService;
    private BillingService mBillingService;
    private MapService mMapService;
    private InstallationService mInstallationService;
    private LastPositionStore mLastPostionStore;
    /**
     * Guards the lazy creation in getMyMapsService and getLastPositionStore, so concurrent first
     * calls build only one instance of each.
     */
    private Object mLock = new Object();
    private MapToastService mMapToastService;
    private Context mContext;

    /**
     * The order of construction matters, because each service below receives the instances created
     * before it.
     */
    public FonaServices(Context context,IUnavService unavService,
                        FonaConfig config, String language, String country){
        mContext = context;
        mFeatureService = new FeatureService(unavService,config);

        mBillingService = new BillingService(mFeatureService,mContext);

        // The system DownloadManager is taken from the context and passed in together with the
        // config.
        mDownloadService = new DownloadService(mContext,
                (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE),config);
        mMapService = new MapService(mDownloadService,unavService,config,language,country);

        mInstallationService = new InstallationService(unavService,mDownloadService);

        mMapToastService = new MapToastService(mContext);
    }

    public DownloadService getDownloadService(){
        return mDownloadService;
    }

    /**
     * Built on first use from the other services through their getters. The constructor must have
     * run first, because those getters return fields set there.
     */
    public MyMapsService getMyMapsService(){
        synchronized (mLock){
            if(mMyMapsService == null){
                mMyMapsService = new MyMapsService(getFeatureService(),getBillingService(),
                        getMapService(),mContext,getDownloadService());
            }
        }
        return mMyMapsService;
    }

    public MapService getMapService(){
        return mMapService;
    }

    public BillingService getBillingService() {
        return mBillingService;
    }

    public InstallationService getInstallationService() {
        return mInstallationService;
    }

    /**
     * Created on first use with the one-minute save interval, and returned from inside the lock.
     */
    public LastPositionStore getLastPositionStore(){
        synchronized (mLock){
            if(mLastPostionStore == null){
                mLastPostionStore = new
                        LastPositionStore(LAST_POSITION_STORAGE_INTERVALL_MILLIS);
            }
            return mLastPostionStore;
        }
    }

    public FeatureService getFeatureService(){
        return mFeatureService;
    }

    public MapToastService getMapToastService(){
        return mMapToastService;
    }
}

/*
 * Builds and holds the navigation model's modules for one service and configuration. The
 * constructor stores its inputs and then runs configure, which creates a fixed set of modules in
 * dependency order, starts either a track simulation or the real GPS, and loads waypoints. The
 * remaining modules are created on first use by their getters, most of which synchronize on one
 * shared lock, and getters pull in other getters. For example, the motion state provider builds
 * the GPS supplier, sensor fusion, map matcher, loop filter and GPX recorder. Once created, each
 * instance is cached and returned by every later call.
 */
package com.mirator.fona.model;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.JsonSyntaxException;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.model.bluetooth.BluetoothService;
import com.mirator.fona.model.bluetooth.PressureService;
import com.mirator.fona.model.breadcrumb.BreadcrumbModule;
import com.mirator.fona.model.dal.DalModule;
import com.mirator.fona.model.dataobjectsearch.DataObjectSearchModule;
import com.mirator.fona.model.dtm.DTMModule;
import com.mirator.fona.model.elevationprovider.ElevationProviderService;
import com.mirator.fona.model.feature.AppEdition;
import com.mirator.fona.model.feature.FeatureLevelService;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.model.feature.FeatureMatrix;
import com.mirator.fona.model.geocoder.GeocoderModule;
import com.mirator.fona.model.gpxrecorder.GpxRecorderModule;
import com.mirator.fona.model.index.IndexModule;
import com.mirator.fona.model.mapdata.MapdataModule;
import com.mirator.fona.model.maprenderer.MaprendererModule;
import com.mirator.fona.model.poisearch.PoisearchModule;
import com.mirator.fona.model.positioning.CompassModule;
import com.mirator.fona.model.positioning.GpsSupplierModule;
import com.mirator.fona.model.positioning.InterpolatorModule;
import com.mirator.fona.model.positioning.LoopfilterModule;
import com.mirator.fona.model.positioning.MapmatcherModule;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.positioning.PositionChainModule;
import com.mirator.fona.model.positioning.SensorfusionModule;
import com.mirator.fona.model.positioning.StandstillfilterModule;
import com.mirator.fona.model.powermanagement.ScreenPowerModule;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.preferences.Preferences;
import com.mirator.fona.model.reversegeocoder.ReverseGeocoderModule;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;
import com.mirator.fona.model.waypoints.WaypointModule;
import com.mirator.fona.service.LastPositionStore;
import com.mirator.userapi.common.SensorfusionConfig;
import com.mirator.userapi.common.SensorfusionModeOptions;

import java.io.File;

import timber.log.Timber;

/**
 * Reads the configuration and instantiates and initializes all modules.
 */
public class FonaModel {
	/**
	 * Service handle passed to almost every module constructor; getBluetoothService also reads its
	 * context to query the package manager.
	 */
	private IUnavService mUnavService;

	/**
	 * Source of directories and positioning parameters; configure reads the simulation directory
	 * and sensor fusion settings from it.
	 */
	private IFonaConfig mFonaConfig;

	/**
	 * Used only to build ApplicationDefaults.
	 */
	private AssetManager mAssetManager;
	/**
	 * Passed only to the MotionStateProvider constructor.
	 */
	private LastPositionStore mLastPositionStore;

	/**
	 * Shared monitor for lazy creation. Java monitors are reentrant, so a getter holding it can
	 * call other locking getters, as getMotionStateProvider does with getGpsSupplierModule.
	 */
	private Object mCreateLock = new Object();

	private boolean mReady = false;

	/**
	 * The DAL, DTM, index, map data, renderer and POI search modules are created eagerly in
	 * configure, in that order.
	 */
	private DalModule mDalModule;
	private DTMModule mDTMModule;
	private ElevationProviderService mElevationProviderService;
	private WaypointModule mWaypointModule;
	private IndexModule mIndexModule;
	private MapdataModule mMapdataModule;
	private MaprendererModule mMaprendererModule;
	private PoisearchModule mPoisearchModule;
	private PositionChainModule mPositionChainModule;
	private InterpolatorModule mInterpolatorModule;
	private VoiceguidanceModule mVoiceguidanceModule;
	/**
	 * Created lazily by getTourModule, which takes no lock.
	 */
	private TourModule mTourModule;

	// Navigation modules
	private GpsSupplierModule mGpsSupplierModule;
	/**
	 * Normally created during configure, through getMotionStateProvider or the simulation branch,
	 * so unload finds it non-null.
	 */
	private SensorfusionModule mSensorfusionModule;
	private StandstillfilterModule mStandstillfilterModule;
	private MapmatcherModule mMapmatcherModule;
	private LoopfilterModule mLoopfilterModule;
	private CompassModule mCompassModule;
	private MotionStateProvider mMotionStateProvider;
	private GeocoderModule mGeocoderModule;
	private ReverseGeocoderModule mReverseGeocoderModule;

	private RouteOptionsService mRouteOptionsService;

	private DataObjectSearchModule mDataObjectSearchModule;

	private BreadcrumbModule mBreadcrumbModule;

	private ScreenPowerModule mScreenPowerModule;

	private GpxRecorderModule mGpxRecorderModule;

	private AutoMemoryService mAutoMemoryService;

	private ApplicationDefaults mApplicationDefaults;

	private FeatureLevelService mFeatureLevelService;

	private FeatureManager mFeatureManager;

	/**
	 * Default and per-track trip computers are separate instances; getTripComputer picks one
	 * depending on whether a GPX recorder is active.
	 */
	private TripComputer mTripComputer;
	private TripComputer mTrackTripComputer;

	private BluetoothService mBluetoothService;

	private PressureService mPressureService;

	/**
	 * Constructor for FonaModel.
	 * 
	 * @param unavService
	 *            IUnavService
	 * @param configImpl
	 *            IFonaConfig
	 * @param assetManager
	 *            AssetManager
	 * @param featureMatrix
	 *            FeatureMatrix
	 * @param lastPositionStore
	 *            LastPositionStore
	 */
	public FonaModel(final IUnavService unavService,
			final IFonaConfig configImpl, final AssetManager assetManager,
			final FeatureMatrix featureMatrix,
			final LastPositionStore lastPositionStore) {
		mUnavService = unavService;
		mFonaConfig = configImpl;
		mAssetManager = assetManager;
		mLastPositionStore = lastPositionStore;
		// configure must run after the four fields are set, because the module constructors it
		// calls read them.
		configure(featureMatrix);
	}

	/**
	 * Returns the FonaApi configuration instance.
	 * 
	 * @return the configuration
	 */
	public IFonaConfig getConfig() {
		return mFonaConfig;
	}

	/**
	 * Sequence:
	 * <ul>
	 * <li>DalModule
	 * <li>DTMModule
	 * <li>Map data access modules
	 * <li>MapRendererModule
	 * <li>Position chain
	 * <li>...
	 * </ul>
	 */
	private void configure(FeatureMatrix featureMatrix) {
		// Guards against configuring the same instance twice.
		if (mReady) {
			throw new IllegalStateException("already configured");
		}

		mDalModule = new DalModule(mUnavService, mFonaConfig);

		mDTMModule = new DTMModule(mUnavService, mFonaConfig);
		mIndexModule = new IndexModule(mUnavService, mFonaConfig);
		mMapdataModule = new MapdataModule(mUnavService, mFonaConfig);
		mMaprendererModule = new MaprendererModule(mUnavService, mFonaConfig);
		mPoisearchModule = new PoisearchModule(mUnavService);

		// The position chain is created and initialized before any positioning module, because
		// getGpsSupplierModule and the other getters pass the mPositionChainModule field directly;
		// if they ran earlier, they would receive null.
		mPositionChainModule = new PositionChainModule(mUnavService, mFonaConfig);
		mPositionChainModule.initialize();

		// Created eagerly here, so the lazy branch in getVoiceguidanceModule finds it already set.
		mVoiceguidanceModule = new VoiceguidanceModule(mUnavService,
				mFonaConfig);

		// The simulation track is simulation directory plus "track.trk"; a directory "/sdcard/sim"
		// gives "/sdcard/sim/track.trk".
		File simFile = new File(new File(mFonaConfig.getSimulationDir()),
				"track.trk");

		// When the track file exists, the simulation replaces the real GPS and startGps() is not
		// called. If the simulation cannot be opened, the real GPS is started instead.
		if (simFile.exists()) {
			boolean simOpenSuccess = getGpsSupplierModule()
					.startSimulation(simFile.getPath(), true);
			if (simOpenSuccess) {
				// stop if already running
				boolean stopSuccess = getSensorfusionModule()
						.stopSensorfusion();
				if (stopSuccess) {
					SensorfusionConfig sfConfig = mFonaConfig
							.getSensorfusionConfig();
					getSensorfusionModule().startSensorfusion(
							sfConfig.getVelocityThreshold(),
							sfConfig.getGpsAltitudeError(),
							sfConfig.getAltitudeMode(),
							SensorfusionModeOptions.SF_FORCE_GPS,
							sfConfig.isUseYawSmooth(),
							sfConfig.getVelocityMode());
				}
			} else {
				getGpsSupplierModule().startGps();
			}

		} else {
			getGpsSupplierModule().startGps();
		}

		// getMotionStateProvider runs here for the first time. Under the lock it creates the GPS
		// supplier (already made above), sensor fusion, map matcher, loop filter, breadcrumb and
		// GPX recorder modules.
		mElevationProviderService = new ElevationProviderService(
				getMotionStateProvider(), getDTMModule());
		mWaypointModule = new WaypointModule(mUnavService, mFonaConfig);

		// A JSON syntax error in the stored waypoints is only logged, so it does not abort
		// construction; any other exception propagates out of the constructor.
		try {
			mWaypointModule.loadWaypoints();
		} catch (JsonSyntaxException e) {
			Timber.e("Waypoints could not be loaded! Syntax error");
		}

		// Reads the mMotionStateProvider field directly, which the getMotionStateProvider call
		// above has already set; moving this line before that call would pass null.
		mInterpolatorModule = new InterpolatorModule(mMotionStateProvider,
				getApplicationDefaults(), mFonaConfig);

		// Created last. getFeatureLevelService lazily builds the level service it depends on.
		mFeatureManager = new FeatureManager(getFeatureLevelService(),
				featureMatrix);
	}

	/**
	 * Stops sensorfusion tracking, if running
	 */
	public void unload() {
		// Stops sensor fusion only; no other module is stopped or released here.
		mSensorfusionModule.stopSensorfusion();
	}

	public MapdataModule getMapdataModule() {
		return mMapdataModule;
	}

	public DalModule getDalModule() {
		return mDalModule;
	}

	public IndexModule getIndexModule() {
		return mIndexModule;
	}

	public PositionChainModule getPositionChainModule() {
		return mPositionChainModule;
	}

	public InterpolatorModule getInterpolatorModule() {
		return mInterpolatorModule;
	}

	public MaprendererModule getMaprendererModule() {
		return mMaprendererModule;
	}

	public DTMModule getDTMModule() {
		return mDTMModule;
	}

	public ElevationProviderService getElevationProviderService() {
		return mElevationProviderService;
	}

	public WaypointModule getWaypointModule() {
		return mWaypointModule;
	}

	/**
	 * Lazy getters create their module inside the lock and return it outside, so concurrent first
	 * calls get the same instance.
	 */
	public GeocoderModule getGeocoderModule() {
		synchronized (mCreateLock) {
			if (mGeocoderModule == null) {
				mGeocoderModule = new GeocoderModule(mUnavService);
			}
		}
		return mGeocoderModule;
	}

	public ReverseGeocoderModule getReverseGeocoderModule() {
		synchronized (mCreateLock) {
			if (mReverseGeocoderModule == null) {
				mReverseGeocoderModule = new ReverseGeocoderModule(mUnavService);
			}
		}
		return mReverseGeocoderModule;
	}

	public TripComputer getTripComputer() {
		synchronized (mCreateLock) {
			// Holding the lock across the choice also serializes first creation in the two
			// unsynchronized trip computer getters when they are reached through here.
			if (!getGpxRecorderModule().hasActiveRecorder()) {
				// only one default trip computer
				return getDefaultTripComputer();
			} else {
				// only present on specific track
				return getTrackTripComputer();
			}
		}
	}

	/**
	 * Takes no lock itself; only calls through getTripComputer run under mCreateLock.
	 */
	public TripComputer getDefaultTripComputer() {
		if (mTripComputer == null) {
			mTripComputer = new TripComputer(getMotionStateProvider(),
					getTourModule(), getBluetoothService(),
					getPressureService());
		}
		return mTripComputer;
	}

	/**
	 * Built from the same dependencies as the default one, but state kept in one instance is not
	 * shared with the other.
	 */
	public TripComputer getTrackTripComputer() {
		if (mTrackTripComputer == null) {
			// getBluetoothService may return null, which is passed on as is.
			mTrackTripComputer = new TripComputer(getMotionStateProvider(),
					getTourModule(), getBluetoothService(),
					getPressureService());
		}
		return mTrackTripComputer;
	}

	public GpsSupplierModule getGpsSupplierModule() {
		synchronized (mCreateLock) {
			if (mGpsSupplierModule == null) {
				// Uses the position chain field, so this must not run before configure creates
				// that module.
				mGpsSupplierModule = new GpsSupplierModule(mUnavService,
						mPositionChainModule, mFonaConfig);
			}
		}
		return mGpsSupplierModule;
	}

	public StandstillfilterModule getStandstillfilterModule() {
		synchronized (mCreateLock) {
			if (mStandstillfilterModule == null) {
				mStandstillfilterModule = new StandstillfilterModule(
						mUnavService, mPositionChainModule);
			}
		}
		return mStandstillfilterModule;
	}

	public CompassModule getCompassModule() {
		synchronized (mCreateLock) {
			if (mCompassModule == null) {
				mCompassModule = new CompassModule(mUnavService,
						mPositionChainModule);
			}
		}
		return mCompassModule;
	}

	public SensorfusionModule getSensorfusionModule() {
		synchronized (mCreateLock) {
			if (mSensorfusionModule == null) {
				mSensorfusionModule = new SensorfusionModule(mUnavService,
						mPositionChainModule);
			}
		}
		return mSensorfusionModule;
	}

	public LoopfilterModule getLoopfilterModule() {
		synchronized (mCreateLock) {
			if (mLoopfilterModule == null) {
				mLoopfilterModule = new LoopfilterModule(mUnavService);
			}
		}
		return mLoopfilterModule;
	}

	public MapmatcherModule getMapmatcherModule() {
		synchronized (mCreateLock) {
			if (mMapmatcherModule == null) {
				mMapmatcherModule = new MapmatcherModule(mUnavService,
						mPositionChainModule);
			}
		}
		return mMapmatcherModule;
	}

	public MotionStateProvider getMotionStateProvider() {
		synchronized (mCreateLock) {
			if (mMotionStateProvider == null) {
				// Pulls in six other modules through their getters; any of them not yet created is
				// built here, under the same lock.
				mMotionStateProvider = new MotionStateProvider(mUnavService,
						mLastPositionStore, getPositionChainModule(),
						getGpsSupplierModule(), getSensorfusionModule(),
						getMapmatcherModule(), getLoopfilterModule(),
						getGpxRecorderModule());
			}
		}
		return mMotionStateProvider;
	}

	public DataObjectSearchModule getDataObjectSearchModule() {
		synchronized (mCreateLock) {
			if (mDataObjectSearchModule == null) {
				mDataObjectSearchModule = new DataObjectSearchModule(
						mUnavService);
			}
		}
		return mDataObjectSearchModule;
	}

	public PoisearchModule getPoisearchModule() {
		synchronized (mCreateLock) {
			// configure already sets this field, so this branch normally does not run.
			if (mPoisearchModule == null) {
				mPoisearchModule = new PoisearchModule(mUnavService);
			}
		}
		return mPoisearchModule;
	}

	public AutoMemoryService getAutoMemoryService() {
		if (mAutoMemoryService == null) {
			// Uses a default Config and the Preferences singleton; created without the lock.
			mAutoMemoryService = new AutoMemoryService(
					new AutoMemoryService.Config(), Preferences.getInstance());
		}
		return mAutoMemoryService;
	}

	public TourModule getTourModule() {
		if (mTourModule == null) {
			// Creating the tour module also ensures voice guidance exists, through its getter.
			mTourModule = new TourModule(mUnavService,
					getPositionChainModule(), getVoiceguidanceModule());
		}
		return mTourModule;
	}

	public RouteOptionsService getRouteOptionsService() {
		if (mRouteOptionsService == null) {
			// Depends on ApplicationDefaults, created through its locking getter.
			mRouteOptionsService = new RouteOptionsService(
					getApplicationDefaults());
		}
		return mRouteOptionsService;
	}

	public VoiceguidanceModule getVoiceguidanceModule() {
		synchronized (mCreateLock) {
			if (mVoiceguidanceModule == null) {
				mVoiceguidanceModule = new VoiceguidanceModule(mUnavService,
						mFonaConfig);
			}
		}
		return mVoiceguidanceModule;
	}

	public BreadcrumbModule getBreadcrumbModule() {
		synchronized (mCreateLock) {
			if (mBreadcrumbModule == null) {
				mBreadcrumbModule = new BreadcrumbModule(mUnavService);
			}
		}
		return mBreadcrumbModule;
	}

	public ScreenPowerModule getScreenPowerModule() {
		synchronized (mCreateLock) {
			if (mScreenPowerModule == null) {
				mScreenPowerModule = new ScreenPowerModule(mUnavService);
			}
		}
		return mScreenPowerModule;
	}

	public GpxRecorderModule getGpxRecorderModule() {
		synchronized (mCreateLock) {
			if (mGpxRecorderModule == null) {
				// The recorder takes the breadcrumb module, so getBreadcrumbModule runs first
				// under the same lock.
				mGpxRecorderModule = new GpxRecorderModule(mUnavService,
						getBreadcrumbModule(), getPositionChainModule(),
						mFonaConfig);
			}
		}
		return mGpxRecorderModule;
	}

	public ApplicationDefaults getApplicationDefaults() {
		synchronized (mCreateLock) {
			if (mApplicationDefaults == null) {
				// Built from the asset manager passed to the constructor.
				mApplicationDefaults = new ApplicationDefaults(mAssetManager);
			}
		}
		return mApplicationDefaults;
	}

	public FeatureManager getFeatureManager() {
		return mFeatureManager;
	}

	public FeatureLevelService getFeatureLevelService() {
		synchronized (mCreateLock) {
			if (mFeatureLevelService == null) {
				// The edition is fixed to UN_PRO regardless of configuration.
				mFeatureLevelService = new FeatureLevelService(mUnavService,
						mFonaConfig, AppEdition.UN_PRO);
			}
		}
		return mFeatureLevelService;
	}

	public BluetoothService getBluetoothService() {
		synchronized (mCreateLock) {
			if (mBluetoothService == null) {
				final int sdk = Build.VERSION.SDK_INT;

				// Bluetooth LE APIs arrived in API level 18; older devices are treated as
				// unsupported.
				boolean supported = sdk >= 18;
				// Bluetooth LE needs the system feature and API level 18;
				// otherwise no service is created and null is returned.
				if (mUnavService.getContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
						&& supported) {
					// When unsupported, the field stays null, so every later call repeats the
					// check and returns null; callers such as the trip computer getters receive
					// that null.
					mBluetoothService = new BluetoothService(mUnavService,
							mFonaConfig);
				}

			}
		}
		return mBluetoothService;
	}

	public PressureService getPressureService() {
		synchronized (mCreateLock) {
			if (mPressureService == null) {
				// Created unconditionally, unlike the Bluetooth service.
				mPressureService = new PressureService(mUnavService,
						mFonaConfig);

			}
		}
		return mPressureService;
	}

}

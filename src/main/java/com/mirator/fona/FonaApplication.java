/*
 * Boots the navigation app and hands out its shared engine objects. onCreate installs a chained
 * crash handler and initializes preferences, then builds FonaServices, which lazily creates the
 * UnavService and the FonaConfig, the latter copying bundled assets on first use. getFonaModel
 * starts the service and builds the model on first call and keeps the engine's language in step
 * with the device locale afterwards. Lifecycle callbacks tie the engine to MainActivity: the
 * service, GPS and compass resume when it starts and pause when it stops, unless a tour or GPX
 * recording is active. Lazy creation is guarded by mLock.
 */
package com.mirator.fona;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.FlowApplication;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.UnavService;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.feature.AppEdition;
import com.mirator.fona.model.feature.FeatureMatrix;
import com.mirator.fona.model.feature.FeatureSet;
import com.mirator.fona.model.preferences.Preferences;
import com.mirator.fona.service.FonaServices;
import com.mirator.fona.ui.circuitplanner.CircuitPlannerFlow;
import com.mirator.fona.ui.locationentry.poi.PoisearchEntryFlow;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.fona.ui.routeplanner.RoutePlannerFlow;
import com.mirator.fona.ui.util.Constants;
import com.mirator.fona.ui.waypointmanager.WaypointManagerFlow;
import com.mirator.fona.util.AssetUtils;

import de.unitednavigation.fona.R;

import java.io.File;
import java.util.Locale;
import java.util.Stack;

import timber.log.Timber;

public class FonaApplication extends FlowApplication implements Application.ActivityLifecycleCallbacks
{
	private static final boolean USE_FONA_SERVICE_TRACING = false;
	private static final String MODEL_PREFS = "MODEL_PREFS";
	private static final String DATA_DIR = "unavcore";
	/**
	 * Static handle set at the start of onCreate; instance() returns null before that.
	 */
	public static FonaApplication sInstance;
	IUnavService mUnavService = null;
	Intent mNotificationServiceIntent = null;
	private FonaServices mFonaServices;
	private FonaModel mFonaModel;
	private FonaConfig mFonaConfig;
	private AssetUtils mAssetUtils;
	private FonaExceptionHandler mFonaUncaughtExceptionHandler;
	private Thread.UncaughtExceptionHandler mAndroidDefaultExceptionHandler;
	private String mLang;
	/**
	 * Guards every lazy creation; Java monitors are reentrant, so getFonaModel may call
	 * getUnavService and getFonaConfig while already holding it.
	 */
	private Object mLock = new Object();
	/**
	 * Within this class it is only pushed in onActivityStarted and popped in onActivityStopped.
	 */
	private Stack<Activity> mActivityStack = new Stack<>();

	@Override
	public void onCreate()
	{
		if (Constants.LOGGING_ENABLED)
		{
			Timber.plant(new Timber.DebugTree());
		}

		// Assigned before super.onCreate, so instance() already returns this application while the
		// base class initializes.
		sInstance = this;
		super.onCreate();
		// Must exist before anything calls getFonaConfig, because getFonaConfig passes the crash
		// log directory to this handler.
		mFonaUncaughtExceptionHandler = new FonaExceptionHandler(getApplicationContext());
		// The platform default is saved before being replaced, so the chained handler below can
		// still forward to it.
		mAndroidDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

		synchronized (mLock)
		{
			Preferences.initialize(getApplicationContext());
			registerActivityLifecycleCallbacks(this);
		}

		// Building FonaServices calls getUnavService, which creates and initializes the engine
		// and, through getFonaConfig, loads the config and copies the assets; a failed init throws
		// FonaException out of onCreate.
		mFonaServices = new FonaServices(this, getUnavService(), getFonaConfig(),
				getString(R.string.my_maps_tile_auth_map_file), getString(R.string.my_maps_pro_feature_file));

		MapUserPreferences preferences = MapUserPreferences.load();
		// User mode is switched off and saved on every process start.
		preferences.setUserMode(false);
		preferences.save();
	}

	public static FonaApplication get(Context context)
	{
		if (context == null)
		{
			return null;
		}
		return (FonaApplication) context.getApplicationContext();
	}

	public static FonaApplication instance()
	{
		return sInstance;
	}

	public IUnavService getUnavService()
	{
		// Created and initialized once; if init() returns false a FonaException is thrown.
		synchronized (mLock)
		{
			if (null == mUnavService)
			{
				mUnavService = new UnavService(this, getFonaConfig().getCrashlogDir());
				if (!mUnavService.init())
				{
					throw new FonaException("Error initializing UnavService");
				}
			}
		}

		return mUnavService;
	}

	public FonaModel getFonaModel()
	{
		synchronized (mLock)
		{
			if (null == mFonaModel)
			{
				// The service is started only when the model is first built; the ISO 639-2 code of
				// the default locale (for example deu) becomes the engine's language.
				if (!getUnavService().isStarted())
				{
					if (!mUnavService.startUp())
					{
						throw new FonaException("Error starting UnavService (Wrong SDK_USERAPI_VERSION Number?)");
					}

					String lang = Locale.getDefault().getISO3Language();
					if (!mUnavService.sdkSetPreferredLanguage(lang))
					{
						Timber.e("default language could not be set!");
					}
					else
					{
						// mLang is recorded only when the engine accepts the language, so a
						// rejected language is tried again on the next call.
						mLang = lang;
					}
				}

				mFonaModel = new FonaModel(getUnavService(), getFonaConfig(), getAssets(), setupFeatureMatrix(),
						getFonaServices().getLastPositionStore());
			}
			else
			{
				// On later calls a locale change, say from deu to eng, is pushed to the engine;
				// while mLang is still unset any language counts as changed.
				String lang = Locale.getDefault().getISO3Language();
				if (mFonaModel != null && !lang.equals(mLang))
				{
					if (!mUnavService.sdkSetPreferredLanguage(lang))
					{
						Timber.e("default language could not be set!");
					}
					else
					{
						mLang = lang;
					}
				}
			}
		}

		return mFonaModel;
	}

	public FonaServices getFonaServices()
	{
		// Null until onCreate has built it.
		return mFonaServices;
	}

	public FonaConfig getFonaConfig()
	{
		synchronized (mLock)
		{
			if (mFonaConfig == null)
			{
				mFonaConfig = FonaConfig.load(MODEL_PREFS, getApplicationContext());
				mFonaUncaughtExceptionHandler.setLogFilePath(mFonaConfig.getCrashlogDir());

				File resources = getAssetUtils().copyAssets();
				mFonaConfig.setInternalResourcesBaseDir(resources.getAbsolutePath());

				MapUserPreferences preferences = MapUserPreferences.load();
				mFonaConfig.setCompassActive(preferences.isCompassActive());
			}
		}

		return mFonaConfig;
	}

	public AssetUtils getAssetUtils()
	{
		synchronized (mLock)
		{
			if (mAssetUtils == null)
			{
				mAssetUtils = new AssetUtils(this, DATA_DIR, getString(R.string.density_bucket));
			}
		}

		return mAssetUtils;
	}

	public void shutdown()
	{
		// Does nothing when the engine was never created; otherwise unloads the model, shuts the
		// engine down, stops the notification service and ends the process.
		if (mUnavService != null)
		{
			if (mFonaModel != null)
			{
				mFonaModel.unload();
			}
			mUnavService.shutDown();
			mFonaModel = null;

			if (mNotificationServiceIntent != null)
			{
				stopService(mNotificationServiceIntent);
			}

			Process.killProcess(Process.myPid());
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (mUnavService != null)
		{
			mUnavService.deinit();
		}
		super.finalize();
	}

	public boolean isReadyToQuit()
	{
		// not ready while a tour or a GPX recording is active
		if (mFonaModel != null)
		{
			// Without a model no tour or recording can be running, so quitting is allowed.
			return !mFonaModel.getTourModule().isActiveTour() && !getFonaModel().getGpxRecorderModule()
					.hasActiveRecorder();
		}
		return true;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		mActivityStack.push(activity);

		// Activities that start before the engine exists are only tracked.
		if (mUnavService == null)
		{
			return;
		}

		if (activity instanceof MainActivity)
		{
			// The notification service is started each time MainActivity starts.
			mNotificationServiceIntent = new Intent(this, FonaNotificationService.class);
			startService(mNotificationServiceIntent);

			if (mUnavService.isPaused())
			{
				mUnavService.resume();
				getFonaModel().getGpsSupplierModule().startGps();
				getFonaModel().getCompassModule().startCompass(false, null);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		mActivityStack.pop();

		if (mUnavService == null)
		{
			return;
		}

		// The existence check on isReadyToQuit keeps the engine, GPS and compass running in the
		// background during an active tour or GPX recording.
		if (activity instanceof MainActivity && mUnavService.isRunning())
		{
			// pause the service and stop GPS and compass
			if (isReadyToQuit())
			{
				mUnavService.pause();
				getFonaModel().getGpsSupplierModule().stopGps();
				getFonaModel().getCompassModule().stopCompass();
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	/**
	 * Writes the crash through the app handler first, then lets the platform handler run, then
	 * ends the process.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread thread, final Throwable ex)
		{
			mFonaUncaughtExceptionHandler.uncaughtException(thread, ex);
			mAndroidDefaultExceptionHandler.uncaughtException(thread, ex);
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	};

	/**
	 * Builds one pro feature set from flow classes with their menu or button ids plus features
	 * named by string, and marks it as pro for the UN_PRO edition.
	 */
	private FeatureMatrix setupFeatureMatrix()
	{
		FeatureMatrix featureMatrix = new FeatureMatrix();
		FeatureSet pro = new FeatureSet();

		pro.add(CircuitPlannerFlow.class, R.id.nav_action_loop).add(RoutePlannerFlow.class, R.id.nav_action_route).add(
				WaypointManagerFlow.class, R.id.nav_action_waypoints, R.id.action_add_waypoint).add(
				PoisearchEntryFlow.class, R.id.btn_destination_poi).add("AlternativeRoute").add("iGPX").add(
				"ChangeProfileSettings");
		featureMatrix.markAsPro(pro, AppEdition.UN_PRO);

		return featureMatrix;
	}
}

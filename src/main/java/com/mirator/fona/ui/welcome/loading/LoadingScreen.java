/*
 * Decides, each time it resumes, which start-up step comes next, and either posts an event or
 * starts the SDK loader. The checks run in a fixed order: a pending deletion first, then a needed
 * installation, then whether map tiles and vector skeleton data exist for the configured paths.
 * Only the first check that matches acts. When no map data exists, a NoTilesAvailableEvent is
 * posted only if every required permission is granted, so a missing permission leads to no event
 * here.
 */
package com.mirator.fona.ui.welcome.loading;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.service.installation.InstallationService;
import com.mirator.fona.ui.init.AsyncUnavServiceLoader;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.welcome.deletion.DeletionHelper;
import com.mirator.fona.ui.welcome.events.DeletionNecessaryEvent;
import com.mirator.fona.ui.welcome.events.InstallationNecessaryEvent;
import com.mirator.fona.ui.welcome.events.NoTilesAvailableEvent;

import java.util.List;

public class LoadingScreen extends BaseScreen<LoadingFragment> {

    /**
     * Filled lazily on first use by getUnavService and then reused.
     */
    private IUnavService mUnavService;

    public LoadingScreen() {
        super(false);
    }

    @Override
    protected LoadingFragment createFragment() {
        return new LoadingFragment();
    }

    @Override
    protected void onResume() {
        InstallationService installationService = FonaApplication.get(getContext()).getFonaServices().getInstallationService();

        if (DeletionHelper.isDeletionNecessary()) {
            post(new DeletionNecessaryEvent());
        } else if (installationService.isInstallationNecessary(FonaApplication.get(getContext()).getFonaServices().getDownloadService())) {
            post(new InstallationNecessaryEvent());
        } else if(mapTilesAvailable()) {
            // Map data is present, so the SDK service loader runs on the thread pool. The cast
            // requires the hosting activity to be an InitActivity.
            new AsyncUnavServiceLoader((InitActivity) getFragment().getActivity(), (FonaApplication) getFragment().getActivity().getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Despite its name, this flag becomes true as soon as any single permission is not
            // granted; for example, two of three granted still sets it.
            boolean noPermissionsSet = false;
            for (String permission: InitActivity.FONA_REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(getFragment().getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    noPermissionsSet = true;
                }
            }

            if(!noPermissionsSet) {
                post(new NoTilesAvailableEvent());
            }
        }
        super.onResume();
    }

    private boolean mapTilesAvailable() {
        // Both SDK checks get the same configured paths as an array, and an empty list gives an
        // empty array.
        final List<String> mapDataPaths = FonaApplication.get(getContext()).getFonaConfig().getMapDataPaths();
        final String[] mapData = mapDataPaths.toArray(new String[mapDataPaths.size()]);
        boolean vectorMapDataAvailable = getUnavService().sdkMapVectorSkeletonAvailable(mapData);
        boolean mapTilesAreAvailable = getUnavService().sdkMapTilesAvailable(mapData);

        return (mapTilesAreAvailable && vectorMapDataAvailable);
    }

    /**
     * @return the SDK
     */
    public IUnavService getUnavService() {
        if (mUnavService == null) {
            mUnavService = FonaApplication.get(getContext()).getUnavService();
        }

        return mUnavService;
    }
}

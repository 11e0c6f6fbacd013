/*
 * Starts the installation once its fragment is ready and uses InstallationFragment to show
 * progress. onFragmentReady launches AsyncInstallation on the thread pool with the fragment's
 * activity and the application's installation service. It passes this screen along so the finish
 * event is posted through it.
 */
package com.mirator.fona.ui.welcome.installation;

import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.installation.InstallationService;

/**
 * Starts the installation process and shows its progress.
 */
public class InstallationScreen extends BaseScreen<InstallationFragment> {

    public InstallationScreen() {
        super(false);
    }

    @Override
    protected void onFragmentReady(InstallationFragment fragment) {
        InstallationService installationService = FonaApplication.get(getContext()).getFonaServices().getInstallationService();
        new AsyncInstallation(this, fragment.getActivity(), installationService).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onFragmentReady(fragment);
    }

    @Override
    protected InstallationFragment createFragment() {
        return new InstallationFragment();
    }
}

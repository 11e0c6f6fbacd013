/*
 * Runs the installation service on a worker thread and then posts an InstallationFinishedEvent
 * through the InstallationScreen it was given. The activity is both the context for the install
 * and the source of the map-installation error text. The finish event is posted from
 * onPostExecute, on the main thread, so it comes only after startInstallation returns normally.
 */
package com.mirator.fona.ui.welcome.installation;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.mirator.fona.service.installation.InstallationService;
import com.mirator.fona.ui.welcome.events.InstallationFinishedEvent;

import de.unitednavigation.fona.R;

public class AsyncInstallation extends AsyncTask<Void, Integer, Void> {

    private FragmentActivity mActivity;
    private InstallationService mInstallationService;
    private InstallationScreen mInstallationScreen;

    public AsyncInstallation(final InstallationScreen callback, final FragmentActivity activity,
                             final InstallationService installationService) {
        mActivity = activity;
        mInstallationService = installationService;
        mInstallationScreen = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        mInstallationService.startInstallation(mActivity, mActivity.getResources().getString(R.string.error_installation_map));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mInstallationScreen.post(new InstallationFinishedEvent());
        super.onPostExecute(aVoid);
    }

}

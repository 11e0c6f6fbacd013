package com.mirator.fona.ui.init;

import android.content.Intent;
import android.os.AsyncTask;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.main.MainActivity;

/**
 * Async component intended to load static content during
 * on FoNa start up
 *
 */
public class AsyncUnavServiceLoader extends AsyncTask<Void, Void, Void> {

    /**
     * Holds the activity until the task ends, since onPostExecute starts MainActivity from it.
     */
    private FonaApplication mApplication;
    private InitActivity mActivity;

    public AsyncUnavServiceLoader(InitActivity activity, FonaApplication application) {
        mApplication = application;
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        /*
         * Ask for the FoNA model so it gets loaded off the UI thread.
         */
        mApplication.getFonaModel();

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Starts MainActivity once the model has loaded; CLEAR_TOP with NEW_TASK plus finish()
        // drops this activity so back does not return to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(mActivity, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
                mActivity.finish();
            }
        });
        super.onPostExecute(v);
    }


}

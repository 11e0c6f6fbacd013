/*
 * Tracks whether in-app billing setup is still running. The flag starts true, and each return path
 * of onIabSetupFinished clears it, whether setup failed, the helper is null or setup succeeded.
 * Callers poll isSettingUp to learn that the asynchronous callback has arrived. The outcome itself
 * is only logged, not stored.
 */
package com.mirator.fona.service.billing.listener;

import com.mirator.fona.service.billing.util.IabHelper;
import com.mirator.fona.service.billing.util.IabResult;

import timber.log.Timber;

public class MapOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

    private final IabHelper mHelper;
    private boolean mSettingUp = true;

    public MapOnIabSetupFinishedListener(IabHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.e("Problem setting up in-app billing:");
            setSettingUp(false);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) {
            // mHelper is final, so this branch is taken only when the listener was built with a
            // null helper.
            Timber.e("Helper has been disposed of in the meantime");
            setSettingUp(false);
            return;
        }

        Timber.d("Setup successful. Querying inventory.");
        setSettingUp(false);
    }

    public boolean isSettingUp() {
        return mSettingUp;
    }

    public void setSettingUp(boolean settingUp) {
        Timber.d("Changed state of setting up to " + settingUp);
        mSettingUp = settingUp;
    }

}

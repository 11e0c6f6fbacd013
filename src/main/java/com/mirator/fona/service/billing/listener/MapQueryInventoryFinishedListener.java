/*
 * Receives the result of an inventory query, keeps the inventory and resolves a user ID, then
 * reports success or failure to BillingService. The user ID comes from a purchase's developer
 * payload when one has it. Otherwise it comes from the server through AsyncUserIdGet, and the
 * caller blocks until that task finishes. mQuerying starts true and is cleared on every outcome,
 * so callers can poll isQuerying.
 */
package com.mirator.fona.service.billing.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.mirator.fona.model.feature.FeatureService;
import com.mirator.fona.service.billing.BillingService;
import com.mirator.fona.service.billing.async.AsyncUserIdGet;
import com.mirator.fona.service.billing.util.IabHelper;
import com.mirator.fona.service.billing.util.IabResult;
import com.mirator.fona.service.billing.util.Inventory;
import com.mirator.fona.service.billing.util.Purchase;

import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class MapQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

    private Context mContext;
    private final IabHelper mHelper;
    private final BillingService mBillingService;
    private boolean mQuerying = true;
    private Inventory mInventory;
    private String mUserId;
    private FeatureService mFeatureService;

    public MapQueryInventoryFinishedListener(FeatureService featureService,
            IabHelper helper, BillingService billingService, Context context) {
        mContext = context;
        mHelper = helper;
        mFeatureService = featureService;
        mBillingService = billingService;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Timber.d("Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) {
            // This path applies only when the listener was built with a null helper;
            // BillingService still gets a false result.
            Timber.e("Helper has been disposed of in the meantime");
            setQuerying(false);
            mBillingService.onConnectingBillingFinished(false);
            return;
        }


        if (result.isFailure()) {
            Timber.e("Failed to query inventory: " + result);
            setQuerying(false);
            mBillingService.onConnectingBillingFinished(false);
            return;
        }

        Timber.d("Query inventory was successful.");
        // The inventory must be stored before getUserIdLazy runs, because the lookup reads
        // mInventory. BillingService is told only after the user ID is resolved, which may mean
        // waiting on the network.
        mInventory = inventory;

        setQuerying(false);
        getUserIdLazy();
        mBillingService.onConnectingBillingFinished(true);
    }

    public String getUserIdLazy() {
        // An empty cached ID counts as unset, so a later call looks it up again.
        if(mUserId!=null && !mUserId.isEmpty()) {
            return mUserId;
        }

        // Without an inventory nothing is looked up, so before a successful query this returns
        // whatever is cached, possibly null.
        if(mInventory!=null) {
            List<Purchase> allPurchases = mInventory.getAllPurchases();
            if(!allPurchases.isEmpty()) {
                // The first purchase whose payload yields a non-empty ID wins: payloads giving
                // null, empty and 42 in that order produce 42.
                for (Purchase p : allPurchases) {
                    String userId = BillingService.getUserIdFromDeveloperPayload(p
                            .getDeveloperPayload());

                    if(userId!=null && !userId.isEmpty()) {
                        mUserId = userId;
                        break;
                    }
                }
            }

            // if there are no purchases of current user or no entry in payload, get the userid from server
            if(mUserId==null || mUserId.isEmpty()) {
                String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // start inner asynctask rather than outer in order to wait for the result
                AsyncUserIdGet task = new AsyncUserIdGet(mFeatureService.hasStagingFeature());
                try {
                    // Runs on the thread pool executor rather than AsyncTask's default serial one,
                    // and get() blocks the caller until the request ends. An interrupt or task
                    // failure leaves mUserId unchanged, while a failed server request sets it to
                    // null.
                    mUserId = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, android_id).get();
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                }
            }
        }

        return mUserId;
    }

    public Inventory getInventory() {
        return mInventory;
    }

    public boolean isQuerying() {
        return mQuerying;
    }

    public void setQuerying(boolean querying) {
        mQuerying = querying;
    }
}

/*
 * Setup must come first: startSetup binds the service and sets mSetupDone, and only then may
 * queryInventoryAsync and launchPurchaseFlow run. Those two share one busy flag through startAsync
 * and flagEndAsync, so only one of them is in flight at a time. The inventory query releases the
 * flag on its worker thread. The purchase flow releases it at once on failure, or in
 * handleActivityResult when the purchase screen returns. An inventory is built by paging through
 * the owned purchases, checking each signature before adding it, and then asking for SKU details
 * in batches; every service reply's code is read through getResponseCode.
 */
package com.mirator.fona.service.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Talks to Google Play's in-app billing service (API version 3) for one-time products ("inapp"):
 * setup by binding to the service, the inventory (owned items and SKU details) and the purchase
 * flow. Every purchase's signature is checked against the app's base64 RSA public key
 * (SHA1withRSA); with an empty key no purchase verifies. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Package-private because IabResult.isSuccess compares against it; it is also what
     * getResponseCode returns when a reply carries no code at all.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Passed as the first argument of every service call; setup checks this same version once
     * through isBillingSupported.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    /** Play answers at most this many SKUs per details request. */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Keys of the bundles the service returns and takes; RESPONSE_CODE may be absent from a reply,
     * which getResponseCode reads as success.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases reply while more owned items remain; queryPurchases passes it back
     * into the next call until it comes back null or empty.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Taken from getApplicationContext in the constructor, so this field holds no activity while
     * the service stays bound.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries the inventory result from the worker thread back to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; service() turns a null here
     * into a RemoteException, so a call made after a disconnect fails as a remote error.
     */
    private IInAppBillingService mService;
    /**
     * Becomes true only after isBillingSupported answers OK. Both operations refuse to run before
     * that, and startSetup refuses to run after it.
     */
    private boolean mSetupDone = false;
    /**
     * Busy flag shared by the inventory query and the purchase flow, changed only inside the
     * synchronized startAsync and flagEndAsync; mAsyncOperation names the current holder for the
     * error messages.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Request code and listener of the purchase in progress; handleActivityResult matches a result
     * by mRequestCode and treats a null listener as no purchase pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's licence key: a base64 X.509 RSA public key
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        // Kept as base64 text; verifyPurchase decodes and parses it again for every signature it
        // checks.
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items. The listener hears
     * the outcome, also when no billing service is installed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mSetupDone is set only on success, so setup may be tried again after a failure; once a
        // setup has succeeded, a second call throws.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        Timber.d("Starting in-app billing setup.");
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Timber.d("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The stub's asInterface returns null for a null binder, so a connection without a
                // usable binder is reported as billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether version 3 in-app items are supported; any code other than OK
                    // reaches the listener unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so a listener that starts an inventory query
                // straight away passes the setup check.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The explicit package means the action can only resolve to the store's own service.
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // The service must resolve and the bind must succeed. If the query finds nothing or
        // bindService returns false, the listener hears billing unavailable at once; otherwise the
        // outcome arrives later through onServiceConnected.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Queries the owned items and, if querySkuDetails, the details of those and of moreSkus, on a
     * worker thread. Throws IllegalStateException if setup has not succeeded or another operation
     * is running.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Both checks throw instead of calling the listener, unlike launchPurchaseFlow, which
        // reports the same conditions through its listener.
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: queryInventory");
        }
        if (!startAsync("refresh inventory")) {
            throw new IllegalStateException("Can't refresh inventory because another async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        // The service calls block, so they run on a new named thread while the listener still runs
        // through mMainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result; inventory stays
                // null whenever the query failed.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Released before posting, so the listener may start another operation from inside
                // its callback.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /**
     * Starts Google Play's purchase screen for the SKU. The outcome reaches the listener through
     * handleActivityResult, which the activity's onActivityResult must call; a purchase that
     * cannot be started reaches it at once.
     *
     * @param extraData the developer payload stored with the purchase
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Unlike queryInventoryAsync, misuse is reported to the listener with a null purchase
        // instead of being thrown.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "IAB helper is not set up."), null);
            return;
        }
        if (!startAsync("launchPurchaseFlow")) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Another async operation ("
                    + mAsyncOperation + ") is in progress."), null);
            return;
        }
        IabResult failure;
        try {
            // extraData goes to the store as the developer payload and comes back through
            // Purchase.getDeveloperPayload; service() throws RemoteException when disconnected,
            // which is caught below.
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // The intent is read only from an OK reply. An OK reply without an intent becomes
            // IABHELPER_BAD_RESPONSE below, and any other code passes through: a reply with
            // RESPONSE_CODE 7 gives a failure with code 7.
            PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK
                    ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
            if (pendingIntent != null) {
                // Stored before the screen starts so that handleActivityResult can recognise its
                // result.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // On this path the method returns with the busy flag still claimed; only
                // handleActivityResult releases it.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Unable to buy item " + sku);
        } catch (SendIntentException e) {
            // Drops the listener stored above, so a later activity result with the same request
            // code is not taken for this purchase.
            mPurchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path ends here, releasing the busy flag before the listener hears of the
        // failure.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Passes the purchase screen's result to the purchase listener. Returns false, and does
     * nothing, for any other activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and a stored listener must match. The listener is null before any
        // purchase and after a result has been handled, so a repeated result is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Listener and busy flag are released before any parsing, so every branch below, a parse
        // error included, leaves the helper free for the next operation.
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Cancel is tested first, so a canceled screen is reported as user cancelled whatever data
        // it carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else if (getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    // The Purchase is built before the signature check, so after a failed check
                    // the listener gets the parsed purchase together with the failure result;
                    // after a JSON error it gets null.
                    purchase = new Purchase(purchaseData);
                    result = verifyPurchase(purchaseData, signature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED,
                                    "Signature verification failed for sku " + purchase.getSku());
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        Timber.d("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Turns non-OK codes, remote errors and JSON errors into IabException, so the worker thread
     * has a single failure path. SKU details are requested only after the owned items succeed,
     * because the owned SKUs are part of that request.
     */
    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(inventory, moreSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /** Adds the owned purchases whose signature verifies; any that does not fails the query. */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // A bad signature does not stop the paging: the item is left out and the query reports
        // IABHELPER_VERIFICATION_FAILED at the end, so queryInventory throws and the partly filled
        // inventory is never delivered.
        boolean verificationFailed = false;
        // Null on the first call requests the first page.
        String continueToken = null;
        do {
            Bundle ownedItems = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            List<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            List<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so lists of different lengths cannot be
            // matched and the query fails.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    // Inventory keys purchases by SKU, so a later entry with the same SKU replaces
                    // an earlier one.
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    Timber.w("Purchase signature verification failed. Not adding item: " + purchaseDataList.get(i));
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /** Adds the details of the owned SKUs and of moreSkus, asked in batches. */
    private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs come first, then each extra SKU not already present; owned [a] with moreSkus
        // [a, b] gives [a, b].
        List<String> skus = new ArrayList<>(inventory.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Requests go out in slices of at most SKU_DETAILS_BATCH: with 45 SKUs they cover indices
        // 0-19, 20-39 and 40-44. An empty list sends no request and returns OK.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
            Bundle skuDetails = service().getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            List<String> detailsList = skuDetails == null ? null : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A reply without a details list fails the whole query: with its own code if that is
            // not OK, otherwise with IABHELPER_BAD_RESPONSE. A null bundle gives
            // IABHELPER_BAD_RESPONSE through getResponseCode, and details from earlier batches are
            // lost with the inventory.
            if (detailsList == null) {
                int response = getResponseCode(skuDetails);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the purchase JSON against its base64 signature with the licence key. Fails without a
     * key, data or signature.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Timber.e("Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded and parsed on every call; bad base64 in the key or the signature
            // makes Base64.decode throw IllegalArgumentException, which counts as a failed
            // verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON text as received, which is
            // why the raw string is checked and not the parsed Purchase.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e("Purchase verification failed: " + e);
            return false;
        }
    }

    private IInAppBillingService service() throws RemoteException {
        // Read once into a local, so a disconnect between the check and the return cannot hand
        // back null.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("Billing service is not connected");
        }
        return service;
    }

    /** Play leaves RESPONSE_CODE out when it is 0. */
    private static int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // Read as Object and accepted as any Number, so both an Integer and a Long code work; a
        // value of any other type gives IABHELPER_BAD_RESPONSE.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * Synchronized because the worker thread releases the flag while the main thread may be
     * claiming it; the test and the set happen under one lock, so two callers cannot both claim
     * it.
     */
    private synchronized boolean startAsync(String operation) {
        if (mAsyncInProgress) {
            return false;
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        return true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}

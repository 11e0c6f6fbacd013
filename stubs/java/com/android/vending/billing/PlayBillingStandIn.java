/*
 * Stand-in for Google Play's in-app billing service (what the app's IabHelper binds to), written
 * from IabHelper's calls. It answers unpaid:
 * - billing (API 3+, "inapp"/"subs") is supported;
 * - nothing is owned, unless a test's own call to setOwned(...) says so;
 * - SKU details only for the SKUs it was told about with addSku(...), none otherwise;
 * - a purchase never completes: getBuyIntent gives a PendingIntent for the purchase screen
 *   (ACTION_PURCHASE), whose answer is Activity.RESULT_CANCELED with RESPONSE_CODE 1
 *   (BILLING_RESPONSE_RESULT_USER_CANCELED) in the started intent's extras; an owned SKU gets
 *   RESPONSE_CODE 7 (item already owned) and no intent.
 *
 * A host must register it before the app starts (IabHelper asks the PackageManager first and
 * reports "billing unavailable" without binding when no service answers the bind intent).
 * Under Robolectric:
 *   Application app = RuntimeEnvironment.getApplication();
 *   ComponentName name = new ComponentName(PlayBillingStandIn.PACKAGE, PlayBillingStandIn.class.getName());
 *   ShadowPackageManager packageManager = Shadows.shadowOf(app.getPackageManager());
 *   packageManager.addServiceIfNotPresent(name);
 *   packageManager.addIntentFilterForService(name, new IntentFilter(PlayBillingStandIn.ACTION_BIND));
 *   Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
 *           new Intent(PlayBillingStandIn.ACTION_BIND).setPackage(PlayBillingStandIn.PACKAGE),
 *           name, new PlayBillingStandIn(app));
 * The purchase screen is the host's part too: Robolectric only records the activity start
 * (ShadowApplication#getNextStartedActivity gives the ACTION_PURCHASE intent); the host answers it
 * on the activity that asked, with the request code of ShadowActivity#getLastIntentSenderRequest:
 *   Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, purchaseIntent);
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    /** The action of the purchase screen intent that getBuyIntent's PendingIntent starts. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    /** Extras of the purchase screen intent, besides RESPONSE_CODE. */
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final String TYPE_INAPP = "inapp";

    private final Context mContext;
    /** SKU to its price text. */
    private final Map<String, String> mPrices = new LinkedHashMap<>();
    /** SKU to {purchase JSON, signature}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();

    public PlayBillingStandIn(Context context) {
        mContext = context;
    }

    /** Tells the store about a product, so SKU detail queries list it with this price. */
    public synchronized void addSku(String sku, String price) {
        mPrices.put(sku, price);
    }

    /**
     * For tests only: makes the SKU owned, with the purchase JSON and signature the store reports
     * (the app checks the signature against its own licence key).
     */
    public synchronized void setOwned(String sku, String purchaseJson, String signature) {
        mOwned.put(sku, new String[] {purchaseJson, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean supported = apiVersion >= 3 && (TYPE_INAPP.equals(type) || "subs".equals(type));
        return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        List<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked == null) {
            reply.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : asked) {
            String price = mPrices.get(sku);
            if (price != null && TYPE_INAPP.equals(type)) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
                        + JSONObject.quote(price) + "}");
            }
        }
        reply.putInt(RESPONSE_CODE, RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle reply = new Bundle();
        if (mOwned.containsKey(sku)) {
            reply.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            return reply;
        }
        Intent purchaseScreen = new Intent(ACTION_PURCHASE).setPackage(PACKAGE)
                .putExtra(RESPONSE_CODE, RESULT_USER_CANCELED)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
        reply.putInt(RESPONSE_CODE, RESULT_OK);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (TYPE_INAPP.equals(type)) {
            for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
                skus.add(owned.getKey());
                purchases.add(owned.getValue()[0]);
                signatures.add(owned.getValue()[1]);
            }
        }
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }
}

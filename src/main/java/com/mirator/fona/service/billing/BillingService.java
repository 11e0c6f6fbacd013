package com.mirator.fona.service.billing;

import android.content.Context;

import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.feature.FeatureService;
import com.mirator.fona.service.billing.events.BillingLoadedEvent;
import com.mirator.fona.service.billing.listener.MapOnIabSetupFinishedListener;
import com.mirator.fona.service.billing.listener.MapQueryInventoryFinishedListener;
import com.mirator.fona.service.billing.util.IabHelper;
import com.mirator.fona.service.billing.util.IabResult;
import com.mirator.fona.service.billing.util.Purchase;
import com.mirator.fona.service.billing.util.SkuDetails;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.BillingServiceConnectionFailedException;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.service.mymaps.state.interfaces.MapBillingProvider;

import java.util.List;

import timber.log.Timber;

public class BillingService extends FonaService implements MapBillingProvider {

    public static final int RC_REQUEST = 10001;
    private IabHelper mHelper;
    private MapOnIabSetupFinishedListener mIabSetupFinishedListener;
    private MapQueryInventoryFinishedListener mQueryInventoryFinishedListener;
    private final Context mContext;
    private FeatureService mFeatureService;

    /**
     * Provides all billing related features for download and my maps feature part of the app. Creates and offers a  {@link IabHelper} that allows access to the Google Play backend.
     * @param featureService the feature service passed to the inventory listener
     * @param context the context parent for the app
     */
    public BillingService(FeatureService featureService, Context context) {
        mFeatureService = featureService;
        mContext = context;
        init();
    }

    /**
     * Initializes a new {@link IabHelper} useful to communicate with the Google Play backend.
     * Registers a {@link MapOnIabSetupFinishedListener} listener offering a method (
     * {@link com.mirator.fona.service.billing.listener.MapOnIabSetupFinishedListener#onIabSetupFinished(IabResult)} )
     * that will be called once connection to the billing service was successful or failed.
     */
    private void init() {

        final String encryptedLicenceKey = LicenseDecryptionHelper.decryptLicenseKey();

        mHelper = new IabHelper(mContext, encryptedLicenceKey);

        mQueryInventoryFinishedListener = new MapQueryInventoryFinishedListener(mFeatureService,
                mHelper, this, mContext);
        mIabSetupFinishedListener = new MapOnIabSetupFinishedListener(mHelper);

        if (mQueryInventoryFinishedListener != null && mIabSetupFinishedListener != null && mHelper != null) {
            mIabSetupFinishedListener.setSettingUp(true);
            mHelper.startSetup(mIabSetupFinishedListener);
        } else {
            Timber.e("Failed to start the setup, because helper or listeners are null");
        }
    }

    /**
     * Checks the result of an executed purchase.
     * @param result the result of the executed purchase
     * @param purchase the {@link Purchase} that was executed.
     * @return true, if success false otherwise.
     */
    public boolean verifyPurchase(IabResult result, Purchase purchase) {

        Timber.d("Purchase finished: " + result + ", purchase: "
                + purchase);

        //just in case helper destroyed, don't proceed
        if (mHelper == null) {
            Timber.e("Purchase " + purchase + " failed, because helper is null ");
            return false;
        }
        if (result.isFailure()) {
            Timber.d("Purchase " + purchase + " was rejected by the Google billing service");
            return false;
        }

        Timber.d("Purchase successful: " + purchase);
        return true;
    }

    /**
     * Posts a {@link BillingLoadedEvent} to inform listeners
     * @param isInventoryReady shows if the inventory was loaded
     */
    public void onConnectingBillingFinished(boolean isInventoryReady) {
        if (!isInventoryReady) {
            Timber.e("Failed to load inventory");
        }
        post(new BillingLoadedEvent(isInventoryReady));
    }

    public void queryInventory(List<String> skuNames) {
        mHelper.queryInventoryAsync(true, skuNames, mQueryInventoryFinishedListener);
    }

    /**
     * Fills the fields purchaseToken, orderId, purchasedSku, realSku and userId
     * in the MapDetails with the real purchase data from the billing api.
     * @param mapDetails the details of a downloadable or existing map
     * @throws BillingServiceConnectionFailedException if the inventory is not ready yet
     */
    public void addPurchaseInformation(MapDetails mapDetails) throws
            BillingServiceConnectionFailedException {

        if (mapDetails == null) {
            Timber.e("Failed to add purchase information, because map details is null");
            return;
        }
        if (!isInventoryReady()) {
            Timber.w("Failed to get map state, because inventory is not ready yet");
            throw new BillingServiceConnectionFailedException();
        }
        List<Purchase> purchasedSKUs = mQueryInventoryFinishedListener.getInventory()
                .getAllPurchases();

        for (Purchase purchase : purchasedSKUs) {
            if (purchase.getSku().equals(mapDetails.getSKU())) {
                mapDetails.setPurchaseToken(purchase.getToken());
                mapDetails.setOrderId(purchase.getOrderId());
                mapDetails.setPurchasedSku(purchase.getSku());
                mapDetails.setRealSku(true);
                mapDetails.setUserId(getUserIdFromDeveloperPayload(purchase.getDeveloperPayload()));
                Timber.d("" + mapDetails.getSKU()
                        + " found in the purchased objects. " +
                        "Purchase information stored in the map details");
                break;
            }
        }
    }

    /**
     * Gets the user identifier from a purchase developer payload
     * @param payload the developer payload of a purchase
     * @return the user id, or an empty string if the payload is null or empty
     */
    public static String getUserIdFromDeveloperPayload(String payload) {
        if (payload == null || payload.isEmpty()) {
            Timber.e("Failed to get user id form developer payload, beacuse developer payload is null or empty");
            return "";
        }
        return payload.split(";")[0];
    }

    @Override
    public MapState getMapStateDependingOnBillingState(String productId) throws
            BillingServiceConnectionFailedException {
        if ("InitialTiles".equals(productId)) {
            return MapState.BOUGHT;
        }
        if (!isInventoryReady()) {
            Timber.w("Failed to get map state, because inventory is not ready yet");
            throw new BillingServiceConnectionFailedException();
        }
        List<String> purchasedSKUs = mQueryInventoryFinishedListener.getInventory()
                .getAllOwnedSkus();

        for (String uniquePurchasedSKU : purchasedSKUs) {
            if (uniquePurchasedSKU.equals(productId)) {
                return MapState.BOUGHT;
            }
        }
        return MapState.NOT_BOUGHT;
    }

    @Override
    public String getPriceBySKU(String sku) throws BillingServiceConnectionFailedException {
        if (!isInventoryReady()) {
            Timber.w("Failed to get price, because inventory is not ready yet");
            throw new BillingServiceConnectionFailedException();
        }
        SkuDetails skuDetails = mQueryInventoryFinishedListener.getInventory().getSkuDetails(sku);

        if (skuDetails == null) {
            Timber.e("Failed to get price for sku. SKU not found " + sku);
            return null;
        }
        Timber.v("Price for sku " + sku + "" + skuDetails.getPrice());
        return skuDetails.getPrice();
    }

    /**
     * Verifies that connection to the billing service and iab setup finished succesfully.
     * Therefore verifies, that setting up and querying the inventory are no longer in progress and an inventory object exists.
     * @return true if the inventory is ready, false otherwise
     */
    private boolean isInventoryReady() {
        return mIabSetupFinishedListener != null && mQueryInventoryFinishedListener != null
                && !mIabSetupFinishedListener.isSettingUp() && !mQueryInventoryFinishedListener.isQuerying()
                && mQueryInventoryFinishedListener.getInventory() != null;
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public void setHelper(final IabHelper helper) {
        this.mHelper = helper;
    }

    public String getUserId(){
        return mQueryInventoryFinishedListener.getUserIdLazy();
    }
}

/*
 * Keeps one BillingHelper. initBillingClient must run before queryPurchases, since it sets the
 * client, the context and the listener the other methods use. A purchase in the PURCHASED state,
 * found either by queryPurchases or reported to onPurchasesUpdated, sets AdsConfig's ads-removed
 * flag and tells the listener. Pending purchases are left alone.
 */
package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Play Billing for the in-app purchase that removes ads: connects, reports to a BillingListener,
 * and marks ads removed (AdsConfig) when a purchase is found.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Created on the first getInstance call and reused afterwards; a later initBillingClient
     * replaces its client and listener.
     */
    private static BillingHelper instance;
    private Context context;
    private BillingClient billingClient;
    private BillingListener listener;

    public interface BillingListener {
        void onBillingStarted();

        void onBillingConnected();

        void onBillingUnavailable();

        void onPurchasedSuccess(Purchase purchase);

        void onProductAlreadyOwned();

        void onBillingDisconnected();

        void onBillingKeyNotFound(String productId);

        void onBillingSetupFinished(BillingResult billingResult);
    }

    public static BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public void initBillingClient(Context context, BillingListener listener) {
        // The application context is kept, so the singleton does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // Called before the connection is attempted, so the listener hears of the start first.
        listener.onBillingStarted();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingConnected();
                } else {
                    listener.onBillingUnavailable();
                }
                // Runs after onBillingConnected or onBillingUnavailable, for either outcome, with
                // the raw result.
                listener.onBillingSetupFinished(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onBillingDisconnected();
            }
        });
    }

    /** Asks the store for the user's purchases; one that is purchased removes the ads. */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            // Each purchased item triggers its own onProductAlreadyOwned, so two owned items give
            // two calls.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AdsConfig.setAdsRemoved(context, true);
                    listener.onProductAlreadyOwned();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Nothing changes when the update carries no purchase list.
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only completed purchases count; a pending one neither removes ads nor reaches the
            // listener.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AdsConfig.setAdsRemoved(context, true);
                listener.onPurchasedSuccess(purchase);
            }
        }
    }
}

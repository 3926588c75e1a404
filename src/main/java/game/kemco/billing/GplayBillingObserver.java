/*
 * Connects the point shop to the Play Billing Library. initializeBilling builds the client with
 * this object as the purchase listener; once connected, querySkuDetails caches SkuDetails by code,
 * fills prices, marks unsold items invalid and shows the list. startBilling launches the purchase
 * flow from that cache, and results reach onPurchasesUpdated, which passes each completed purchase
 * to store. store waits for Play to consume or acknowledge the purchase before stored credits it
 * and reports success. initializeBilling must run first, because startBilling and startRestore use
 * billingClient and the details cache. Every failure becomes a BILLINGERROR_ code through
 * errorCode.
 */
package game.kemco.billing;

import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play market (1), on the Play Billing Library. Point items are consumed once stored,
 * so they can be bought again; point-0 items are acknowledged and entitled.
 */
public class GplayBillingObserver implements ISyronorBillingObserver, PurchasesUpdatedListener {
    private final SyronorBillingBaseActivity activity;
    private BillingClient billingClient;
    /**
     * Filled only by a successful details query; startBilling can buy only the codes in it.
     */
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    public GplayBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    /** The BILLINGERROR_ code handleBillingError shows for a response code that is not OK. */
    static String errorCode(int responseCode) {
        // SERVICE_TIMEOUT, SERVICE_DISCONNECTED and SERVICE_UNAVAILABLE share one code; any code
        // not listed, OK included, becomes BILLINGERROR_RESULT_ERROR.
        switch (responseCode) {
            case BillingResponseCode.USER_CANCELED: return "BILLINGERROR_USER_CANCELED";
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE: return "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: return "BILLINGERROR_NOTSUPPORTED";
            case BillingResponseCode.BILLING_UNAVAILABLE: return "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE: return "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR: return "BILLINGERROR_RESULT_DEVELOPER_ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED: return "BILLINGERROR_ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED: return "BILLINGERROR_ITEM_NOT_OWNED";
            default: return "BILLINGERROR_RESULT_ERROR";
        }
    }

    private void error(BillingResult result) {
        activity.removeProgress();
        activity.handleBillingError(errorCode(result.getResponseCode()));
    }

    public void initializeBilling() {
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                // The item query is sent only after the connection is set up; before that, the
                // client cannot answer it.
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    error(result);
                }
            }

            // A disconnect at any time is shown as an error, and no reconnect is attempted.
            public void onBillingServiceDisconnected() {
                // A result is built so that the disconnect goes through the same mapping, giving
                // BILLINGERROR_RESULT_SERVICE_UNAVAILABLE.
                error(BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build());
            }
        });
    }

    private void querySkuDetails() {
        List<String> codes = new ArrayList<String>();
        for (SyronorSku sku : activity.skuList) {
            codes.add(sku.itemCode);
        }
        // Only one-time in-app items are queried; subscriptions are not.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(codes).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    error(result);
                    return;
                }
                for (SkuDetails d : list) {
                    details.put(d.getSku(), d);
                }
                for (SyronorSku sku : activity.skuList) {
                    if (details.containsKey(sku.itemCode)) {
                        sku.priceString = details.get(sku.itemCode).getPrice();
                    } else {
                        // Play does not sell it
                        sku.isValid = false;
                    }
                }
                activity.showBillingList();
            }
        });
    }

    public void startBilling(String itemCode) {
        SkuDetails d = details.get(itemCode);
        // Null when the details query has not answered yet or Play does not sell the item; either
        // way the user sees BILLINGERROR_RESULT_ITEM_UNAVAILABLE.
        if (d == null) {
            error(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE).build());
            return;
        }
        // OK here means only that the flow opened; the purchase result arrives later at
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(d).build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            error(result);
        }
    }

    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK answer with a null list fails both tests and reaches error(), which maps OK to
        // BILLINGERROR_RESULT_ERROR.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only completed purchases are stored; pending ones are skipped here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    store(purchase);
                }
            }
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // No item code is known at this point, so the cancellation carries an empty one.
            activity.onCancelled("");
        } else {
            error(result);
        }
    }

    /** Stores a purchase once Play has consumed (points) or acknowledged (point-0 item) it. */
    private void store(final Purchase purchase) {
        final SyronorSku sku = activity.getSkuItem(purchase.getSku());
        // A purchase for a code that is not in skuList is dropped without any callback.
        if (sku == null) {
            return;
        }
        // Point items are consumed so they can be bought again; points are credited only after the
        // consume succeeds.
        if (sku.point > 0) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                public void onConsumeResponse(BillingResult result, String token) {
                    stored(result, sku);
                }
            });
        } else if (purchase.isAcknowledged()) {
            stored(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), sku);
        } else {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    stored(result, sku);
                }
            });
        }
    }

    private void stored(BillingResult result, SyronorSku sku) {
        // When Play rejects the consume or the acknowledgement, nothing is credited and the error
        // is shown.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            error(result);
            return;
        }
        activity.mBilling.addPurchase(sku.itemCode, sku.point);
        activity.onSuccess(sku.itemCode);
    }

    /** Owned point-0 items not yet entitled here are stored again; with none, NOTPAY. */
    public void startRestore() {
        // Read once, before any store call, so items restored in this pass are not checked against
        // it again.
        List<String> entitled = SyronorBilling.getEntitledItem(activity);
        boolean found = false;
        // queryPurchases answers synchronously from the connected client, so initializeBilling
        // must have connected it.
        for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            SyronorSku sku = activity.getSkuItem(purchase.getSku());
            // Each match is passed to store on its own, so two restored items give two onSuccess
            // calls once Play confirms them.
            if (sku != null && sku.point == 0 && !entitled.contains(sku.itemCode)) {
                found = true;
                store(purchase);
            }
        }
        // NOTPAY is shown only when no purchase qualified; a match whose acknowledgement later
        // fails reports through error() instead.
        if (!found) {
            activity.removeProgress();
            activity.handleBillingError("NOTPAY");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the library delivers purchases to onPurchasesUpdated itself
    }

    /**
     * Nothing to refresh on resume; the client delivers updates through its listener.
     */
    public void onResume() {
    }
}

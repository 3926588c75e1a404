// Stand-in for the Amazon In-App Purchasing SDK, which is not served here, and for the Amazon
// Appstore behind it, which is not rebuilt: only the members AmazonBillingObserver and the billing
// screen call. It answers unpaid: product data from its own catalogue, every purchase FAILED and
// nothing owned. Only a test's own call of setPaidForTest makes a purchase go through. Answers
// reach the registered listener on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    /** The store's catalogue: item, price, and whether it is kept (entitled) or used up. */
    private static final Map<String, Product> CATALOGUE = new HashMap<String, Product>();
    private static final Set<String> ENTITLED = new HashSet<String>();

    static {
        CATALOGUE.put("point_100", new Product("$0.99"));
        CATALOGUE.put("point_500", new Product("$3.99"));
        CATALOGUE.put("point_1200", new Product("$7.99"));
        CATALOGUE.put("noads", new Product("$2.99"));
        ENTITLED.add("noads");
    }

    private static PurchasingListener listener;
    private static boolean paid = false;
    private static int receiptCount = 0;
    /** Receipts of the entitled items this user bought. */
    private static final List<Receipt> owned = new ArrayList<Receipt>();
    /** Receipt ids the app reported fulfilled, oldest first. */
    public static final List<String> fulfilled = new ArrayList<String>();

    private PurchasingService() {
    }

    /** For tests only: purchases go through as paid (true) or fail (false, which also forgets them). */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
        if (!paidForTest) {
            owned.clear();
            fulfilled.clear();
        }
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
            }
        });
        return new RequestId();
    }

    public static RequestId getProductData(Set<String> skus) {
        final Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            if (CATALOGUE.containsKey(sku)) {
                products.put(sku, CATALOGUE.get(sku));
            }
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
            }
        });
        return new RequestId();
    }

    public static RequestId purchase(final String sku) {
        answer(new Runnable() {
            public void run() {
                PurchaseResponse.RequestStatus status;
                Receipt receipt = null;
                if (!CATALOGUE.containsKey(sku)) {
                    status = PurchaseResponse.RequestStatus.INVALID_SKU;
                } else if (!paid) {
                    status = PurchaseResponse.RequestStatus.FAILED;
                } else {
                    status = PurchaseResponse.RequestStatus.SUCCESSFUL;
                    for (Receipt r : owned) {
                        if (r.getSku().equals(sku)) {
                            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
                        }
                    }
                    if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                        receipt = new Receipt("receipt-" + (++receiptCount), sku);
                        if (ENTITLED.contains(sku)) {
                            owned.add(receipt);
                        }
                    }
                }
                listener.onPurchaseResponse(new PurchaseResponse(status, receipt));
            }
        });
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final List<Receipt> receipts = new ArrayList<Receipt>(owned);
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts));
            }
        });
        return new RequestId();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            fulfilled.add(receiptId);
        }
    }
}

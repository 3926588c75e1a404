/*
 * Connects the point shop to the Amazon In-App Purchasing SDK, which answers through the
 * PurchasingListener methods. A successful user-data answer asks for product data on every code in
 * skuList, and that answer fills prices or marks items invalid before the list is shown. A
 * successful purchase is stored with mBilling.addPurchase and reported as fulfilled; a restore
 * stores owned point-0 items again. Every failure goes through error(), which clears the progress
 * indicator and shows a BILLINGERROR_ or NOTPAY code.
 */
package game.kemco.billing;

import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Amazon market (3), on the Amazon In-App Purchasing SDK. The screen registers this listener
 * and asks for the user data; the answer starts the product query and then the list.
 */
public class AmazonBillingObserver implements ISyronorBillingObserver, PurchasingListener {
    private final SyronorBillingBaseActivity activity;
    /**
     * Kept for the FAILED answer, which carries no receipt; it stays empty until the first
     * purchase.
     */
    private String billingItemCode = "";

    public AmazonBillingObserver(SyronorBillingBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the progress indicator before the error is handled.
     */
    private void error(String code) {
        activity.removeProgress();
        activity.handleBillingError(code);
    }

    public void initializeBilling() {
        // started by the user data the screen asked for
    }

    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // The set removes duplicates, so an item listed twice in skuList is asked for once.
            Set<String> codes = new HashSet<String>();
            for (SyronorSku sku : activity.skuList) {
                codes.add(sku.itemCode);
            }
            PurchasingService.getProductData(codes);
        } else if (response.getRequestStatus() == UserDataResponse.RequestStatus.NOT_SUPPORTED) {
            error("BILLINGERROR_NOTSUPPORTED");
        } else {
            error("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
        }
    }

    public void onProductDataResponse(ProductDataResponse response) {
        // NOT_SUPPORTED maps to BILLINGERROR_NOTSUPPORTED, and any other failure maps to
        // BILLINGERROR_RESULT_SERVICE_UNAVAILABLE.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            error(response.getRequestStatus() == ProductDataResponse.RequestStatus.NOT_SUPPORTED
                    ? "BILLINGERROR_NOTSUPPORTED" : "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
            return;
        }
        for (SyronorSku sku : activity.skuList) {
            // An item the store does not return is marked invalid, and its price string is left as
            // it was.
            Product product = response.getProductData().get(sku.itemCode);
            if (product != null) {
                sku.priceString = product.getPrice();
            } else {
                sku.isValid = false;
            }
        }
        activity.showBillingList();
    }

    /** Buys at once; the screen shows no confirm dialog for this market. */
    public void startBilling(String itemCode) {
        billingItemCode = itemCode;
        PurchasingService.purchase(itemCode);
    }

    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                // A cancelled receipt is reported as a cancellation and stores nothing.
                if (receipt.isCanceled()) {
                    activity.onCancelled(receipt.getSku());
                } else {
                    store(receipt);
                    activity.onSuccess(receipt.getSku());
                }
                break;
            case FAILED:
                // Uses the remembered code, because this answer has no receipt.
                activity.onFailed(billingItemCode);
                break;
            case ALREADY_PURCHASED:
                error("BILLINGERROR_ITEM_ALREADY_OWNED");
                break;
            case INVALID_SKU:
                error("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
                break;
            default:
                error("BILLINGERROR_NOTSUPPORTED");
                break;
        }
    }

    /** Stores the points or the entitlement, then reports the receipt fulfilled. */
    private void store(Receipt receipt) {
        SyronorSku sku = activity.getSkuItem(receipt.getSku());
        if (sku != null) {
            activity.mBilling.addPurchase(sku.itemCode, sku.point);
            // The store is told the receipt is fulfilled only after the points or entitlement are
            // stored.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        } else {
            // A receipt whose item is not in skuList stores nothing and is reported as
            // unavailable.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
        }
    }

    public void startRestore() {
        // With true, the SDK returns the full purchase history rather than only the changes since
        // the last call.
        PurchasingService.getPurchaseUpdates(true);
    }

    /** Owned point-0 items not yet entitled here are stored again; with none, NOTPAY. */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            error("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
            return;
        }
        // Read once, so receipts for an item already entitled here are skipped.
        List<String> entitled = SyronorBilling.getEntitledItem(activity);
        String restored = null;
        for (Receipt receipt : response.getReceipts()) {
            SyronorSku sku = activity.getSkuItem(receipt.getSku());
            // Only point-0 items that are not cancelled and not yet entitled qualify; point items
            // are never restored.
            if (sku != null && sku.point == 0 && !receipt.isCanceled() && !entitled.contains(sku.itemCode)) {
                store(receipt);
                restored = sku.itemCode;
            }
        }
        // restored keeps only the last match, so restoring two items calls onSuccess once, with
        // the second code.
        if (restored != null) {
            activity.onSuccess(restored);
        } else {
            error("NOTPAY");
        }
    }

    /**
     * The SDK reports through the listener, so activity results are not used.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }
}

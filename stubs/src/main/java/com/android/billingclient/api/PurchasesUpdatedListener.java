// Stand-in for the Play Billing Library (3.x API), which is not served here: only the members
// GplayBillingObserver calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

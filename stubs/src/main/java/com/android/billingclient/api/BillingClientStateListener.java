// Stand-in for the Play Billing Library (3.x API), which is not served here: only the members
// GplayBillingObserver calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

// Stand-in for the Amazon In-App Purchasing SDK, which is not served here: only the members
// AmazonBillingObserver and the billing screen call.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}

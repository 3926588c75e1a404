// Stand-in for the Amazon In-App Purchasing SDK, which is not served here: only the members
// AmazonBillingObserver and the billing screen call.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for the Amazon In-App Purchasing SDK, which is not served here: only the members
// AmazonBillingObserver and the billing screen call.
package com.amazon.device.iap.model;

public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

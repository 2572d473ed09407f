// Stand-in for anjlab in-app billing's SkuDetails: a store product as the billing stand-in's own
// catalogue describes it.
package com.anjlab.android.iab.v3;

/**
 * Holds four fields only; the library's SkuDetails also carries the currency and price value.
 */
public class SkuDetails {

    public final String productId;
    public final String title;
    public final String description;
    public final String priceText;

    SkuDetails(String productId, String title, String description, String priceText) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.priceText = priceText;
    }
}

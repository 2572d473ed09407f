// Stand-in for anjlab in-app billing's TransactionDetails: the product and token of a purchase.
package com.anjlab.android.iab.v3;

/**
 * Carries no order id, purchase time or purchase info, which the library's TransactionDetails has.
 */
public class TransactionDetails {

    public final String productId;
    public final String purchaseToken;

    TransactionDetails(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}

// Stand-in for anjlab in-app billing's BillingProcessor and the store behind it: no store here.
// It lists products from its own small catalogue, answers that nothing is bought, and a purchase
// ends unpaid (onBillingError with the "user cancelled" code). Only a test's own call to
// setPurchasedForTest can mark a product bought. Every report runs on the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    /** The store's response code for a purchase the user backed out of. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final SkuDetails[] CATALOGUE = {
            new SkuDetails("remove_ads", "Remove ads (Jalvelor)",
                    "Removes the ads from every screen for good.", "$0.99")
    };

    private static final Set<String> boughtProducts = new HashSet<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    /**
     * Context and license key are ignored here; the library binds to the Play billing service with
     * the context and checks purchase signatures with the key.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** For tests only (no app code calls it): marks a product bought or not bought. */
    public static synchronized void setPurchasedForTest(String productId, boolean bought) {
        if (bought) {
            boughtProducts.add(productId);
        } else {
            boughtProducts.remove(productId);
        }
    }

    public void initialize() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onBillingInitialized();
                }
            }
        });
    }

    /** The catalogue entry for productId, or null when the catalogue has no such product. */
    public SkuDetails getPurchaseListingDetails(String productId) {
        for (SkuDetails details : CATALOGUE) {
            if (details.productId.equals(productId)) {
                return details;
            }
        }
        return null;
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingProcessor.class) {
            return boughtProducts.contains(productId);
        }
    }

    public boolean purchase(Activity activity, final String productId) {
        final boolean bought = isPurchased(productId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (bought) {
                    handler.onProductPurchased(productId,
                            new TransactionDetails(productId, "test-token-" + productId));
                } else {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        // Always true here, even before initialize; the library returns false when the purchase
        // flow can't start.
        return true;
    }

    /** After release the processor reports nothing more. */
    public void release() {
        handler = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

// Stand-in for the Google Play billing helper: no Play store runs here. Setup succeeds, the inventory
// lists each queried SKU with a price but holds no purchase, and a purchase flow answers "user
// cancelled". Only a test's own call to setAnswersPurchase(true) makes a purchase flow succeed.
package com.brideno.core.inappbilling.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private boolean answersPurchase = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void setAnswersPurchase(boolean answersPurchase) {
        this.answersPurchase = answersPurchase;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void flagEndAsync() {
    }

    /**
     * Calls the listener at once on the caller's thread, unlike the Play billing sample helper,
     * which queries on a background thread and posts the answer back.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, "$1.99", sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (answersPurchase) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }
}

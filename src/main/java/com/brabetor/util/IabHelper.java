package com.brabetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

/**
 * In-app billing v3 helper for the remove-ads product and the team-member subscriptions. There is
 * no Play Store here: the billing service answers RESULT_BILLING_UNAVAILABLE, so setup fails,
 * queries return an empty inventory and purchase flows end in failure. Nothing is ever granted.
 * Listeners are called at once, on the caller's thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int API_VERSION = 3;

    private final Context mContext;
    private final IInAppBillingService mService = IInAppBillingService.UNAVAILABLE;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * base64PublicKey would verify purchase signatures; no purchase ever arrives to verify.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(ask("inapp"));
    }

    /**
     * Reports the service's answer with an empty inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(ask("inapp"), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(ask("inapp"), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(ask("subs"), null);
    }

    /**
     * No purchase activity is ever started, so no result belongs to this helper: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Operations finish before they return, so there is no pending one to end.
     */
    public void flagEndAsync() {
    }

    public void dispose() {
    }

    private IabResult ask(String itemType) {
        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), itemType);
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Billing supported." : "Billing service unavailable on device.");
    }
}

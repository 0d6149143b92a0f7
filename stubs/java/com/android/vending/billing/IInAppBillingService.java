/*
 * Stand-in written for this project: the Play Store in-app billing v3 AIDL interface is not
 * served by any package registry, and there is no Play Store here to bind to.
 */
package com.android.vending.billing;

/**
 * The billing service com.brabetor.util.IabHelper asks. The only implementation, UNAVAILABLE,
 * answers RESULT_BILLING_UNAVAILABLE, so nothing is ever reported as bought.
 */
public interface IInAppBillingService {
    /**
     * Response code of the billing v3 API for "billing is not available on this device".
     */
    int RESULT_BILLING_UNAVAILABLE = 3;

    IInAppBillingService UNAVAILABLE = new IInAppBillingService() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_BILLING_UNAVAILABLE;
        }
    };

    /**
     * type is "inapp" or "subs".
     */
    int isBillingSupported(int apiVersion, String packageName, String type);
}

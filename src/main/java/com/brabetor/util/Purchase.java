package com.brabetor.util;

/**
 * One owned product. purchaseState follows billing v3: 0 purchased, 1 canceled, 2 refunded.
 */
public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    public Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}

package com.brabetor.util;

import java.util.HashMap;

/**
 * The products the user owns, by SKU. IabHelper only ever hands out an empty one.
 */
public class Inventory {
    private final HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    /**
     * null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}

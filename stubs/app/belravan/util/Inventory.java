/*
 * Stand-in for the store's in-app billing service (see IabHelper): the purchases a user owns.
 */
package app.belravan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Copied purchase map; an unknown SKU gives null.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}

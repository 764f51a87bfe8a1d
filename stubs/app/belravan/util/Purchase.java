/*
 * Stand-in for the store's in-app billing service (see IabHelper): one bought item.
 */
package app.belravan.util;

/**
 * Holds a SKU; its payload shows only through toString.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " (payload: " + mDeveloperPayload + ")";
    }
}

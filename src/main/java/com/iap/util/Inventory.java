package com.iap.util;

import java.util.HashMap;
import java.util.Map;

/** The product details that an inventory query got from the store, by SKU. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /** Null when the store gave no details for the SKU. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}

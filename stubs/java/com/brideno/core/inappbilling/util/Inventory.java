// Stand-in for the Google Play billing helper's inventory (see IabHelper): it holds no purchase.
package com.brideno.core.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}

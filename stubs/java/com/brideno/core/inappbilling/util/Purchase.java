// Stand-in for the Google Play billing helper's purchase (see IabHelper).
package com.brideno.core.inappbilling.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

/* Stand-in for the in-app billing helper's Inventory: the purchases owned, by SKU. */
package com.evbemex.fusipo;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}

package com.fennoTec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases a queryInventory call found owned.
 */
public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}

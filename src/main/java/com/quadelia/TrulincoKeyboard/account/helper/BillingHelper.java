/*
 * Rebuilds Play Billing Purchase objects from a JSON array of wrappers. Gson first reads the
 * array, and then each non-null stored string is passed to the Purchase constructor to build a new
 * list.
 */
package com.quadelia.TrulincoKeyboard.account.helper;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BillingHelper {
    // Wrapper for a serialized com.android.billingclient.api.Purchase; Gson maps the
    // stored JSON by field name, so the field must keep the name "zza".
    private static class PurchaseWrapper {
        String zza;
    }

    /**
     * Null or empty input makes Gson return null, which gives an empty list. Wrappers whose string
     * is null are dropped without notice.
     */
    public static List<Purchase> parsePurchases(String jsonPurchases) {
        List<Purchase> purchaseList = new ArrayList<Purchase>();
        List<PurchaseWrapper> purchases = new Gson().fromJson(jsonPurchases,
                new TypeToken<List<PurchaseWrapper>>() {
                }.getType());
        if (purchases != null) {
            for (PurchaseWrapper purchaseJSON : purchases) {
                if (purchaseJSON.zza != null) {
                    Purchase purchase = null;
                    try {
                        purchase = new Purchase(purchaseJSON.zza, "");
                    } catch (JSONException e) {
                        // One malformed purchase string aborts the whole call with an unchecked
                        // exception instead of being skipped, so no partial list comes back.
                        throw new RuntimeException(e);
                    }
                    purchaseList.add(purchase);
                }

            }
        }
        return purchaseList;
    }
}

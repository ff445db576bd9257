// Stand-in for Google Play Billing's Purchase, not the real library. It is made from a JSON
// object of this stand-in's own shape:
//   {"orderId": "...", "productId": "...", "purchaseToken": "...",
//    "purchaseState": 1, "acknowledged": false}
// where purchaseState uses the PurchaseState numbers below. Malformed JSON throws
// JSONException; missing fields read as null, 0 or false.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    // The JSON the purchase was made from. BillingHelper reads Gson-written purchases back by
    // this field name, so it must stay "zza".
    private final String zza;
    private final String signature;
    private final transient String orderId;
    private final transient String productId;
    private final transient String purchaseToken;
    private final transient int purchaseState;
    private final transient boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.zza = json;
        this.signature = signature;
        orderId = object.optString("orderId", null);
        productId = object.optString("productId", null);
        purchaseToken = object.optString("purchaseToken", null);
        purchaseState = object.optInt("purchaseState", 0);
        acknowledged = object.optBoolean("acknowledged", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    String getProductId() {
        return productId;
    }

    /** A copy of this purchase marked acknowledged. */
    Purchase acknowledgedCopy() {
        try {
            return new Purchase(new JSONObject(zza).put("acknowledged", true).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}

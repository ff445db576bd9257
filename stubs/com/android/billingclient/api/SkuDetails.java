// Stand-in for Google Play Billing's SkuDetails: keeps the JSON it was made from, which must
// parse as a JSON object, not the real library.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;

    public SkuDetails(String json) throws JSONException {
        new JSONObject(json);
        this.json = json;
    }
}

package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's account quota ("service"): the feature and the quantity left of it.
 */
public class FeatureQuota {
    @SerializedName("appFeature")
    private AppFeature appFeature;
    /**
     * A String, as in AppFeature; it is stored as it arrives.
     */
    @SerializedName("quantity")
    private String quantity;

    public AppFeature getAppFeature() {
        return appFeature;
    }

    public String getQuantity() {
        return quantity;
    }
}

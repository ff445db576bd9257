package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * One package of getAllPackagewithDetail, read for its id and type when a purchase is assigned.
 */
public class PackageInfo {
    @SerializedName("_id")
    private String id;
    /**
     * An int, as the backend sends it; it is sent back unchanged in the assign request.
     */
    @SerializedName("packageType")
    private int packageType;

    public String getId() {
        return id;
    }

    public int getPackageType() {
        return packageType;
    }
}

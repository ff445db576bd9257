/*
 * Gson model of one feature entry: the feature's name and its quantity, which is read as an int.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a package's "features" list.
 */
public class Feature {
    @SerializedName("name")
    private String name;
    @SerializedName("quantity")
    private int quantity;

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }
}

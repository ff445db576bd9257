/*
 * Carries one feature or add-on record as Gson maps it from JSON, with each field bound to a key
 * by @SerializedName and plain getters and setters that neither validate nor derive anything.
 * Several Java names differ from their keys (allDocCharLimit from allDocCharlimit, addonsQty from
 * addonsqty, detailDesc from detail_desc, enumId from enumid, id from _id). Renaming a field is
 * therefore harmless, but editing a key string breaks the mapping. Prices are doubles, flags and
 * limits are ints, and timestamps are raw strings; keys absent from the input leave 0 or null.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

public class AppFeature {

    @SerializedName("buyPricePerQty")
    private double buyPricePerQty;

    /**
     * Stored as an int, so the JSON value must be a number: Gson rejects a JSON true or false here
     * with a parse error, and an absent key reads as 0.
     */
    @SerializedName("isActive")
    private int isActive;


    @SerializedName("createdDate")
    private String createdDate;

    @SerializedName("_id")
    private String id;


    @SerializedName("price")
    private double price;

    /**
     * Unlike sellQty this is a String, and Gson accepts either 5 or "5" from the JSON and keeps it
     * as the text "5", so any arithmetic needs a parse by the caller.
     */
    @SerializedName("quantity")

    private String quantity;

    @SerializedName("createdAt")

    private String createdAt;

    @SerializedName("sellPricePerQty")
    private double sellPricePerQty;

    /**
     * The key keeps a lowercase l in Charlimit while the Java name does not; the same holds for
     * perDocCharlimit below.
     */
    @SerializedName("allDocCharlimit")
    private int allDocCharLimit;

    @SerializedName("perDocCharlimit")
    private int perDocCharLimit;

    @SerializedName("addonsqty")
    private int addonsQty;

    @SerializedName("updatedAt")

    private String updatedAt;

    /**
     * Kept as a raw int like isActive; nothing in this class turns it into a boolean or ties it to
     * the character limit fields.
     */
    @SerializedName("applyUnlimited")
    private int applyUnlimited;

    @SerializedName("unitType")
    private String unitType;

    @SerializedName("name")
    private String name;

    @SerializedName("detail_desc")
    private String detailDesc;

    @SerializedName("enumid")
    private int enumId;

    @SerializedName("sellQty")
    private int sellQty;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    public void setDetailDesc(String detailDesc) {
        this.detailDesc = detailDesc;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getEnumId() {
        return enumId;
    }

    public void setEnumId(int enumId) {
        this.enumId = enumId;
    }

    public double getBuyPricePerQty() {
        return buyPricePerQty;
    }

    public void setBuyPricePerQty(double buyPricePerQty) {
        this.buyPricePerQty = buyPricePerQty;
    }

    public double getSellPricePerQty() {
        return sellPricePerQty;
    }

    public void setSellPricePerQty(double sellPricePerQty) {
        this.sellPricePerQty = sellPricePerQty;
    }

    public int getSellQty() {
        return sellQty;
    }

    public void setSellQty(int sellQty) {
        this.sellQty = sellQty;
    }

    public int getAllDocCharLimit() {
        return allDocCharLimit;
    }

    public void setAllDocCharLimit(int allDocCharLimit) {
        this.allDocCharLimit = allDocCharLimit;
    }

    public int getPerDocCharLimit() {
        return perDocCharLimit;
    }

    public void setPerDocCharLimit(int perDocCharLimit) {
        this.perDocCharLimit = perDocCharLimit;
    }

    public int getAddonsQty() {
        return addonsQty;
    }

    public void setAddonsQty(int addonsQty) {
        this.addonsQty = addonsQty;
    }

    public int getApplyUnlimited() {
        return applyUnlimited;
    }

    public void setApplyUnlimited(int applyUnlimited) {
        this.applyUnlimited = applyUnlimited;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * Returns the text exactly as received, or null if the key was missing.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}

/*
 * Plan data shown in the product list. The sku identifies the plan to buy, while title and price
 * are display text, with the price already formatted as a string. It can be built directly or by
 * Gson.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * A store plan: its product id (sku), title and formatted price.
 */
public class Product {
    @SerializedName("sku")
    private String sku;
    @SerializedName("title")
    private String title;
    @SerializedName("price")
    private String price;

    public Product(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}

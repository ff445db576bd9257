/*
 * Gson model of one guide step with a title and a description. The constructor lets it be built
 * directly, and neither field can change afterwards.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * One step of the setup guide.
 */
public class GuidDTO {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    public GuidDTO(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

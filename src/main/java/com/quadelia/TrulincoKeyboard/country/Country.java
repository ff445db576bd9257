package com.quadelia.TrulincoKeyboard.country;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the countries.json asset. The dial code has no leading plus, e.g. "91".
 */
public class Country {
    @SerializedName("name")
    private String name;
    /**
     * ISO 3166-1 alpha-2 code, e.g. "IN".
     */
    @SerializedName("code")
    private String code;
    @SerializedName("dialCode")
    private String dialCode;
    /**
     * The flag emoji.
     */
    @SerializedName("flag")
    private String flag;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getFlag() {
        return flag;
    }
}

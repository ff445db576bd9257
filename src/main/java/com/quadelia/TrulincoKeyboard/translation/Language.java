/*
 * Holds one translation language, meaning its display name, language code and flag emoji. Gson
 * fills it from JSON through the serialized names, and it is saved to preferences as a
 * comma-joined string that fromString reads back.
 */
package com.quadelia.TrulincoKeyboard.translation;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("name")
    private String name;

    @SerializedName("language_code")
    private String languageCode;

    @SerializedName("flag")
    private String flag;

    public Language(String name, String languageCode, String flag) {
        this.name = name;
        this.languageCode = languageCode;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getFlagEmoji() {
        return flag;
    }

    @Override
    public String toString() {
        return name + "," + languageCode + "," + flag;
    }

    /**
     * Returns null unless split gives exactly three parts, so a name containing a comma cannot be
     * restored, and neither can an empty flag, because split drops trailing empty strings.
     */
    public static Language fromString(String customString) {
        String[] parts = customString.split(",");
        if (parts.length == 3) {
            String name = parts[0];
            String languageCode = parts[1];
            String flag = parts[2];
            return new Language(name, languageCode, flag);
        } else {
            return null;
        }
    }
}

/*
 * Guesses a country code from the device time zone by looking up the zone id in the bundled
 * time_zones.json asset. It returns the first code listed under that zone's "c" entry. The asset
 * is read and parsed again on every call, and null comes back when the file can't be read, the
 * zone is absent or the list is empty.
 */
package com.quadelia.TrulincoKeyboard.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZoneId;

public class TimezoneCountryMapper {
    public static String getCurrentTimezoneCountryCode(Context context) {
        // Uses the threetenbp ZoneId, so AndroidThreeTen must already be initialized.
        String id = ZoneId.systemDefault().getId();
        Log.d("Timezone", "Current Timezone ID: " + id);
        Map<String, Map<String, Object>> timezones = loadTimezones(context);
        if (timezones != null) {
            Map<String, Object> zone = timezones.get(id);
            // "c" holds the list of country codes for the zone
            if (zone != null && zone.containsKey("c")) {
                List countryCodes = (List) zone.get("c");
                if (countryCodes != null && !countryCodes.isEmpty()) {
                    // When a zone lists several countries, only the first is returned. Gson turns
                    // JSON strings into String, so the cast holds while the list holds strings.
                    return (String) countryCodes.get(0);
                }
            }
        }
        return null;
    }

    private static Map<String, Map<String, Object>> loadTimezones(Context context) {
        InputStream inputStream;
        Map<String, Map<String, Object>> timezones;
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Map<String, Object>>>() {
        }.getType();
        // Hand-written equivalent of try-with-resources: on a read failure the reader and stream
        // are closed, close errors are attached as suppressed, and the error is rethrown. Only
        // IOException becomes null, so Gson's unchecked parse errors reach the caller.
        try {
            inputStream = context.getAssets().open("time_zones.json");
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                try {
                    timezones = gson.fromJson(inputStreamReader, type);
                    inputStreamReader.close();
                } catch (Throwable readError) {
                    try {
                        inputStreamReader.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
            } catch (Throwable error) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A failed close after a successful parse discards the parsed map and returns null.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return timezones;
    }
}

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

/**
 * Maps the device's current time-zone ID to a country code, using the bundled time_zones.json
 * asset.
 */
public class TimezoneCountryMapper {
    /**
     * Returns the first entry of the zone's "c" list. Returns null if the asset can't be read, the
     * zone isn't listed, or the list is empty. The asset is loaded and parsed again on every call.
     */
    public static String getCurrentTimezoneCountryCode(Context context) {
        String id = ZoneId.systemDefault().getId();
        Log.d("Timezone", "Current Timezone ID: " + id);
        Map<String, Map<String, Object>> loadTimezones = loadTimezones(context);
        if (loadTimezones != null) {
            Map<String, Object> map = loadTimezones.get(id);
            // "c" holds the list of country codes for the zone
            if (map != null && map.containsKey("c")) {
                // Gson turns JSON arrays inside Object-typed values into Lists. A first element
                // that isn't a string makes the String cast throw.
                List list = (List) map.get("c");
                if (list != null && !list.isEmpty()) {
                    return (String) list.get(0);
                }
            }
        }
        return null;
    }

    /**
     * An IOException from opening or reading gives null, but a Gson parse error is a runtime
     * exception and reaches the caller.
     */
    private static Map<String, Map<String, Object>> loadTimezones(Context context) {
        InputStream inputStream;
        Map<String, Map<String, Object>> map;
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic map type for Gson at runtime.
        Type type = new TypeToken<Map<String, Map<String, Object>>>() {
        }.getType();
        try {
            inputStream = context.getAssets().open("time_zones.json");
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                try {
                    map = (Map) gson.fromJson(inputStreamReader, type);
                    inputStreamReader.close();
                } catch (Throwable th) {
                    try {
                        inputStreamReader.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Even after a successful parse, a failed close throws the map away and returns null.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }
}

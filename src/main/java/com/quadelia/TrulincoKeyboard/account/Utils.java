/*
 * Static helpers for the account screens: country lookups over the bundled countries.json asset,
 * raw asset and HTTP reads, a UI-thread alert, date formatting and expiry checks. It also has a
 * sync that refreshes the stored package flags and user data from the keyboard-settings endpoint.
 * Lookups are linear scans with case-insensitive code matching, and most failures print a stack
 * trace and return null or a fallback instead of throwing.
 */
package com.quadelia.TrulincoKeyboard.account;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.country.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Returns the dial code of the first matching country, or null when none matches.
     */
    public static String getCountryByCodeInNumber(List<Country> list, String countryCode) {
        for (Country country : list) {
            if (country.getCode().equalsIgnoreCase(countryCode)) {
                return country.getDialCode();
            }
        }
        return null;
    }

    public static List<Country> getCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        try {
            // A parse failure leaves the empty list in place instead of throwing.
            countries = new Gson().fromJson(loadJSONFromAsset("countries.json", context), new TypeToken<List<Country>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countries;
    }

    public static Country getCountryByCode(List<Country> list, String countryCode) {
        for (Country country : list) {
            if (country.getCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return null;
    }

    public static String loadJSONFromAsset(String fileName, Context context) {
        try {
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            // Sizes the buffer from available(), fills it with one read and decodes the bytes as
            // UTF-8.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking GET, so on Android it must run off the main thread. Lines are joined without
     * separators, and any failure, including an error status that makes getInputStream throw,
     * yields null.
     */
    public static String getJsonResponse(String url) {
        BufferedReader bufferedReader = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void showAlert(String title, String message, final Activity activity) {
        // A finishing or destroyed activity can't show a dialog, so the call is dropped. Otherwise
        // the dialog is posted to the UI thread, which lets background callbacks use this method.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    public static String formatToHumanReadable(String dateTime) {
        try {
            // Parses an ISO zoned date-time, shifts it to the device zone and prints day, full
            // month name and four-digit year. Unparseable input returns the fallback text, which
            // callers show as is.
            return DateTimeFormatter.ofPattern("dd MMMM yyyy").withZone(ZoneId.systemDefault()).format(ZonedDateTime.parse(dateTime));
        } catch (Exception e) {
            e.printStackTrace();
            return "Invalid date format";
        }
    }

    public static boolean isPackageExpired(String str) {
        try {
            // Needs an ISO instant with a zone designator, and text that fails to parse counts as
            // not expired.
            return Instant.parse(str).isBefore(Instant.now());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void checkPackageStatus(final Context context, User user) {
        // Falls back to the stored user. If that is also null, get_id throws NullPointerException,
        // and the catch below returns without sending any request.
        User user2 = user == null ? PreferenceManagerCompat.getUserData(context) : user;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userId", user2.get_id());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ApiClient.postJson(AppUrls.KEYBOARD_SETTINGS_URL, jSONObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject2) {
                Log.d(Utils.TAG, "Keyboard Settings Response: " + jSONObject2.toString());
                try {
                    // Only ErrorCode 200 updates anything, and the flags arrive as strings that
                    // are parsed to int. Writes happen in order, so a missing userdata object
                    // leaves the two flags stored but the user data unchanged. Only JSONException
                    // is caught here.
                    if (jSONObject2.getInt("ErrorCode") == 200) {
                        PreferenceManagerCompat.setValue(context, constants.IS_FREE_PACKAGE, Integer.parseInt(jSONObject2.getString("isFree")));
                        PreferenceManagerCompat.setValue(context, constants.PACKAGE_EXPIRED, Integer.parseInt(jSONObject2.getString("packageexpire")));
                        PreferenceManagerCompat.setUserData(context, jSONObject2.getJSONObject("userdata").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception exc) {
                Log.e(Utils.TAG, "User Settings Error: " + exc.getMessage());
            }
        });
    }
}

/*
 * Sends an analytics event through the Trackier SDK, tagging it with the device's Android ID and a
 * fixed platform label, and first attaching the saved user's id, email and phone when a user is
 * stored.
 */
package com.quadelia.TrulincoKeyboard.trackier;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.trackier.sdk.TrackierEvent;
import com.trackier.sdk.TrackierSDK;

public class TrackierFunctions {

    private static final String TAG = TrackierFunctions.class.getSimpleName();

    public static void sendTrackierEvent(Context context, String instId) {

        // With no saved user the three identity setters are skipped and the event goes out with
        // only its name and two parameters.
        User userData = PreferenceManagerCompat.getUserData(context);
        if (userData != null) {
            TrackierSDK.setUserId(userData.get_id());
            TrackierSDK.setUserEmail(userData.getUseremail());  // <-- User Email
            TrackierSDK.setUserPhone(userData.getMobilenowithcode());  // <-- User Phone
        }

        TrackierEvent event = new TrackierEvent(instId);
        event.param1 = getUniqueId(context);
        event.param2 = "Android";
        TrackierSDK.trackEvent(event);

        Log.d(TAG, "Trackier event sent with id:" + instId);
    }

    /**
     * Reads the per-device Android ID from secure settings; this is what fills param1 of every
     * event sent above.
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

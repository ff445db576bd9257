/*
 * Sets up process-wide services when the app process starts. The steps run in an order the later
 * ones rely on: first the time-zone backport, then Firebase with crash reporting tagged with the
 * current user, then the Trackier SDK in production mode with credentials looked up by this
 * application id.
 */
package com.quadelia.TrulincoKeyboard;

import android.app.Application;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.trackier.Secrets;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.trackier.sdk.TrackierSDK;
import com.trackier.sdk.TrackierSDKConfig;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any org.threeten call, such as the zone lookup in TimezoneCountryMapper.
        AndroidThreeTen.init(this);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // The stored user is null when nobody is logged in, which selects the placeholder value
        // for the UserId key.
        User userData = PreferenceManagerCompat.getUserData(this);
        if (userData != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("UserId", userData.get_id());
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("UserId", "Not Logged in");
        }
        FirebaseCrashlytics.getInstance().setCustomKey("UserType", "AppUser");
        Secrets secrets = new Secrets();
        String sdkKey = secrets.getSDKKey(BuildConfig.APPLICATION_ID);
        String secretId = secrets.getSecretId(BuildConfig.APPLICATION_ID);
        String secretKey = secrets.getSecretKey(BuildConfig.APPLICATION_ID);
        Log.d(TAG, "mode:=>production");
        TrackierSDKConfig trackierSDKConfig = new TrackierSDKConfig(this, sdkKey, "production");
        // Credentials must be set on the config before initialize reads it.
        trackierSDKConfig.setAppSecret(secretId, secretKey);
        TrackierSDK.initialize(trackierSDKConfig);
    }
}

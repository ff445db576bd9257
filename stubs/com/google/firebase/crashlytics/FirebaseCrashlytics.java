// Stand-in for Firebase Crashlytics' FirebaseCrashlytics, not the real library. Nothing is
// reported anywhere: it keeps the collection switch and the custom keys in memory.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics(stand-in)";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "custom key " + key + "=" + value);
    }

    // ---- Getters for tests ----

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    /** A copy of the custom keys set so far. */
    public Map<String, String> getCustomKeys() {
        return new HashMap<>(customKeys);
    }
}

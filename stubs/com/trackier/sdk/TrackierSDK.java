// Stand-in for the Trackier attribution SDK's TrackierSDK, not the real library. Nothing is
// sent anywhere: it keeps the config, an id made when it is initialized (a random UUID), the
// user fields and the tracked events in memory, and logs each call.
package com.trackier.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TrackierSDK {
    private static final String TAG = "TrackierSDK(stand-in)";

    private static TrackierSDKConfig config;
    private static String trackierId;
    private static String userId;
    private static String userEmail;
    private static String userPhone;
    private static final List<TrackierEvent> trackedEvents = new ArrayList<>();

    private TrackierSDK() {
    }

    public static void initialize(TrackierSDKConfig sdkConfig) {
        config = sdkConfig;
        trackierId = UUID.randomUUID().toString();
        Log.d(TAG, "initialize: environment=" + sdkConfig.getEnvironment() + ", id=" + trackierId);
    }

    /** The id made by initialize, or null before it. */
    public static String getTrackierId() {
        return trackierId;
    }

    public static void setUserId(String id) {
        userId = id;
        Log.d(TAG, "setUserId: " + id);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.d(TAG, "setUserEmail: " + email);
    }

    public static void setUserPhone(String phone) {
        userPhone = phone;
        Log.d(TAG, "setUserPhone: " + phone);
    }

    public static void trackEvent(TrackierEvent event) {
        trackedEvents.add(event);
        Log.d(TAG, "trackEvent: " + event.getEventId() + " param1=" + event.param1 + " param2=" + event.param2);
    }

    // ---- Getters for tests to read what was sent ----

    public static TrackierSDKConfig getConfig() {
        return config;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    /** The events tracked so far, oldest first. */
    public static List<TrackierEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** TEST ONLY. Forgets the config, id, user fields and events. */
    public static void resetForTests() {
        config = null;
        trackierId = null;
        userId = null;
        userEmail = null;
        userPhone = null;
        trackedEvents.clear();
    }
}

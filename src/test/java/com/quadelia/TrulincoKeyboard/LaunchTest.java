/*
 * Follows the app from start-up to the first screen after Welcome: MyApplication's crash keys and
 * attribution setup, then SplashScreenActivity either registering the device or checking the
 * stored user's package, and the screen it routes to next. Each route is read from the intent the
 * splash or Welcome starts, together with its keyRedirect extra. The Backend is stopped, delayed,
 * reset or given a shifted clock to reach failures, retries, package expiry and an unknown user,
 * and billing is switched off and on to reach the account dialog. Stored user data and the
 * first-run flag carry over from one launch to the next within a test.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadelia.TrulincoKeyboard.account.activity.BuyGoogleSubscriptionActivity;
import com.quadelia.TrulincoKeyboard.account.activity.SplashScreenActivity;
import com.quadelia.TrulincoKeyboard.account.activity.WelcomeActivity;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;
import com.quadelia.TrulincoKeyboard.trackier.Secrets;
import com.trackier.sdk.TrackierSDK;
import com.trackier.sdk.TrackierSDKConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.ZoneId;

import java.time.Clock;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

/** MyApplication's start-up, the launcher (SplashScreenActivity) and Welcome. */
public class LaunchTest extends AppTestBase {
    /**
     * The keyRedirect value that sends Welcome's Continue on to BuyGoogleSubscriptionActivity.
     */
    private static final String BUY = "BuyGoogleSubscriptionActivity";

    /**
     * Asserts both the target screen and its keyRedirect extra, then returns the intent so it can
     * be handed on.
     */
    private static Intent route(Intent i, Class<?> screen, String keyRedirect) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(keyRedirect, i.getStringExtra("keyRedirect"));
        return i;
    }

    /**
     * The user stored in preferences, or null once it has been cleared.
     */
    private User user() {
        return PreferenceManagerCompat.getUserData(app);
    }

    /**
     * Waits for a showing dialog and checks that its visible texts, joined into the list's string
     * form, contain the given words.
     */
    private static AlertDialog dialog(String text) {
        AlertDialog d = (AlertDialog) waitForDialog();
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains(text));
        return d;
    }

    /** Presses Continue on the Welcome screen the intent opens; returns the screen it starts. */
    private static String continueFrom(Intent welcome) {
        // Welcome is opened with the splash's own intent, so its keyRedirect extra decides what
        // Continue starts.
        Activity w = open(WelcomeActivity.class, welcome);
        w.findViewById(R.id.btnContinue).performClick();
        return next(w).getComponent().getClassName();
    }

    /**
     * Read from the firstTime preferences; false until Welcome's Continue sets firstTimeNot.
     */
    private boolean firstRunDone() {
        return app.getSharedPreferences("firstTime", 0).getBoolean("firstTimeNot", false);
    }

    @Test
    public void startUpSetsTimeZonesCrashKeysAndAttribution() throws Exception {
        // Non-null rules show that time zone data was loaded during start-up.
        assertNotNull(ZoneId.systemDefault().getRules());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        Map<String, String> keys = FirebaseCrashlytics.getInstance().getCustomKeys();
        // With no stored user the crash keys hold the logged-out defaults.
        assertEquals("Not Logged in", keys.get("UserId"));
        assertEquals("AppUser", keys.get("UserType"));
        TrackierSDKConfig config = TrackierSDK.getConfig();
        Secrets secrets = new Secrets();
        assertEquals("production", config.getEnvironment());
        // The attribution config takes all three keys from Secrets for this application id.
        assertEquals(secrets.getSDKKey(BuildConfig.APPLICATION_ID), config.getSdkKey());
        assertEquals(secrets.getSecretId(BuildConfig.APPLICATION_ID), config.getSecretId());
        assertEquals(secrets.getSecretKey(BuildConfig.APPLICATION_ID), config.getSecretKey());

        // Storing a user and running onCreate again replaces UserId with that user's id.
        PreferenceManagerCompat.setUserData(app, "{\"_id\":\"66f1a2b3c4d5e6f708192a3b\"}");
        app.onCreate();
        assertEquals("66f1a2b3c4d5e6f708192a3b", FirebaseCrashlytics.getInstance().getCustomKeys().get("UserId"));
    }

    @Test
    public void firstLaunchRegistersDeviceThenWelcomeOpensSubscription() throws Exception {
        int events = TrackierSDK.getTrackedEvents().size();
        // A first launch with nothing stored registers the device, then sends Welcome on toward
        // the subscription screen.
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreenActivity);
        Intent welcome = route(next(splash), WelcomeActivity.class, BUY);
        User user = user();
        // The device id and country code come from the ANDROID_ID and network country that
        // AppTestBase sets before each test.
        assertEquals("9774d56d682e549c", user.getDeviceuniqueid());
        assertEquals("91", user.getCountrycode());
        assertFalse(PreferenceManagerCompat.getStringValue(app, "ACCESS_TOKEN").isEmpty());
        assertEquals(1, PreferenceManagerCompat.getIntValue(app, "IS_FREE_PACKAGE"));
        // The server's record holds the attribution id, and exactly one event, whose id is checked
        // below, was tracked during the launch.
        JSONObject server = new JSONObject(Backend.userJson(user.get_id()));
        assertEquals(TrackierSDK.getTrackierId(), server.getString("trackierId"));
        assertEquals(events + 1, TrackierSDK.getTrackedEvents().size());
        assertEquals("o91gt1Q0PK", TrackierSDK.getTrackedEvents().get(events).getEventId());

        // Continue on Welcome opens the subscription screen and marks the first run done.
        assertEquals(BuyGoogleSubscriptionActivity.class.getName(), continueFrom(welcome));
        assertTrue(firstRunDone());
    }

    @Test
    public void purchasedSubscriptionRegistersWithItsToken() throws Exception {
        // A client is built with an empty listener, then a purchase of that product is completed
        // before launching.
        BillingClient.newBuilder(app).setListener((result, list) -> { }).build();
        Purchase purchase = BillingClient.completePurchase("trulinco_keyboard_subscription_0001");
        // Waiting for the route means registration has already been answered, so the server's
        // record can be read; it stores the purchase token as subscriptionId.
        next(launch());
        JSONObject server = new JSONObject(Backend.userJson(user().get_id()));
        assertEquals(purchase.getPurchaseToken(), server.getString("subscriptionId"));
    }

    @Test
    public void storedUserRoutesByPackageAndFirstRun() throws Exception {
        // The first launch registers the user; with the first run then marked done, the next
        // launch skips Welcome and a free package goes straight to the subscription screen.
        next(launch());
        app.getSharedPreferences("firstTime", 0).edit().putBoolean("firstTimeNot", true).commit();
        route(next(launch()), BuyGoogleSubscriptionActivity.class, BUY);

        // A paid package (as the subscription screen assigns it) leads to Settings.
        JSONObject body = new JSONObject().put("userId", user().get_id())
                .put("packageId", "66ed662fc374c80a408bc37b").put("paymentgatwayId", "66cf32a1d39cef6cc688bc37");
        // A paid package is assigned through the server directly, and the launch waits until that
        // request has been answered.
        boolean[] done = {false};
        ApiClient.postJson("https://app-backend.example:8181/create/assignPackge", body, new ApiClient.ApiCallback() {
            public void onSuccess(JSONObject response) { done[0] = true; }
            public void onFailure(Exception e) { }
        });
        waitFor(() -> done[0]);
        // With a paid package the splash opens Settings, naming it in keyRedirect.
        route(next(launch()), SettingsActivity.class, "SettingsActivity");
        // Forty days later the server treats the package as expired and the route falls back to
        // the subscription screen; finally puts the clock back even when that check fails.
        Backend.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(40)));
        try {
            route(next(launch()), BuyGoogleSubscriptionActivity.class, BUY);
        } finally {
            Backend.setClock(Clock.systemUTC());
        }

        // Before the first run is done, Welcome comes first and its Continue opens Settings.
        app.getSharedPreferences("firstTime", 0).edit().clear().commit();
        // Once the first-run flag is cleared, Welcome comes first and carries Settings as its
        // redirect.
        Intent welcome = route(next(launch()), WelcomeActivity.class, "SettingsActivity");
        assertEquals(SettingsActivity.class.getName(), continueFrom(welcome));
        assertTrue(firstRunDone());
    }

    /** Launches with no server to answer, then presses Retry on the "not stable" dialog with it back. */
    private Activity launchWithoutAnswerThenRetry() throws Exception {
        Activity splash;
        AlertDialog d;
        // With the backend down the request gets no answer and the not stable dialog appears; the
        // backend is started again in finally, before Retry is pressed, so the resent request is
        // answered.
        Backend.stop();
        try {
            splash = launch();
            d = dialog("not stable");
        } finally {
            Backend.start();
        }
        // Retry is the dialog's positive button.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    @Test
    public void requestsWithoutAnswerRetryAndUnknownUserRegistersAfresh() throws Exception {
        // The first registration, then the stored user's package check, get no answer: Retry sends each again.
        route(next(launchWithoutAnswerThenRetry()), WelcomeActivity.class, BUY);
        // The second launch already has a stored user, so this time it is the package check that
        // fails and is retried; the user keeps its id.
        String first = user().get_id();
        route(next(launchWithoutAnswerThenRetry()), WelcomeActivity.class, BUY);
        assertEquals(first, user().get_id());

        // The server no longer knows the user: it is cleared, then registered afresh.
        Backend.reset();
        // After the reset the server no longer knows the user, so the stored user is cleared;
        // unavailable billing holds the flow at the account dialog, where the cleared state can be
        // checked.
        BillingClient.setBillingUnavailable(true);
        Activity splash = launch();
        AlertDialog d = dialog("Google Account Required");
        assertNull(user());
        BillingClient.setBillingUnavailable(false);
        // With billing back, the positive button goes on to register a new user, whose new id the
        // server now knows.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        route(next(splash), WelcomeActivity.class, BUY);
        assertNotEquals(first, user().get_id());
        assertNotNull(Backend.userJson(user().get_id()));
    }

    @Test
    public void packageCheckCancelledByLeavingIsSentAgainOnReturn() throws Exception {
        next(launch());
        // The hook holds every reply until the latch opens, so the package check is still pending
        // when the splash pauses and stops.
        CountDownLatch answer = new CountDownLatch(1);
        Backend.beforeReply(path -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop();
        // The hook is emptied before the held reply is let go, so the request sent again on
        // restart is answered at once and leads to Welcome.
        Backend.beforeReply(path -> { });
        answer.countDown();
        splash.restart().resume();
        route(next(splash.get()), WelcomeActivity.class, BUY);
    }

    @Test
    public void refusedPackageCheckOffersRetry() throws Exception {
        // The stored user has no _id, so the server refuses the package check.
        PreferenceManagerCompat.setUserData(app, "{\"firstname\":\"\"}");
        launch();
        // Retry sends the check again and it is refused again, so a second dialog is shown.
        dialog("not stable").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Makes the package manager resolve the intent to an activity in the given package.
     */
    private void handles(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void billingUnavailableAsksForGoogleAccount() throws Exception {
        BillingClient.setBillingUnavailable(true);
        // With activity checking on, starting an intent that nothing resolves throws, so the web
        // store intent is made resolvable first.
        shadowOf(app).checkActivities(true);
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store")), "com.android.chrome");
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://store")).setPackage("com.android.vending");
        // No store app: the web store; then with the store app: market://store in it.
        for (String expected : new String[] {"https://play.google.com/store", "market://store"}) {
            Activity splash = launch();
            // The negative button sends the user to the store instead of registering.
            dialog("Google Account Required").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Intent store = next(splash);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(expected, store.getDataString());
            assertEquals(expected.startsWith("market") ? "com.android.vending" : null, store.getPackage());
            handles(market, "com.android.vending");
        }
        // Nothing is registered while billing stays unavailable.
        assertNull(user());

        Activity splash = launch();
        AlertDialog d = dialog("Google Account Required");
        // Billing is made available before the positive button is pressed, so this launch
        // registers a user and reaches Welcome.
        BillingClient.setBillingUnavailable(false);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        route(next(splash), WelcomeActivity.class, BUY);
        assertNotNull(user());
    }
}

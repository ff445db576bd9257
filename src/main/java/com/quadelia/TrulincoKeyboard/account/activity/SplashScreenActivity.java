/*
 * Decides which screen follows the launch screen. When a user is saved, it posts that user's id to
 * the server and reads back the package state. Otherwise it connects to Google Play Billing, reads
 * the device's subscription purchases and registers the device with the server. It then checks the
 * package for the newly registered user. The package reply is saved to preferences and, together
 * with the first-time flag that WelcomeActivity writes, selects SettingsActivity,
 * BuyGoogleSubscriptionActivity or WelcomeActivity. The fields pendingRequest and paused are
 * shared with the lifecycle methods, so a request cancelled when the screen is left is sent again
 * when it returns.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.TimezoneCountryMapper;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.country.Country;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;
import com.quadelia.TrulincoKeyboard.trackier.TrackierFunctions;
import com.trackier.sdk.TrackierSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    public static final String TAG = "SplashScreenActivity";


    /**
     * Built in setupBillingClient and null until then; checkSubscription1 uses it and is only
     * called after a connection reports OK.
     */
    private BillingClient billingClient;
    private ProductDetails productDetail;
    private String productId = "trulinco_keyboard_subscription_0001";
    SharedPreferences preferences;
    /**
     * Filled in onCreate from Utils.getCountries; registerUserToServer looks the country code up
     * in it, so it must be loaded before registration starts.
     */
    List<Country> countryList = new ArrayList<>();
    /**
     * True once WelcomeActivity's Continue button has stored "firstTimeNot". It is read only in
     * onCreate, so a change takes effect on the next launch of this screen.
     */
    boolean isNotFirstTime = false;
    // The request under way, cleared when its reply is handled. onResume sends it again when
    // onPause or onStop cancelled it.
    private Runnable pendingRequest;
    /**
     * Set in onPause and cleared at the end of onResume. onResume resends only after a pause, so
     * the first onResume after onCreate does not send the request a second time.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        countryList = Utils.getCountries(this);

        preferences = getSharedPreferences("firstTime", Context.MODE_PRIVATE);

        isNotFirstTime = preferences.getBoolean("firstTimeNot", false);
        Log.e(TAG, "onCreate: " + isNotFirstTime);

        // A saved user skips billing and goes straight to the package check; without one, billing
        // and registration come first, and they end in the same package check.
        User user = PreferenceManagerCompat.getUserData(SplashScreenActivity.this);
        if (user != null) {
            checkPackageStatus(user);
        } else {
            setupBillingClient();
        }

    }


    /**
     * Posts {"userId": id}. On ErrorCode 200 with userdata, it saves the flags and user JSON and
     * opens the next screen. On 200 without userdata, it clears the saved user and restarts
     * billing. On any other code or a network failure, it shows a Retry dialog that calls this
     * method again with the same user.
     */
    private void checkPackageStatus(User user) {

        JSONObject param = new JSONObject();
        // If the id cannot be put into the JSON, no request is sent and nothing else happens.
        try {
            param.put("userId", user.get_id());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.e(TAG, "Keyboard Settings param: " + param.toString());
        // Stored before the post, so a request cancelled in onPause can be replayed by onResume
        // with the same user.
        pendingRequest = () -> checkPackageStatus(user);
        ApiClient.postJson("https://keyboard-api.example:8181/keyBoardSettingUserPackageDetails", param, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Cleared first, so onResume does not resend a request whose reply has already
                // arrived.
                pendingRequest = null;
                // The reply can arrive after the screen was closed; no navigation is started for
                // an activity that is finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Log.d(TAG, "Keyboard Settings Response: " + response.toString());
                try {
                    int statusCode = response.getInt("ErrorCode");
                    if (statusCode == 200) {
                        // Both flags arrive as strings holding integers. The routing below
                        // compares each against 1.
                        int isFreePackage = Integer.parseInt(response.getString("isFree"));
                        int packageExpired = Integer.parseInt(response.getString("packageexpire"));
                        if (response.has("userdata") && !response.isNull("userdata")) {
                            Gson gson = new Gson();
                            User userData = gson.fromJson(response.getJSONObject("userdata").toString(), User.class);
                            // Saved only when userdata is present; a reply without userdata leaves
                            // the earlier values in preferences.
                            PreferenceManagerCompat.setValue(SplashScreenActivity.this, "IS_FREE_PACKAGE", isFreePackage);
                            PreferenceManagerCompat.setValue(SplashScreenActivity.this, "PACKAGE_EXPIRED", packageExpired);
                            PreferenceManagerCompat.setUserData(SplashScreenActivity.this, response.getJSONObject("userdata").toString());

                            // For returning users: not free, not expired and packageInfo 1 opens
                            // SettingsActivity, and anything else opens
                            // BuyGoogleSubscriptionActivity. For example, isFree "0",
                            // packageexpire "0" and packageInfo 1 lead to settings, while isFree
                            // "1" leads to the subscription screen.
                            if (isNotFirstTime) {
                                if (isFreePackage != 1 && packageExpired != 1 && userData.getPackageInfo() == 1) {
                                    Intent intent = new Intent(SplashScreenActivity.this, SettingsActivity.class);
                                    intent.putExtra("keyRedirect", "SettingsActivity");
                                    // The task flags plus finish() take the splash screen off the
                                    // back stack, so Back does not return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Intent intent = new Intent(SplashScreenActivity.this, BuyGoogleSubscriptionActivity.class);
                                    intent.putExtra("keyRedirect", "BuyGoogleSubscriptionActivity");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // First-time users always land on WelcomeActivity; the same
                                // condition only picks the "keyRedirect" target it opens after
                                // Continue.
                                if (isFreePackage != 1 && packageExpired != 1 && userData.getPackageInfo() == 1) {
                                    Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                                    intent.putExtra("keyRedirect", "SettingsActivity");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                                    intent.putExtra("keyRedirect", "BuyGoogleSubscriptionActivity");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                    finish();
                                }


                            }

                        } else {
                            // The server has no user data for this id, so the saved user is
                            // dropped. The device goes through billing and registration again,
                            // which ends in a fresh package check.
                            PreferenceManagerCompat.setUserData(SplashScreenActivity.this, null);
                            setupBillingClient();
                        }
                    } else {
                        // Any ErrorCode other than 200 gets the same connection message as a
                        // network failure. The dialog cannot be cancelled, so Retry is the only
                        // way on.
                        runOnUiThread(() -> {
                            new AlertDialog.Builder(SplashScreenActivity.this).
                                    setCancelable(false).setTitle("").
                                    setMessage("It looks like your internet connection is not stable.\n" + " Please retry").
                                    setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkPackageStatus(user);
                                        }
                                    }).show();
                        });

                    }
                } catch (JSONException e) {
                    // A reply missing the expected keys is only logged; no dialog or navigation
                    // follows, so the splash screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                pendingRequest = null;
                Log.e(TAG, "User Settings Error: " + e.getMessage());
                // Dialogs must be built on the main thread, so the failure callback posts this
                // through runOnUiThread.
                runOnUiThread(() -> {
                    new AlertDialog.Builder(SplashScreenActivity.this).
                            setCancelable(false).setTitle("").
                            setMessage("It looks like your internet connection is not stable.\n" + " Please retry").
                            setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPackageStatus(user);
                                }
                            }).show();
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeated in onStop and onDestroy. A reply that was pending when the screen was left is
        // not acted on; onResume sends the request again.
        ApiClient.cancelAllRequests();
        // Marks that the screen was left, so the next onResume replays any request that was
        // cancelled.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused && pendingRequest != null) {
            // The replayed method stores pendingRequest again before its new post, so a second
            // pause can be recovered the same way.
            pendingRequest.run();
        }
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApiClient.cancelAllRequests();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "closing Settings Activity");
        ApiClient.cancelAllRequests();
    }


    /**
     * Builds a new BillingClient on each call, and the Retry button calls this again. On a
     * successful connection it queries subscriptions. BILLING_UNAVAILABLE shows a dialog offering
     * Retry or opening the Play Store. Other error codes are only logged, and the screen waits
     * with no further step.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "SplashScreen: Billing service setup finished");

                    checkSubscription1();
                } else {
                    // Only BILLING_UNAVAILABLE, which occurs when no Google account is set up in
                    // the Play Store, gets a dialog. The two buttons either rebuild and reconnect
                    // the client or open the store so the user can sign in.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        runOnUiThread(() -> {
                            new AlertDialog.Builder(SplashScreenActivity.this)
                                    .setCancelable(false)
                                    .setTitle("Google Account Required")
                                    .setMessage(" It looks like no Google account is set up in the Play Store. " +
                                            "Please open Google Play Store, log in with your Google account, and try again.")
                                    .setPositiveButton("Retry", (dialog, which) -> {
                                        setupBillingClient();
                                    })
                                    .setNegativeButton("Open Play Store", (dialog, which) -> {
                                        openPlayStoreHome();
                                    }).show();
                        });
                    }
                    Log.e(TAG, "SplashScreen: Billing service setup failed with response code:" + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; no reconnect is attempted here.
                Log.e(TAG, "SplashScreen: Billing service disconnected");
            }
        });
    }


    /**
     * Tries the Play Store app first by restricting the VIEW intent to its package. If no activity
     * can handle it, startActivity throws ActivityNotFoundException and the store's web page is
     * opened instead. NEW_TASK opens either one in its own task.
     */
    public void openPlayStoreHome() {
        try {
            // First attempt: Try opening the Play Store via market:// scheme
            Uri playStoreUri = Uri.parse("market://store");
            Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            intent.setPackage("com.android.vending"); // Force open in Play Store app

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Second attempt: Play Store app is not installed, open in browser instead
            Uri playStoreUri = Uri.parse("https://play.google.com/store");
            Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks Play Billing for the device's subscription purchases. An empty or null list registers
     * the device with an empty subscriptionId. Otherwise registration runs once for each entry in
     * PURCHASED state, with that entry's purchase token; entries in other states are skipped. A
     * non-OK result does nothing further.
     */
    private void checkSubscription1() {
        Log.e(TAG, "checkSubscription1: 1");

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            Log.e(TAG, "checkSubscription1: 2");

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "checkSubscription1: 3");

                if (list == null || list.isEmpty()) {
                    // Inside the lambda, this still refers to the activity, since lambdas do not
                    // bind their own this.
                    registerUserToServer(getAndroidID(this), "");
                    Log.e(TAG, "Subscription--->7<---No active subscriptions.");
                    return;  // Stop execution if no active subscriptions
                }
                Log.e(TAG, "checkSubscription1: 4");
                for (Purchase purchase : list) {
                    Log.e(TAG, "checkSubscription1: 5");

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.e(TAG, "checkSubscription1: 6");
                        String androidId = getAndroidID(this);
                        String subscriptionId = purchase.getPurchaseToken();

                        registerUserToServer(androidId, subscriptionId);

                        Log.e("Subscription", "Active Subscription: " + subscriptionId);
                    }
                }
            }
        });
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which registration sends as "deviceuniqueid".
     */
    public String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A new random UUID on every call; nothing stores it.
     */
    private String getAppSpecificUniqueId() {
        // Return a new random UUID
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the SIM's ISO country code in upper case, or "Unknown" only when the telephony
     * service is not available.
     */
    public String getSimCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getSimCountryIso().toUpperCase();  // Returns ISO country code from SIM
        }
        return "Unknown";
    }

    /**
     * Same as the SIM version but from the current network. Android returns an empty string when
     * no network country is known, and that empty string is what gets looked up during
     * registration.
     */
    public String getNetworkCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkCountryIso().toUpperCase();  // Returns ISO country code based on network
        }
        return "Unknown";
    }

    /**
     * Posts a registration with mostly empty profile fields. It carries the Android ID, the
     * subscription token (empty without a purchase), a country code and the Trackier id. On
     * ErrorCode 200 with a registered user that has an _id, it saves the flags, access token and
     * user JSON, sends a Trackier event and hands the user to checkPackageStatus, which picks the
     * next screen.
     */
    private void registerUserToServer(String androidId, String subscriptionId) {

        // This timezone-based code is only logged and passed to Utils.getCountryByCode; the
        // payload's "countrycode" comes from the network country code instead.
        String mCountryCode = TimezoneCountryMapper.getCurrentTimezoneCountryCode(this);

        Log.d(TAG, "Country Code:" + mCountryCode);
        Log.d(TAG, "Countries:" + new Gson().toJson(countryList).toString());
        Utils.getCountryByCode(countryList, mCountryCode);
        JSONObject registerUser = new JSONObject();
        try {
            registerUser.put("firstname", "");
            registerUser.put("lastname", "");
            registerUser.put("gender", "M");
            registerUser.put("mobileno", "");
            registerUser.put("devicetype", "Android");
            registerUser.put("languagecode", "en");
            registerUser.put("voicecode", "");
            registerUser.put("profilestatus", "");
            registerUser.put("profileimageurl", "");
            registerUser.put("devicetoken", "");
            // Looks the network's ISO code up in countryList through Utils to get the value sent
            // as "countrycode".
            registerUser.put("countrycode", Utils.getCountryByCodeInNumber(countryList, getNetworkCountryCode(SplashScreenActivity.this)));
            registerUser.put("mobilenowithcode", "");
            registerUser.put("roleid", "");
            registerUser.put("useremail", "");
            registerUser.put("deviceuniqueid", androidId);
            registerUser.put("otp", "");
            registerUser.put("subscriptionId", subscriptionId);
            registerUser.put("trackierId", TrackierSDK.getTrackierId());

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Stored before the post, as in checkPackageStatus, so a cancelled registration is
        // replayed with the same id and token.
        pendingRequest = () -> registerUserToServer(androidId, subscriptionId);
        ApiClient.postJson("https://keyboard-api.example:8181/RegisterKeybardUser", registerUser, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                pendingRequest = null;
                // The response carries the access token, so only the status code is logged
                Log.e(TAG, "onSuccess: " + response.optInt("ErrorCode"));
                try {

                    // A non-200 code, or a user without _id, ends here with no dialog or
                    // navigation, and the splash screen stays open.
                    int statusCode = response.getInt("ErrorCode");
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        User user = gson.fromJson(response.getJSONObject("registerUser").toString(), User.class);
                        if (user != null && user.get_id() != null) {
                            int isFreePackage = Integer.parseInt(response.getString("isFree"));
                            int packageExpired = Integer.parseInt(response.getString("packageexpire"));
                            PreferenceManagerCompat.setValue(SplashScreenActivity.this, "IS_FREE_PACKAGE", isFreePackage);
                            PreferenceManagerCompat.setValue(SplashScreenActivity.this, "PACKAGE_EXPIRED", packageExpired);
                            PreferenceManagerCompat.setValue(SplashScreenActivity.this, "ACCESS_TOKEN", response.getString("accesstoken"));
                            PreferenceManagerCompat.setUserData(SplashScreenActivity.this, response.getJSONObject("registerUser").toString());

                            TrackierFunctions.sendTrackierEvent(SplashScreenActivity.this,"o91gt1Q0PK");
                            // Registration ends by running the package check for the new user,
                            // which picks the next screen.
                            checkPackageStatus(user);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                pendingRequest = null;
                // As for the package check: Retry sends the registration again.
                runOnUiThread(() -> {
                    new AlertDialog.Builder(SplashScreenActivity.this).
                            setCancelable(false).setTitle("").
                            setMessage("It looks like your internet connection is not stable.\n" + " Please retry").
                            setPositiveButton("Retry", (dialog, which) -> registerUserToServer(androidId, subscriptionId)).show();
                });
            }
        });
    }

    /**
     * Sends the first-open Trackier event once, then opens SettingsActivity when no user is saved,
     * or runs the package check for the saved user.
     */
    public void nextProcess() {
        boolean isFirstOpen = PreferenceManagerCompat.getBooleanValue(this, "isFirstOpen");
        // The flag is set right after the event, so later calls skip the event.
        if (!isFirstOpen) {
            TrackierFunctions.sendTrackierEvent(this, "Tjxmr1RxKe");
            PreferenceManagerCompat.setValue(this, "isFirstOpen", true);
        }
        User user = PreferenceManagerCompat.getUserData(SplashScreenActivity.this);
        if (user == null) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        } else {
            checkPackageStatus(user);
        }
    }

    /**
     * Passed to BillingClient.Builder in setupBillingClient; it receives purchase updates, and on
     * an OK, non-empty update it reads the first purchase.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (!purchases.isEmpty()) {
                Purchase purchase = purchases.get(0); // Get the first purchase
            }
        }
    };
}

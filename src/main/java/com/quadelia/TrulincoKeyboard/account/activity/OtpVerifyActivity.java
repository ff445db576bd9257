/*
 * Verifies a one-time login code for the phone, email and country code passed in through intent
 * extras, then sends the user on to purchase or settings. The OTP view enables Submit once a full
 * code is entered. Submit posts the code, and a reply whose registerUser has an _id stores the
 * package flags, access token and user JSON in preferences before checking package status; any
 * other successful reply falls through to registration. Registration stores a free, unexpired
 * package and opens the subscription screen. The package-status check opens purchase, or shows an
 * active-plan dialog that leads to settings, and offers Retry on errors.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;
import com.quadelia.TrulincoKeyboard.trackier.TrackierFunctions;
import com.otpview.OTPListener;
import com.otpview.OTPTextView;
import com.trackier.sdk.TrackierSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyActivity extends AppCompatActivity {
    /**
     * Set once from the launching intent's extras in onCreate and sent unchanged in every request,
     * though resend, verify and register each use their own key names for them.
     */
    String phone, email, countryCode;
    OTPTextView otpInput;
    Button btnSubmit, btnResendOtp;
    View loader;
    ImageButton btnBack;
    private final String TAG = "OtpVerifyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        // The screen expects "phone", "email" and "countryCode" extras, and getString gives null
        // for any that is absent.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        email = bundle.getString("email");
        countryCode = bundle.getString("countryCode");

        loader = findViewById(R.id.loader);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnResendOtp = findViewById(R.id.btnResendOtp);
        otpInput = findViewById(R.id.otpInput);
        btnBack = findViewById(R.id.btnBack);
        // Submit starts disabled and is enabled only when the OTP view reports a complete code.
        btnSubmit.setEnabled(false);

        // Back reopens the login screen and finishes this one, so it is not left on the back
        // stack.
        btnBack.setOnClickListener(v -> {
            startActivity(new Intent(OtpVerifyActivity.this, LoginActivity.class));
            finish();
        });

        otpInput.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {
                // Any edit that leaves fewer than 4 characters disables Submit, and only
                // onOTPComplete enables it again. For example, deleting one digit of "1234" keeps
                // it disabled until the fourth digit is typed again.
                if (otpInput.getOtp().length() < 4) {
                    btnSubmit.setEnabled(false);
                }
            }

            @Override
            public void onOTPComplete(String otp) {
                btnSubmit.setEnabled(true);
            }
        });
        btnSubmit.setOnClickListener(view -> verifyOtp());

        btnResendOtp.setOnClickListener(view -> resendOtp());
    }

    /**
     * Requests a new code by posting the same phone, email and country code to the login endpoint
     * again. The result is shown only as an alert, and no stored state changes.
     */
    private void resendOtp() {
        // The loader is shown before the request, and the success and failure callbacks each hide
        // it.
        loader.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("phone", phone);
            jsonBody.put("userEmail", email);
            jsonBody.put("code", countryCode);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = "https://backend.example:8181/User/keyboardLogin";
        ApiClient.postJson(url, jsonBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.d(TAG, "Resend Otp Response: " + response.toString());

                try {
                    // Success is decided by the ErrorCode field in the body, where 200 means a
                    // code was sent. Any other value shows the server's ErrorMessage.
                    if (response.getInt("ErrorCode") == 200) {
                        Utils.showAlert("OTP sent", "We sent an OTP on your phone & email. Please check your email if you have not received OTP on your phone.", OtpVerifyActivity.this);
                    } else {
                        Utils.showAlert("Resent OTP Error", response.getString("ErrorMessage"), OtpVerifyActivity.this);
                    }
                } catch (JSONException e) {
                    // A reply without ErrorCode or ErrorMessage ends up here as a login-failed
                    // alert.
                    Utils.showAlert("Error", "Login failed: " + e.getMessage(), OtpVerifyActivity.this);
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "Login Error: " + e.getMessage());
                Utils.showAlert("Error", "Login failed: " + e.getMessage(), OtpVerifyActivity.this);
            }
        });
    }

    /**
     * Posts the typed code with the device id and tracking id. A successful reply either logs in
     * an existing user or starts registration for a new one.
     */
    private void verifyOtp() {
        if (otpInput.isActivated()) {
            Utils.showAlert("Error", "Please enter OTP.", OtpVerifyActivity.this);
            return;
        }
        loader.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobileno", phone);
            jsonBody.put("userEmail", email);
            jsonBody.put("countrycode", countryCode);
            jsonBody.put("otp", otpInput.getOtp());
            jsonBody.put("keyboardPlatform", "Android");
            jsonBody.put("keyboardDeviceToken", "");
            // The device id and tracking id identify this install to the backend, and register
            // sends the same pair.
            jsonBody.put("keyboardDeviceId", TrackierFunctions.getUniqueId(this));
            jsonBody.put("keyboardTrackierId", TrackierSDK.getTrackierId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = "https://backend.example:8181/User/keyboardVerifyLoginOtp";
        ApiClient.postJson(url, jsonBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "OTP Verify Response: " + response.toString());
                try {
                    // ErrorCode 200 means the code was accepted. Whether the account already
                    // exists is then decided by registerUser.
                    if (response.getInt("ErrorCode") == 200) {
                        Gson gson = new Gson();
                        // Only "registerUser" maps to User; a missing or null one gives a null user.
                        // The package flags are read from the top level of the response.
                        User currentUser = response.isNull("registerUser") ? null : gson.fromJson(response.getJSONObject("registerUser").toString(), User.class);
                        // Only a user with a non-null _id counts as an existing account; anything
                        // else is handled as a new account through register.
                        if (currentUser != null && currentUser.get_id() != null) {
                            int isFree, packageExpired;
                            // Both flags arrive as strings and are parsed, so "1" gives 1.
                            isFree = Integer.parseInt(response.getString("isFree"));
                            packageExpired = Integer.parseInt(response.getString("packageexpire"));
                            // These values are stored before the package check so that later
                            // screens can read them. checkPackageStatus overwrites the two flags
                            // with fresh values.
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "IS_FREE_PACKAGE", isFree);
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "PACKAGE_EXPIRED", packageExpired);
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "ACCESS_TOKEN", response.getString("accesstoken"));
                            PreferenceManagerCompat.setUserData(OtpVerifyActivity.this, response.getJSONObject("registerUser").toString());
                            TrackierFunctions.sendTrackierEvent(OtpVerifyActivity.this, "YOUR_LOGIN_EVENT_ID");
                            // The loader stays visible here until checkPackageStatus hides it.
                            checkPackageStatus(currentUser);
                        } else {
                            // register shows the loader itself through runOnUiThread, so the
                            // spinner stays up across both requests.
                            register();
                        }
                    } else {
                        // A rejected code hides the loader and shows the server's message, and the
                        // user can type the code again.
                        runOnUiThread(() -> loader.setVisibility(View.GONE));
                        Utils.showAlert("OTP Error", response.getString("ErrorMessage"), OtpVerifyActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "Login Error: " + e.getMessage());
                Utils.showAlert("Error", "Login failed: " + e.getMessage(), OtpVerifyActivity.this);
            }
        });
    }

    /**
     * Creates an account for the same phone, email and country code. On success it stores default
     * package flags and goes straight to purchase.
     */
    private void register() {
        runOnUiThread(() -> loader.setVisibility(View.VISIBLE));
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobileno", phone);
            jsonBody.put("useremail", email);
            jsonBody.put("countrycode", countryCode);
            // The number is sent both alone and with the country code prefixed by plain string
            // concatenation, so "44" and "7700900000" give "447700900000".
            jsonBody.put("mobilenowithcode", countryCode + phone);
            jsonBody.put("keyboardPlatform", "Android");
            jsonBody.put("keyboardDeviceToken", "");
            jsonBody.put("keyboardDeviceId", TrackierFunctions.getUniqueId(this));
            jsonBody.put("keyboardTrackierId", TrackierSDK.getTrackierId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = "https://backend.example:8181/User/keyboardRegistration";
        ApiClient.postJson(url, jsonBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.d(TAG, "Register Response: " + response.toString());

                try {

                    if (response.getInt("ErrorCode") == 200) {
                        JSONObject result = response.getJSONObject("registerUser");
                        // Registration counts only when registerUser has a non-null _id. Otherwise
                        // the loader is hidden and the screen stays as it is.
                        if (result != null && result.length() > 0 && result.has("_id") && !result.isNull("_id")) {
                            // A new account is stored as free and unexpired without asking the
                            // package endpoint, and that state leads to purchase.
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "IS_FREE_PACKAGE", 1);
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "PACKAGE_EXPIRED", 0);
                            PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "ACCESS_TOKEN", response.getString("accesstoken"));
                            PreferenceManagerCompat.setUserData(OtpVerifyActivity.this, response.getJSONObject("registerUser").toString());
                            TrackierFunctions.sendTrackierEvent(OtpVerifyActivity.this, "YOUR_REGISTER_EVENT_ID");
                            Intent intent = new Intent(OtpVerifyActivity.this, BuyGoogleSubscriptionActivity.class);
                            // The subscription screen is told to start a purchase, and finish
                            // removes this screen from the back stack.
                            intent.putExtra("initiatePurchase", true);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Utils.showAlert("Registration Error", response.getString("ErrorMessage"), OtpVerifyActivity.this);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "Login Error: " + e.getMessage());
                Utils.showAlert("Error", "Login failed: " + e.getMessage(), OtpVerifyActivity.this);
            }
        });
    }

    /**
     * Asks the package endpoint about the given user and, from the reply, opens either purchase or
     * the active-plan dialog. Each Retry calls this method again with the same user, so it repeats
     * for as long as the user taps Retry.
     */
    private void checkPackageStatus(User user) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", user.get_id());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = "https://backend.example:8181/keyBoardSettingUserPackageDetails";
        ApiClient.postJson(url, jsonBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                // The loader is hidden first, then a finishing or destroyed activity returns early
                // so no dialog or activity is started from a window that is gone.
                if (isFinishing() || isDestroyed()) return;
                Log.d(TAG, "Keyboard Settings Response: " + response.toString());
                try {
                    if (response.getInt("ErrorCode") == 200) {
                        int isFree, packageExpired;
                        isFree = Integer.parseInt(response.getString("isFree"));
                        packageExpired = Integer.parseInt(response.getString("packageexpire"));
                        PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "IS_FREE_PACKAGE", isFree);
                        PreferenceManagerCompat.setValue(OtpVerifyActivity.this, "PACKAGE_EXPIRED", packageExpired);

                        // Purchase opens unless all three hold: not free, not expired, and
                        // packageInfo equal to 1. For example, isFree 0, packageExpired 0 and
                        // packageInfo 1 give the dialog, while isFree 1 alone gives purchase.
                        // packageInfo comes from the user parsed in verifyOtp, not from this
                        // reply.
                        if (isFree == 1 || packageExpired == 1 || user.getPackageInfo() != 1) {
                            Intent intent = new Intent(OtpVerifyActivity.this, BuyGoogleSubscriptionActivity.class);
                            intent.putExtra("initiatePurchase", true);
                            startActivity(intent);
                            finish();
                        } else {
                            // The dialog is built on the UI thread, and this screen finishes only
                            // when Ok is tapped.
                            runOnUiThread(() -> new androidx.appcompat.app.AlertDialog.Builder(OtpVerifyActivity.this).setTitle("Awesome! You already have an active plan.").setMessage("Connect with the world effortlessly using Example Keyboard!").setPositiveButton("Ok", (dialogInterface, i) -> {
                                Intent intent = new Intent(OtpVerifyActivity.this, SettingsActivity.class);
                                // Settings starts as a new task, any activities above an existing
                                // settings instance are cleared, and the task is reset if needed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                                finish();
                            }).show());
                        }
                    } else {
                        // Any ErrorCode other than 200 is shown as a connection problem, and Retry
                        // repeats the request.
                        new AlertDialog.Builder(OtpVerifyActivity.this).setTitle("").setMessage("It looks like your internet connection is not stable.\n Please retry").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                checkPackageStatus(user);
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // As for a non-200 reply: the loader goes and Retry repeats the request.
                Log.e(TAG, "User Settings Error: " + e.getMessage());
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                if (isFinishing() || isDestroyed()) return;
                new AlertDialog.Builder(OtpVerifyActivity.this).setTitle("").setMessage("It looks like your internet connection is not stable.\n Please retry").setPositiveButton("Retry", (dialogInterface, i) -> checkPackageStatus(user)).show();
            }
        });
    }
}

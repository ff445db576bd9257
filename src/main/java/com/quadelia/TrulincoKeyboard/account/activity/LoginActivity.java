/*
 * Collects a country dial code, a phone number and an email, posts them to a login endpoint, and
 * on success opens OTP verification with those three values. The country starts as the one matched
 * to the device's timezone and can be changed through a bottom sheet that calls onCountrySelected.
 * Both paths set the same country field and button label that login later reads. Input is
 * validated before any network call, a loader view is shown while the request runs, and showAlert
 * posts every dialog to the UI thread so the network callbacks can call it.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.TimezoneCountryMapper;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.country.Country;
import com.quadelia.TrulincoKeyboard.country.CountryAdapter;
import com.quadelia.TrulincoKeyboard.country.CountrySelectionBottomSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements CountryAdapter.OnCountrySelectedListener{
    Button btnLogin,btnTermsOfUse, btnPrivacyPolicy, btnSelectCountry;
    ImageButton btnBack;
    EditText inputMobileNo, inputEmail;
    private View loader;
    private CountrySelectionBottomSheet bottomSheet;
    private final String TAG = "LoginActivity";
    /**
     * Loaded once in onCreate and shared with the country bottom sheet.
     */
    List<Country> countryList = new ArrayList<>();
    /**
     * Stays null until a timezone match or a user selection; login refuses to continue while it is
     * null or its dial code is empty.
     */
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        btnLogin = findViewById(R.id.btnLogin);
        btnBack = findViewById(R.id.btnBack);
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnTermsOfUse = findViewById(R.id.btnTermsOfUse);
        inputMobileNo = findViewById(R.id.inputMobileNo);
        inputEmail = findViewById(R.id.inputEmail);
        btnSelectCountry = findViewById(R.id.btnSelectCountry);
        loader = findViewById(R.id.loader);
        countryList = Utils.getCountries(this);
        // If the timezone lookup throws or finds no matching country, country stays null and the
        // button keeps its layout text, so the user has to pick a country by hand.
        try {
            String code = TimezoneCountryMapper.getCurrentTimezoneCountryCode(this);
            Log.d(TAG, "Country Code:"+code);
            Log.d(TAG, "Countries:"+new Gson().toJson(countryList));
            country = Utils.getCountryByCode(countryList, code);
            if (country != null) {
                btnSelectCountry.setText(country.getFlag() + " " + country.getDialCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnBack.setOnClickListener(v -> finish());
        btnPrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://app.example/privacy.html");
            intent.putExtra("title", "Privacy policy");
            startActivity(intent);
        });
        btnTermsOfUse.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://app.example/terms-of-use.html");
            intent.putExtra("title", "Terms of use");
            startActivity(intent);
        });
        btnSelectCountry.setOnClickListener(v -> {
            // The sheet is created once on first tap and reused afterwards, keeping the same list
            // and this activity as its listener.
            if(bottomSheet == null)
                bottomSheet = new CountrySelectionBottomSheet(countryList, this);
            bottomSheet.show(getSupportFragmentManager(), "CountrySelectionBottomSheet");
        });
        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String phone = inputMobileNo.getText().toString().trim();
        String email = inputEmail.getText().toString().trim();

        // Checks run in the order country, phone, email; the first one that fails shows an alert
        // and stops, so only one error is shown at a time.
        if (country == null || country.getDialCode() == null || country.getDialCode().isEmpty()) {
            showAlert("Error", "Please select a country.");
            return;
        }
        if (phone.isEmpty()) {
            showAlert("Error", "Phone number cannot be empty.");
            return;
        }
        if (email.isEmpty()) {
            showAlert("Error", "Email cannot be empty.");
            return;
        }
        // The loader appears only after validation passes and is hidden again in both callbacks.
        loader.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("userEmail", email);
            jsonObject.put("code", country.getDialCode());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The request body uses the keys phone, userEmail and code (the dial code).
        ApiClient.postJson("https://app.example:8181/User/keyboardLogin", jsonObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    // Success is decided by the ErrorCode field in the response JSON equalling
                    // 200.
                    int statusCode = response.getInt("ErrorCode");
                    if(statusCode == 200) {
                        // Phone, email and dial code are passed as extras, and finish removes the
                        // login screen so going back does not return to it.
                        Intent intent = new Intent(LoginActivity.this, OtpVerifyActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("email", email);
                        intent.putExtra("countryCode", country.getDialCode());
                        startActivity(intent);
                        finish();
                    } else {
                        // The server message is mapped to local strings by substring: text
                        // containing "match" becomes emailDoesNotMatch, text containing "in use"
                        // becomes emailAlreadyExists, and any other text is shown as sent. For
                        // example, "Email already in use" shows emailAlreadyExists.
                        String emailError = response.getString("ErrorMessage");
                        if (emailError.contains("match"))
                            emailError = getResources().getString(R.string.emailDoesNotMatch);
                        else if (emailError.contains("in use"))
                            emailError = getResources().getString(R.string.emailAlreadyExists);
                        showAlert("Login Error", emailError);
                    }
                } catch (JSONException e) {
                    // Reached when ErrorCode or ErrorMessage is missing or has the wrong type; the
                    // parse error text is shown to the user.
                    e.printStackTrace();
                    showAlert("Error", "Login failed: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "Login Error: " + e.getMessage());
                showAlert("Error", "Login failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onCountrySelected(Country country) {
        // Called by the bottom sheet; it replaces the timezone-based choice and updates the button
        // label the same way onCreate does.
        this.country = country;
        btnSelectCountry.setText(country.getFlag() + " " + country.getDialCode());
    }

    private void showAlert(String title, String message) {
        // Posting to the UI thread lets this method be called safely from the ApiClient callbacks
        // as well as from click handlers.
        runOnUiThread(() -> {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }
}

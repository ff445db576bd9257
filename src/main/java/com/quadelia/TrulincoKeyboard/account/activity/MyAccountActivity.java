/*
 * Shows the signed-in user's profile and subscription on an account screen, and sends anyone
 * without stored user data to login. Each time the screen resumes, it first fills the plan labels
 * from values cached in preferences, then asks the server for the user's assigned package. A reply
 * with ErrorCode 200 overwrites the package fields, saves them back under the same preference keys
 * and redraws every label on the UI thread. Alongside that, a second request fetches feature
 * quotas and caches one quantity as translationQty. The buy button is shown only while the plan
 * name reads "free plan", and it opens the Google subscription screen.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.account.constants;
import com.quadelia.TrulincoKeyboard.account.models.FeatureQuota;
import com.quadelia.TrulincoKeyboard.account.models.MyPackageDetailResponse;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {

    private static final String TAG = "MyAccountActivity";

    private TextView tvName, tvMobileNo, tvEmail, tvPackageExpiry, tvPackageName, tvPackagePrice;
    /**
     * The package strings are shared between the cached read in getPackageDetails and the server
     * reply handler, which overwrites them before the UI block reads them.
     */
    private String packageName, packagePrice, packageCurrency, packageExpiry, translationQty, packageStatus;
    /**
     * Each of these has a matching lower-case preference key, such as "packagesd" for packageSD,
     * and both read and write use that key.
     */
    private String packageSD, packageED, packageNB, packagePM, packagePT;
    private View loader, packageDetailsView;
    private TextView tvPackageDetailDescription, tvPackageStatus, tvStartDate, tvEndDate, tvNextBilling, tvPaymentMethod, tvPackageType;
    private Button btnBuyPackage;

    /**
     * Parses the text strictly in UTC with a US locale and wraps the same millisecond instant in a
     * java.sql.Date. It returns null instead of throwing when the text does not match the pattern,
     * so callers must null-check.
     */
    public static Date convertStringToDate(String dateString, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        // With leniency off, out-of-range fields are rejected instead of being rolled over into
        // the next month or day.
        formatter.setLenient(false);
        // The 'Z' in the callers' pattern is a quoted literal, not a parsed zone, so without this
        // the device's zone would shift the instant.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            java.util.Date utilDate = formatter.parse(dateString);
            return new Date(utilDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A period of at least 7 days between last update and expiry is treated as a monthly subscription
    public void updatePaymentDescription(
            MyPackageDetailResponse myAssignPackageResponse,
            TextView tvDescription
    ) {
        // Both stay null unless the reply, its assigned package and its user detail are all
        // present.
        String expiryDateStr = null;
        String updatedAtStr = null;

        if (myAssignPackageResponse != null &&
                myAssignPackageResponse.getAssignPackageDetail() != null &&
                myAssignPackageResponse.getAssignPackageDetail().getUserDetail() != null) {

            expiryDateStr = myAssignPackageResponse.getAssignPackageDetail().getUserDetail().getExpiryDate();
            updatedAtStr = myAssignPackageResponse.getAssignPackageDetail().getUserDetail().getUpdatedAt();
        }

        if (expiryDateStr == null || updatedAtStr == null) {
            tvDescription.setText("No subscription information available");
            return;
        }

        // The pattern requires a three-digit millisecond part, so a timestamp without ".SSS" fails
        // to parse, gives null, and ends in the "Invalid subscription data" text.
        Date expiryDate = convertStringToDate(expiryDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date updatedAtDate = convertStringToDate(updatedAtStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (expiryDate != null && updatedAtDate != null) {
            long diffInMillis = expiryDate.getTime() - updatedAtDate.getTime();
            // Integer division drops partial days. For example, 6 days and 23 hours gives 6, which
            // shows the trial text, while exactly 7 days gives 7, which shows the monthly text. An
            // expiry earlier than the update gives a negative count, which also shows the trial
            // text.
            long daysDifference = diffInMillis / (1000 * 60 * 60 * 24);

            if (daysDifference >= 7) {
                tvDescription.setText("Monthly Subscription Details");
            } else {
                tvDescription.setText("7 Days Free Trial Package Details");
            }
        } else {
            tvDescription.setText("Invalid subscription data");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        tvName = findViewById(R.id.tvName);
        tvMobileNo = findViewById(R.id.tvMobileNo);
        tvEmail = findViewById(R.id.tvEmail);
        loader = findViewById(R.id.loader);
        tvPackageName = findViewById(R.id.tvPackageName);
        tvPackagePrice = findViewById(R.id.tvPackagePrice);
        tvPackageExpiry = findViewById(R.id.tvPackageExpiry);
        packageDetailsView = findViewById(R.id.packageDetailsView);
        tvPackageStatus = findViewById(R.id.tvPackageStatus);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvEndDate = findViewById(R.id.tvPackageExpiry);
        tvNextBilling = findViewById(R.id.tvNextBilling);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvPackageType = findViewById(R.id.tvPackageType);
        tvPackageDetailDescription = findViewById(R.id.tvPackageDetailDescription);
        btnBuyPackage = findViewById(R.id.btnBuyNow1);

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no stored user the screen hands off to login and returns early, so the buy button
        // never gets a listener.
        User user = PreferenceManagerCompat.getUserData(MyAccountActivity.this);
        if (user == null) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        } else {
            // An empty or null first name puts the phone number in the name slot and hides the
            // separate phone line, so it does not appear twice.
            if (TextUtils.isEmpty(user.getFirstname())) {
                tvName.setText(user.getMobilenowithcode());
                tvMobileNo.setVisibility(View.GONE);
            } else {
                tvName.setText(user.getFirstname());
                tvMobileNo.setText(user.getMobilenowithcode());
            }
            tvEmail.setText(user.getUseremail());
        }
        btnBuyPackage.setOnClickListener((view) -> {

            if (user == null) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else {
                // The user id is appended to the query string, and the resulting link is only
                // written to the debug log.
                String buyUrl = "https://keyboard-vendor.example/payment.html?platform=App&package_id=66ed662fc374c80a408bc37b&id=" + user.get_id();
                Log.d(TAG, "buy package URL:==>" + buyUrl);

                // The initiatePurchase extra is true, which tells the subscription screen to begin
                // a purchase.
                Intent intent = new Intent(MyAccountActivity.this, BuyGoogleSubscriptionActivity.class);
                intent.putExtra("initiatePurchase", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the cached plan values first, so a paid plan's labels show the last known data while
     * the request is in flight.
     */
    private void getPackageDetails() {
        packageName = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packageName");
        packagePrice = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packagePrice");
        packageCurrency = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packageCurrency");
        packageExpiry = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packageExpiry");
        translationQty = PreferenceManagerCompat.getStringValue(getApplicationContext(), "translationQty");
        packageStatus = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packageStatus");
        packageSD = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packagesd");
        packageED = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packageed");
        packageNB = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packagenb");
        packagePM = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packagepm");
        packagePT = PreferenceManagerCompat.getStringValue(getApplicationContext(), "packagept");

        // The check trims and lower-cases, so " Free Plan " also counts as the free plan.
        boolean isFree = "free plan".equals(packageName.toLowerCase().trim());
        btnBuyPackage.setVisibility(isFree ? View.VISIBLE : View.GONE);
        if (!isFree) {
            tvPackageName.setText("Plan: " + packageName);
            tvPackagePrice.setText("Price: " + packageCurrency + " " + packagePrice);
            tvPackageExpiry.setText("Valid up to: " + " " + packageExpiry);
            tvPackageStatus.setText("Status: " + packageStatus);
        }
        // The loader stays visible until either callback hides it.
        loader.setVisibility(View.VISIBLE);
        // Reloads the shared static user from preferences, and its id builds the request path and
        // later the quota request.
        constants.user = PreferenceManagerCompat.getUserData(MyAccountActivity.this);
        String url = "https://keyboard-vendor.example:8181/getAssignPackageByuserId/" + constants.user.get_id();
        Log.d(TAG, "Package Details URL: " + url);
        ApiClient.getJson(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The loader is hidden before ErrorCode is read, so it disappears on error replies
                // too.
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.e(TAG, "Package Details Response: " + jsonObject.toString());

                Gson gson = new Gson();
                // Gson maps the whole reply into the model, while ErrorCode and ErrorMessage are
                // read from the raw JSON below.
                MyPackageDetailResponse myPackageDetail = gson.fromJson(jsonObject.toString(), MyPackageDetailResponse.class);
                // The quota request starts before ErrorCode is checked, so it runs alongside the
                // rest of this handler. An error reply has no assigned package to ask about.
                if (myPackageDetail.getAssignPackageDetail() != null) {
                    getAccountQuota(constants.user.get_id(), myPackageDetail.getAssignPackageDetail().getUserDetail().getPackageId());
                }
                Log.e(TAG, "Package Details Response: " + myPackageDetail.toString());

                try {
                    // The status comes from the ErrorCode field in the body. If that key is
                    // missing, a JSONException is thrown and caught below, which leaves the cached
                    // labels on screen.
                    int status = jsonObject.getInt("ErrorCode");
                    if (status == 200) {
                        // Name and price come from the first entry of the package detail list.
                        packageName = myPackageDetail.getAssignPackageDetail().getPackageDetail().get(0).getName();
                        packagePrice = myPackageDetail.getAssignPackageDetail().getPackageDetail().get(0).getPrice() + "";
                        packageCurrency = myPackageDetail.getAssignPackageDetail().getUserDetail().getCurrency();
                        packageExpiry = Utils.formatToHumanReadable(myPackageDetail.getAssignPackageDetail().getUserDetail().getExpiryDate());
                        // The status text is derived from the expiry timestamp rather than taken
                        // from the reply.
                        packageStatus = Utils.isPackageExpired(myPackageDetail.getAssignPackageDetail().getUserDetail().getExpiryDate()) ? "Expired" : "Active";
                        packageED = Utils.formatToHumanReadable(myPackageDetail.getAssignPackageDetail().getUserDetail().getExpiryDate());
                        packageSD = Utils.formatToHumanReadable(myPackageDetail.getAssignPackageDetail().getUserDetail().getCreatedAt());
                        packageNB = Utils.formatToHumanReadable(myPackageDetail.getAssignPackageDetail().getUserDetail().getNext_billing_time());
                        // The payment type is fixed to "Monthly" whatever the reply says.
                        packagePT = "Monthly";
                        String paymentGatewayId = myPackageDetail.getAssignPackageDetail().getUserDetail().getPaymentgatwayId();
                        List<MyPackageDetailResponse.AssignPackageDetail.PaymentGateway> paymentGatewayDetails = myPackageDetail.getAssignPackageDetail().getPaymentGatewayDetail();

                        // This is a linear search that takes the first gateway whose id equals the
                        // user's gateway id. With no match, or with a null list or id, the method
                        // stays an empty string.
                        String paymentGatewayName = "";
                        if (paymentGatewayDetails != null && paymentGatewayId != null) {
                            for (MyPackageDetailResponse.AssignPackageDetail.PaymentGateway gateway : paymentGatewayDetails) {
                                if (paymentGatewayId.equals(gateway.getId())) {
                                    paymentGatewayName = gateway.getName();
                                    break;
                                }
                            }
                        }
                        packagePM = paymentGatewayName;
                        // Saving here lets the next resume show these values before the server
                        // replies.
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packageName", packageName);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packageStatus", packageStatus);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packagePrice", packagePrice);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packageCurrency", packageCurrency);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packageExpiry", packageExpiry);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packagesd", packageSD);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packageed", packageED);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packagenb", packageNB);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packagepm", packagePM);
                        PreferenceManagerCompat.setValue(getApplicationContext(), "packagept", packagePT);

                        // The UI block reads the fields when it runs, so it shows the values just
                        // assigned above.
                        runOnUiThread(() -> {
                            // The free check is recomputed from the new name. A free plan hides
                            // the price and expiry and shows the buy button, and a paid plan does
                            // the reverse.
                            boolean isFreePlan = "free plan".equals(packageName.toLowerCase().trim());
                            tvPackagePrice.setVisibility(isFreePlan ? View.GONE : View.VISIBLE);
                            tvPackageExpiry.setVisibility(isFreePlan ? View.GONE : View.VISIBLE);
                            btnBuyPackage.setVisibility(isFreePlan ? View.VISIBLE : View.GONE);


                            tvPackageName.setText("Plan: " + packageName);
                            tvPackagePrice.setText("Price: " + packageCurrency + " " + packagePrice);
                            tvPackageExpiry.setText("End Date: :  " + packageExpiry);
                            tvPackageStatus.setText("Status: " + packageStatus);
                            tvStartDate.setText("Start Date: " + packageSD);
                            tvEndDate.setText("End Date: " + packageED);
                            tvNextBilling.setText("Next Billing:  " + packageNB);
                            tvPaymentMethod.setText("Payment Method: " + packagePM);
                            tvPackageType.setText("Payment Type: " + packagePT);
                            // Chooses the heading from the gap between the update and expiry
                            // timestamps in the same reply.
                            updatePaymentDescription(myPackageDetail, tvPackageDetailDescription);

                            // The details container becomes visible only after a successful reply,
                            // never from cached values alone.
                            packageDetailsView.setVisibility(View.VISIBLE);
                        });
                    } else {
                        // A message containing "match" or "in use" is replaced by a localized
                        // string resource, and any other message is shown as the server sent it.
                        String msg = jsonObject.getString("ErrorMessage");
                        if (msg.contains("match")) {
                            msg = getResources().getString(R.string.emailDoesNotMatch);
                        } else if (msg.contains("in use")) {
                            msg = getResources().getString(R.string.emailAlreadyExists);
                        }
                        Utils.showAlert("Error", msg, MyAccountActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides the loader and logs, so the cached labels stay as
                // they were.
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.e(TAG, "package details Error: " + e.getMessage());
            }
        });
    }

    // ==========Translation Qty Code =================
    private void getAccountQuota(String userID, String packageId) {
        // Posts userId and packageId as a JSON body. The result is stored only in translationQty
        // and its preference key and is never drawn on screen here.
        String url = "https://keyboard-vendor.example:8181/getUserAccountDetail";

        JSONObject jsonInput = new JSONObject();
        // If building the body fails, the method returns without sending anything.
        try {
            jsonInput.put("userId", userID);
            jsonInput.put("packageId", packageId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ApiClient.postJson(url, jsonInput, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "User Account Quota:==>" + jsonObject.toString());
                try {
                    int status = jsonObject.getInt("ErrorCode");
                    if (status == 200) {
                        // The "service" value is read as JSON text and then parsed into a typed
                        // list. The TypeToken is needed because a generic List type is erased at
                        // runtime.
                        String serviceData = jsonObject.getString("service");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<FeatureQuota>>() {
                        }.getType();
                        List<FeatureQuota> featureQuotaList = gson.fromJson(serviceData, listType);
                        translationQty = getTranslationQty(featureQuotaList);
                        // getPackageDetails reads this cached value back on the next resume.
                        PreferenceManagerCompat.setValue(getApplicationContext(), "translationQty", translationQty);
                        runOnUiThread(() -> {
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "User Account Quota Error: " + e.getMessage());
                Utils.showAlert("Error", "Login failed: " + e.getMessage(), MyAccountActivity.this);
            }
        });
    }

    /**
     * Returns the quantity of the first quota whose feature id equals the fixed id, or an empty
     * string when none matches or the list is empty.
     */
    private String getTranslationQty(List<FeatureQuota> featureQuotaList) {
        return featureQuotaList.stream()
                .filter(quota -> "63998583b5b79d46afb834cc".equals(quota.getAppFeature().getId()))
                .map(FeatureQuota::getQuantity)
                .findFirst()
                .orElse("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The package is refetched on every resume, so coming back from the purchase screen shows
        // the new plan.
        getPackageDetails();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves the same as the back button.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

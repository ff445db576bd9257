/*
 * Shows one package's name, price and features fetched from the server, along with the status and
 * expiry already stored in preferences. onCreate binds the views, prepares a progress dialog and
 * calls getPackageDetails. That method also sets isFreePackage from the stored free-package flag,
 * and Buy Now uses this flag to choose between the email dialog and a toast.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.AppUrls;
import com.quadelia.TrulincoKeyboard.account.adapter.FeaturesAdapter;
import com.quadelia.TrulincoKeyboard.account.constants;
import com.quadelia.TrulincoKeyboard.account.models.Feature;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;

import java.util.List;

import org.json.JSONObject;

public class PackageDetailActivity extends AppCompatActivity {

    private static final String TAG = "PackageDetailActivity";

    private TextView packageName;
    private TextView packagePrice;
    private TextView packageStatus;
    private TextView validTill;
    private Button buyNowButton;
    private RecyclerView featuresList;
    /**
     * Filled from the first package's features array on a successful reply, and null until then.
     */
    private List<Feature> features; // Use the Feature class
    private ProgressDialog progressDialog;
    /**
     * Starts true and is reset from preferences at the start of getPackageDetails, before the
     * request. Buy Now therefore follows the stored flag even if the request fails.
     */
    private boolean isFreePackage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        // Initialize views
        packageName = findViewById(R.id.package_name);
        packagePrice = findViewById(R.id.package_price);
        packageStatus = findViewById(R.id.package_status);
        validTill = findViewById(R.id.valid_till);
        buyNowButton = findViewById(R.id.buy_now_button);
        featuresList = findViewById(R.id.features_list);

        // Set up RecyclerView
        featuresList.setLayoutManager(new LinearLayoutManager(this));

        // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        buyNowButton.setOnClickListener(v -> onBuyNowClick());
        getPackageDetails();

    }
    /**
     * A stored IS_FREE_PACKAGE of 1 leads to the email dialog, and any other value to the toast.
     */
    private void onBuyNowClick() {
        if (isFreePackage) {
            showEmailDialog();
        } else {
            Toast.makeText(this, "Package already purchased!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter your email")
                .setMessage("Please enter your email to proceed with the purchase.")
                .setPositiveButton("OK", (dialog, which) -> {})
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the package from the server with the user's status and validity stored in
     * preferences. isFreePackage follows the stored flag; a failure only logs and leaves the
     * screen as it is.
     */
    private void getPackageDetails() {
        isFreePackage = PreferenceManagerCompat.getIntValue(this, constants.IS_FREE_PACKAGE) == 1;
        progressDialog.show();
        // The request URL is the base package URL with the package id appended.
        ApiClient.getJson(AppUrls.GET_PACKAGE_BY_ID_URL + AppUrls.PACKAGE_ID, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A dialog of a destroyed activity can no longer be dismissed.
                if (isDestroyed()) return;
                progressDialog.dismiss();
                try {
                    // Only ErrorCode 200 fills the views. Any other code just dismisses the dialog
                    // and leaves the fields as laid out.
                    if (response.getInt("ErrorCode") == 200) {
                        // Only the first package in the array is used, and an empty array throws
                        // an exception that the catch below logs.
                        JSONObject packageObject = response.getJSONArray("getAllPackagewithDetail").getJSONObject(0);
                        packageName.setText("Plan: " + packageObject.getString("name"));
                        packagePrice.setText("Price: " + packageObject.getString("price"));
                        // Status and validity come from preferences, not from this response.
                        packageStatus.setText("Status: " + PreferenceManagerCompat.getStringValue(PackageDetailActivity.this, constants.PACKAGE_STATUS));
                        validTill.setText("Valid up to: " + PreferenceManagerCompat.getStringValue(PackageDetailActivity.this, constants.PACKAGE_EXPIRY));
                        // The TypeToken keeps the List<Feature> element type so that Gson builds
                        // Feature objects.
                        features = new Gson().fromJson(packageObject.getJSONArray("features").toString(), new TypeToken<List<Feature>>() {
                        }.getType());
                        featuresList.setAdapter(new FeaturesAdapter(features));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Package details error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isDestroyed()) return;
                progressDialog.dismiss();
                Log.e(TAG, "Package details error: " + e.getMessage());
            }
        });
    }


}

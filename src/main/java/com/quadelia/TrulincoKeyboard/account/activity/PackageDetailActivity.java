package com.quadelia.TrulincoKeyboard.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.Feature;

import java.util.List;

/**
 * Shows a package's name, price, status, validity and features with a buy button.
 */
public class PackageDetailActivity extends AppCompatActivity {

    private TextView packageName;
    private TextView packagePrice;
    private TextView packageStatus;
    private TextView validTill;
    private Button buyNowButton;
    private RecyclerView featuresList;
    private List<Feature> features; // Use the Feature class
    private ProgressDialog progressDialog;
    /**
     * Starts true, so the buy button opens the email prompt until this is set false.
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
     * A free package leads to the email prompt. Any other state shows an already-purchased toast
     * and nothing more.
     */
    private void onBuyNowClick() {
        if (isFreePackage) {
            showEmailDialog();
        } else {
            Toast.makeText(this, "Package already purchased!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancel dismisses the dialog. OK closes it through the default dialog behaviour with no
     * further action.
     */
    private void showEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter your email")
                .setMessage("Please enter your email to proceed with the purchase.")
                .setPositiveButton("OK", (dialog, which) -> {})
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getPackageDetails() {
    }


}

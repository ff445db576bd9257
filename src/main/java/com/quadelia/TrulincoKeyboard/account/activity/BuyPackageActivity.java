/*
 * Offers a package for sale through a web payment page instead of in-app billing. Tapping buy
 * opens WebViewActivity with a payment link that carries the stored user's id, or opens the login
 * screen when no user is stored. onResume finishes this screen and opens settings when two stored
 * flags both read 0.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;

public class BuyPackageActivity extends AppCompatActivity {
    Button btnLogin, btnBuyNow;
    private View loginButtonContainer;
    TextView textCharacters;

    private static final String TAG = "BuyPackageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_package);

        btnLogin = findViewById(R.id.btnLogin);
        loginButtonContainer = findViewById(R.id.loginButtonContainer);
        btnBuyNow = findViewById(R.id.btnBuyNow);
        textCharacters = findViewById(R.id.textCharacters);
        // The caller may pass an optional "message" extra, which is shown once in a plain dialog.
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                    .show();
        }
        textCharacters.setText(getString(R.string.get_translation_characters, "50k"));
        // The login container is hidden unconditionally on this screen.
        loginButtonContainer.setVisibility(View.GONE);
        btnLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        btnBuyNow.setOnClickListener(v -> {
            // Reads the user at click time, so a login made after onCreate is picked up.
            User user = PreferenceManagerCompat.getUserData(this);
            if (user == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Log.d(TAG, "buy package URL:==>" + "https://service.example/payment.html?platform=App&package_id=66ed662fc374c80a408bc37b"
                        + "&id=" + user.get_id());
                // WebViewActivity receives a "title" and a "url" extra. The url combines a fixed
                // package id with the current user's id.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "Buy Package");
                intent.putExtra("url", "https://service.example/payment.html?platform=App&package_id=66ed662fc374c80a408bc37b"
                        + "&id=" + user.get_id());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the return from the payment page; if both flags read
        // 0, the screen leaves for settings and finishes.
        int isFreePackage = PreferenceManagerCompat.getIntValue(this, "IS_FREE_PACKAGE");
        int isPackageExpired = PreferenceManagerCompat.getIntValue(this, "PACKAGE_EXPIRED");
        Log.d(TAG, "isFreePackage=" + isFreePackage + ", isPackageExpired=" + isPackageExpired);
        if (isFreePackage == 0 && isPackageExpired == 0) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
    }
}

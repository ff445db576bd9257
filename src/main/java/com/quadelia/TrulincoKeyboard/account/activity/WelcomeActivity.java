/*
 * Shows a welcome screen reached from SplashScreenActivity on a first launch. Its Continue button
 * saves the "firstTimeNot" flag in the "firstTime" preferences, then opens the screen named by the
 * "keyRedirect" extra and finishes.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;

public class WelcomeActivity extends AppCompatActivity {

    Context mContext;

    Button btnContinue;

    SharedPreferences preferences;
    String keyRedirect = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = this;

        preferences = getSharedPreferences("firstTime", Context.MODE_PRIVATE);
        // SplashScreenActivity sets this extra to either "SettingsActivity" or
        // "BuyGoogleSubscriptionActivity".
        keyRedirect = getIntent().getStringExtra("keyRedirect");
        init();
        listners();
    }

    public void init() {
        btnContinue = findViewById(R.id.btnContinue);
    }

    public void listners() {

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();

                // Read by SplashScreenActivity as isNotFirstTime, so later launches skip this screen.
                editor.putBoolean("firstTimeNot", true);
                editor.apply();

                // Only the exact value "SettingsActivity" opens settings; any other value, such as
                // "BuyGoogleSubscriptionActivity", opens the subscription screen.
                if (keyRedirect.equals("SettingsActivity")) {
                    startActivity(new Intent(mContext, SettingsActivity.class));
                    // finish() removes this screen from the back stack, so Back does not return to
                    // it.
                    finish();
                } else {
                    startActivity(new Intent(mContext, BuyGoogleSubscriptionActivity.class));
                    finish();
                }
            }
        });
    }
}

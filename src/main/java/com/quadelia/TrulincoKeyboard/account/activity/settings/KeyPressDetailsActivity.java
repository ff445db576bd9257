/*
 * Shows the key press settings screen by inflating its layout when the activity is created; it has
 * no other logic.
 */
package com.quadelia.TrulincoKeyboard.account.activity.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadelia.TrulincoKeyboard.R;

public class KeyPressDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_press_details);
    }
}

/*
 * Shows the preference settings screen with a back arrow and an auto-capitalisation switch.
 * onCreate inflates the layout, looks up both views in init, then attaches their listeners in
 * listners.
 */
package com.quadelia.TrulincoKeyboard.account.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.quadelia.TrulincoKeyboard.R;

public class PreferenceDetailsActivity extends AppCompatActivity {
    ImageView ivBack;
    Switch swAutoCap;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_details);
        mContext = this;
        // init must run before listners, because listners calls methods on ivBack and swAutoCap,
        // which are null until findViewById has filled them.
        init();
        listners();
    }

    public void init(){
        ivBack = findViewById(R.id.ivBack);
        swAutoCap = findViewById(R.id.swAutoCap);
    }

    public void listners(){
        // The back arrow goes through onBackPressed, so the arrow and the system back button
        // behave the same.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swAutoCap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

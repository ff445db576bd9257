/*
 * Shows a fixed list of setup steps in a vertical RecyclerView. onCreate calls setData before init
 * because init hands arrayList to GuideAdapter. The back arrow and up navigation both go through
 * onBackPressed.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.adapter.GuideAdapter;
import com.quadelia.TrulincoKeyboard.account.models.GuidDTO;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {

    RecyclerView rcList;
    GuideAdapter guideAdapter;
    Context mContext;
    ArrayList<GuidDTO> arrayList;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // mContext is set first because init uses it for the layout manager and the adapter.
        mContext = this;
        // setData must come before init; otherwise arrayList would still be null when the adapter
        // is created.
        setData();
        init();
    }

    public void init() {
        rcList = findViewById(R.id.rcList);
        ivBack = findViewById(R.id.ivBack);
        // LinearLayoutManager lays the steps out in a single vertical column in list order.
        rcList.setLayoutManager(new LinearLayoutManager(mContext));
        guideAdapter = new GuideAdapter(mContext, arrayList);
        rcList.setAdapter(guideAdapter);
        // The back arrow triggers the same handling as the system back button.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds seven title and body pairs in display order. The texts are shown as written, and the
     * embedded "\n" sequences start new lines inside a body.
     */
    public void setData() {
        arrayList = new ArrayList<>();
        arrayList.add(new GuidDTO("Open Setting", "Go to the setting app an your phone. This is typically represented by a gear icon."));
        arrayList.add(new GuidDTO("Navigate to Language and Input Setting", "Scroll down and look for language & input or system > language & input depending on your."));
        arrayList.add(new GuidDTO("Select Virtual Keyboard or Keyboard Setting", "Under language & input, find and top virtual keyboard (on Android) or Keyboards (on IOS)."));
        arrayList.add(new GuidDTO("Add Trulinco Keyboard", "On Android, tap manage keyboards, then toggle on the Trulinco keyboard \n On IOS go to keyboards > Add new keyboards then select the trulinco keyboard."));
        arrayList.add(new GuidDTO("Active the Trulinco Keyboard", "on Android enable the keyboard by toggling it on the list of available keyboards."));
        arrayList.add(new GuidDTO("Set The Default Keyboard", "On Android, tap  default keyboard under Keyboard & input methodes and select the trulinco keyboards, \n On IOS drag the trulinco keyboard to the top ot the list under keyboards."));
        arrayList.add(new GuidDTO("Communicate Effortiessly in Multiple Languages", "Choose your preferred source and destination language directly from the keyboard. \n Begin typing in the selected source language \n Top the translate button and watch you message seamlessly transform into the desired language."));


    }

    /**
     * Routes up navigation to back handling and returns true to report that the event was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Delegates to the default back behaviour, which finishes this screen when nothing else
     * consumes the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Acts as the keyboard's settings hub, using the dashboard layout. On creation it reads the stored
 * user and, if there is one, posts its id to the server to refresh the package flags and user data
 * kept in preferences. It then checks whether this app's input method is enabled; if not, it shows
 * a dialog that either opens the system input method settings or closes the screen. After that it
 * binds the menu rows, each of which opens its own screen. ApiClient requests are cancelled when
 * the activity pauses, stops or is destroyed.
 */
package com.quadelia.TrulincoKeyboard.latin.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.activity.GuideActivity;
import com.quadelia.TrulincoKeyboard.account.activity.MyAccountActivity;
import com.quadelia.TrulincoKeyboard.account.activity.settings.AppearanceDetailsActivity;
import com.quadelia.TrulincoKeyboard.account.activity.settings.KeyPressDetailsActivity;
import com.quadelia.TrulincoKeyboard.account.activity.settings.PreferenceDetailsActivity;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    ImageView ivBack;
    TextView tvPreferences;
    TextView tvKeyPress;
    TextView tvAppearance;
    TextView tvMyAccount;
    TextView tvGuide;
    Context mContext;
    String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        mContext = this;
        User user = PreferenceManagerCompat.getUserData(this);
        // With no stored user, no package check is sent.
        if (user != null)
            checkPackageStatus(user.get_id());
        // Starts as false, so a failed check counts as "not enabled" and the setup dialog is
        // shown.
        boolean isKeyboardEnabled = false;
        try {
            isKeyboardEnabled = isInputMethodOfThisImeEnabled();

        } catch (Exception e) {
            Log.e(TAG, "Exception in check if input method is enabled", e);
        }
        if (!isKeyboardEnabled) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.setup_message);
            final Context context = this;
            // OK opens the system input method settings in a new task and closes the dialog; this
            // screen stays open underneath.
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            // Cancel finishes the whole activity, not just the dialog.
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // With cancelable off, back presses and outside touches cannot dismiss the dialog, so
            // the user must pick OK or Cancel.
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        }
        // The views are wired even while the dialog is shown, so the menu is ready once the dialog
        // is gone.
        init();
        listners();
    }

    public void init() {
        ivBack = findViewById(R.id.ivBack);
        tvPreferences = findViewById(R.id.tvPreferences);
        tvKeyPress = findViewById(R.id.tvKeyPress);
        tvAppearance = findViewById(R.id.tvAppearance);
        tvMyAccount = findViewById(R.id.tvMyAccount);
        tvGuide = findViewById(R.id.tvGuide);
    }

    public void listners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, PreferenceDetailsActivity.class));
            }
        });

        tvKeyPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, KeyPressDetailsActivity.class));
            }
        });

        tvAppearance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AppearanceDetailsActivity.class));
            }
        });

        tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,MyAccountActivity.class);
                startActivity(intent);
            }
        });

        tvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GuideActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends {"userId": id} to the package details endpoint. If the body cannot be built, it
     * returns without sending anything.
     */
    private void checkPackageStatus(String userId) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ApiClient.postJson("https://keyboard-api.example:8181/keyBoardSettingUserPackageDetails", body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response that arrives after the activity is closing is dropped, so nothing
                // touches a dead context.
                if (isFinishing() || isDestroyed()) return;

                Log.d(TAG, "Keyboard Settings Response: " + response.toString());
                try {
                    // Only ErrorCode 200 is acted on; any other code leaves the stored preferences
                    // as they were.
                    if (response.getInt("ErrorCode") == 200) {
                        // Both flags arrive as strings and are parsed to ints, e.g. "1" becomes 1.
                        int isFree = Integer.parseInt(response.getString("isFree"));
                        int packageExpired = Integer.parseInt(response.getString("packageexpire"));

                        User updatedUser = new Gson().fromJson(response.getJSONObject("userdata").toString(), User.class);

                        // The flags are stored under IS_FREE_PACKAGE and PACKAGE_EXPIRED, and the
                        // raw userdata JSON replaces the saved user.
                        PreferenceManagerCompat.setValue(mContext, "IS_FREE_PACKAGE", isFree);
                        PreferenceManagerCompat.setValue(mContext, "PACKAGE_EXPIRED", packageExpired);
                        PreferenceManagerCompat.setUserData(mContext, response.getJSONObject("userdata").toString());

                        // Taken only when neither flag is 1, e.g. isFree 0 and packageexpire 0.
                        if (isFree != 1 && packageExpired != 1) {
                            updatedUser.getPackageInfo();
                        }
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key, such as an absent "userdata", is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure is only logged, and the values saved earlier stay in place.
                Log.e(TAG, "User Settings Error: " + e.getMessage());
            }
        });
    }

    /**
     * Returns true as soon as any enabled input method belongs to this app's package, and false if
     * none does.
     */
    private boolean isInputMethodOfThisImeEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final String myPackageName = getPackageName();
        for (InputMethodInfo inputMethod : imm.getEnabledInputMethodList()) {
            if (inputMethod.getPackageName().equals(myPackageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending requests as soon as the screen leaves the foreground; the same call in
        // onStop and onDestroy covers the later lifecycle steps.
        ApiClient.cancelAllRequests();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApiClient.cancelAllRequests();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "closing Settings Activity");
        ApiClient.cancelAllRequests();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

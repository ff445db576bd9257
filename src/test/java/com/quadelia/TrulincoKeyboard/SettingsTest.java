/*
 * Tests the settings hub and the screens it leads to, under Robolectric. One test registers a user
 * directly through ApiClient and stores only its id, then checks that the hub's package refresh
 * writes the full user and the package flags. Another test marks this app's keyboard as enabled so
 * the hub skips its setup prompt, then checks where each row leads. The remaining tests check the
 * Preferences switch, the Guide's step list, and that every activity in the manifest opens with
 * content.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.*;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.account.activity.*;
import com.quadelia.TrulincoKeyboard.account.activity.settings.*;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Settings hub, Preferences, detail screens, Guide; every manifest screen opens. */
public class SettingsTest extends AppTestBase {

    /** Settings hub: a stored user's package status is refreshed; the keyboard-setup prompt's OK and Cancel. */
    @Test
    public void refreshesPackageStatusAndAsksToEnableKeyboard() throws Exception {
        // Holds the reply so the callback can set it. null means not answered yet.
        JSONObject[] reply = new JSONObject[1];
        ApiClient.postJson("https://keyboard-api.example:8181/RegisterKeybardUser",
                new JSONObject().put("deviceuniqueid", "dev-1"), new ApiClient.ApiCallback() {
                    public void onSuccess(JSONObject r) { reply[0] = r; }
                    public void onFailure(Exception e) { throw new AssertionError(e); }
                });
        waitFor(() -> reply[0] != null);
        // The new user's id is found under registerUser in the reply.
        String id = reply[0].getJSONObject("registerUser").getString("_id");
        // Only the id is stored. The user_data check below shows that the hub wrote back the full
        // record, device id included.
        PreferenceManagerCompat.setUserData(app, "{\"_id\":\"" + id + "\"}");

        SettingsActivity hub = open(SettingsActivity.class);
        // Waits for the expiry flag to read 0, then checks the free flag and the stored device id
        // that the refresh wrote.
        waitFor(() -> PreferenceManagerCompat.getIntValue(app, "PACKAGE_EXPIRED") == 0);
        assertEquals(1, PreferenceManagerCompat.getIntValue(app, "IS_FREE_PACKAGE"));
        assertEquals("dev-1", new JSONObject(PreferenceManagerCompat.getStringValue(app, "user_data")).getString("deviceuniqueid"));

        // No input method is marked enabled in this test, so the hub asks the user to set up the
        // keyboard.
        AlertDialog dialog = (AlertDialog) waitForDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.setup_message)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK opens the system's input method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(hub).getAction());

        // A second hub shows the prompt again. Cancel closes the hub itself.
        SettingsActivity other = open(SettingsActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(other::isFinishing);
    }

    /** Settings hub with this app's keyboard enabled, no prompt; the rows open their screens; back. */
    @Test
    public void enabledKeyboardOpensRows() {
        // Lists this app's LatinIME as an enabled input method, which is the state in which the
        // hub shows no prompt.
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(
                new InputMethodInfo(app.getPackageName(), "com.quadelia.TrulincoKeyboard.latin.LatinIME", "Trulinco", null)));
        SettingsActivity hub = open(SettingsActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i.
        int[] rows = {R.id.tvPreferences, R.id.tvKeyPress, R.id.tvAppearance, R.id.tvMyAccount, R.id.tvGuide};
        Class<?>[] screens = {PreferenceDetailsActivity.class, KeyPressDetailsActivity.class,
                AppearanceDetailsActivity.class, MyAccountActivity.class, GuideActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent, so each pass checks only its own click.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // Back closes the hub.
        hub.findViewById(R.id.ivBack).performClick();
        assertTrue(hub.isFinishing());
    }

    /** Preferences: the auto-cap switch toggles and stores nothing; back closes. */
    @Test
    public void preferences() {
        PreferenceDetailsActivity prefs = open(PreferenceDetailsActivity.class);
        Switch autoCap = prefs.findViewById(R.id.swAutoCap);
        boolean was = autoCap.isChecked();
        autoCap.performClick();
        assertEquals(!was, autoCap.isChecked());
        // The app's TrulincoKeyboardData preferences are still empty after the toggle, so the
        // switch wrote nothing to them.
        assertTrue(app.getSharedPreferences("TrulincoKeyboardData", 0).getAll().isEmpty());
        prefs.findViewById(R.id.ivBack).performClick();
        assertTrue(prefs.isFinishing());
    }

    /** Guide: seven numbered steps; the first hides its top connector, the seventh its bottom one. */
    @Test
    public void guide() {
        RecyclerView list = open(GuideActivity.class).findViewById(R.id.rcList);
        // An exact 1080 by 20000 size is enough for all seven rows in one layout pass. A
        // RecyclerView has no child views until it is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.tvItem)).getText().toString());
            // The first step hides its top connector and the seventh hides its bottom one. All
            // other connectors stay visible.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.viewTop).getVisibility());
            assertEquals(i == 6 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.viewBottom).getVisibility());
        }
    }

    /** The detail screens and every other activity of the manifest open with their layouts. */
    @Test
    public void everyManifestActivityOpens() throws Exception {
        // Every activity the package declares. Each is opened below with the same intent.
        ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : all) {
            // asSubclass throws if a declared class is not an Activity.
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // Phone, email and country-code extras are supplied for screens that read them, such
            // as OTP verification.
            Intent intent = new Intent(app, screen).putExtra("phone", "9876543210")
                    .putExtra("email", "a@b.co").putExtra("countryCode", "+91");
            ViewGroup content = open(screen, intent).findViewById(android.R.id.content);
            // The class name is used as the failure message, so a screen with empty content is
            // named.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}

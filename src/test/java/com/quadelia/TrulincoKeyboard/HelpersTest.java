/*
 * Checks, under Robolectric against the shared Backend, how ApiClient hands replies, failures and
 * cancelled requests to its callback, and how Utils checks a user's package and fetches a body
 * while the caller waits. It also covers BillingHelper's parsing of stored purchases, tinting a
 * menu icon to the action bar title's colour, and the device preference store being kept apart
 * from the default one. Each test begins from the preferences and backend state that AppTestBase
 * resets before it, and the callback below carries results from ApiClient's threads back to the
 * waiting test.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.quadelia.TrulincoKeyboard.account.AppUrls;
import com.quadelia.TrulincoKeyboard.account.Utils;
import com.quadelia.TrulincoKeyboard.account.helper.BillingHelper;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.MenuItemIconColorCompat;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The client the screens share, and the public helpers that no screen calls. */
public class HelpersTest extends AppTestBase {
    /**
     * One-slot arrays, so that both the callback and the waitFor lambdas can read and write the
     * latest reply or failure while the fields themselves stay final.
     */
    private final JSONObject[] reply = new JSONObject[1];
    private final Exception[] failure = new Exception[1];
    /**
     * Only records what arrives; each test waits on the slot it expects, then reads it.
     */
    private final ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            reply[0] = response;
        }

        @Override
        public void onFailure(Exception e) {
            failure[0] = e;
        }
    };

    @Test
    public void apiClientDeliversRepliesAndFailuresAndDropsCancelledRequests() throws Exception {
        // Asks for a known package id, so the reply's package list starts with an entry carrying
        // that same id.
        ApiClient.getJson(AppUrls.GET_PACKAGE_BY_ID_URL + AppUrls.PACKAGE_ID, callback);
        waitFor(() -> reply[0] != null);
        assertEquals(200, reply[0].getInt("ErrorCode"));
        assertEquals(AppUrls.PACKAGE_ID, reply[0].getJSONArray("getAllPackagewithDetail").getJSONObject(0).getString("_id"));

        // Nothing answers on port 1 here, so this request ends in onFailure rather than onSuccess.
        ApiClient.getJson("https://app-backend.example:1/nothing", callback);
        waitFor(() -> failure[0] != null);

        // Both slots are cleared so the check below cannot pass on the earlier reply or failure.
        reply[0] = null;
        failure[0] = null;
        ApiClient.postJson(AppUrls.REGSITER_USER_URL, new JSONObject().put("deviceuniqueid", "d1"), callback);
        // Cancelled before any reply can be delivered; the looper is then idled for 1.5 seconds,
        // so any callback that got through would have run, and both slots must stay empty.
        ApiClient.cancelAllRequests();
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(reply[0]);
        assertNull(failure[0]);
    }

    @Test
    public void checkPackageStatusStoresTheServersFlagsAndUser() throws Exception {
        // With no user nothing is sent, and the flag still reads -1, the value getIntValue gives
        // while it is unset.
        Utils.checkPackageStatus(app, null);
        assertEquals(-1, PreferenceManagerCompat.getIntValue(app, "IS_FREE_PACKAGE"));

        // A device is registered first, so the server knows the user whose package is then
        // checked.
        ApiClient.postJson(AppUrls.REGSITER_USER_URL, new JSONObject().put("deviceuniqueid", "d2"), callback);
        waitFor(() -> reply[0] != null);
        User user = new com.google.gson.Gson().fromJson(reply[0].getJSONObject("registerUser").toString(), User.class);
        Utils.checkPackageStatus(app, user);
        // The check replies on another thread, so the test waits until user data is stored; a
        // newly registered user is then on the free package (1) and not expired (0).
        waitFor(() -> PreferenceManagerCompat.getUserData(app) != null);
        assertEquals(user.get_id(), PreferenceManagerCompat.getUserData(app).get_id());
        assertEquals(1, PreferenceManagerCompat.getIntValue(app, "IS_FREE_PACKAGE"));
        assertEquals(0, PreferenceManagerCompat.getIntValue(app, "PACKAGE_EXPIRED"));
    }

    @Test
    public void getJsonResponseReadsTheBodyOrGivesNull() throws Exception {
        // Waits for the body and returns it as text; an endpoint the server does not have gives
        // null instead of a body.
        String body = Utils.getJsonResponse(AppUrls.GET_PACKAGE_BY_ID_URL + AppUrls.PACKAGE_ID);
        assertEquals(200, new JSONObject(body).getInt("ErrorCode"));
        assertNull(Utils.getJsonResponse(AppUrls.API_URL + "no-such-endpoint"));
    }

    @Test
    public void parsePurchasesReadsStoredPurchasesAndSkipsEmptyEntries() {
        // Each stored entry keeps the purchase JSON as a string under zza; the empty second entry
        // has no such field and is skipped, leaving one purchase.
        String stored = "[{\"zza\":\"{\\\"orderId\\\":\\\"GPA.1\\\",\\\"purchaseToken\\\":\\\"t1\\\",\\\"purchaseState\\\":1}\"},{}]";
        List<Purchase> purchases = BillingHelper.parsePurchases(stored);
        assertEquals(1, purchases.size());
        assertEquals("t1", purchases.get(0).getPurchaseToken());
        assertEquals("GPA.1", purchases.get(0).getOrderId());
        // Null stored text yields an empty list rather than an exception.
        assertTrue(BillingHelper.parsePurchases(null).isEmpty());
    }

    @Test
    public void menuIconTakesTheColourOfTheOnlyViewShowingTheTitle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so the activity gets a framework action bar whose title
        // can be found by its text.
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        Activity activity = controller.setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        activity.getActionBar().setTitle("Keyboard");
        ArrayList<View> found = new ArrayList<>();
        // The found view is the title; its current text colour is the colour the icon has to take.
        content.getRootView().findViewsWithText(found, "Keyboard", View.FIND_VIEWS_WITH_TEXT);
        int titleColor = ((TextView) found.get(0)).getCurrentTextColor();

        MenuItem item = new PopupMenu(activity, content).getMenu().add("x").setIcon(new ColorDrawable(Color.BLUE));
        // With exactly one view showing the title text, the icon gets a SRC_ATOP filter in that
        // colour.
        MenuItemIconColorCompat.matchMenuIconColor(content, item, activity.getActionBar());
        assertEquals(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP), item.getIcon().getColorFilter());

        // A second view with the same text makes the title view ambiguous, so the next icon is
        // left with no filter at all.
        TextView second = new TextView(activity);
        second.setText("Keyboard");
        content.addView(second);
        MenuItem other = new PopupMenu(activity, content).getMenu().add("y").setIcon(new ColorDrawable(Color.BLUE));
        MenuItemIconColorCompat.matchMenuIconColor(content, other, activity.getActionBar());
        assertNull(other.getIcon().getColorFilter());
    }

    @Test
    public void deviceSharedPreferencesAreTheirOwnStore() {
        // Written and read back through the device store but absent from the default preferences,
        // which shows the two are separate files.
        SharedPreferences device = PreferenceManagerCompat.getDeviceSharedPreferences(app);
        device.edit().putString("k", "v").commit();
        assertEquals("v", PreferenceManagerCompat.getDeviceSharedPreferences(app).getString("k", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("k"));
    }
}

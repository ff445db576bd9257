/*
 * Tests the purchase screens under Robolectric against the local Backend and a billing client
 * whose calls are logged. Guests are sent to Login, paid users are sent to Settings, a purchase
 * the server cannot assign shows its error, and a signed-up free user buys the monthly plan and
 * then sees it in My Account. The helpers build on each other: registeredUser lets the splash
 * screen register the device, purchase presses Buy now and completes the sale in the billing
 * client, and acknowledged asks a fresh billing client what Play holds. The tests share the stored
 * preferences and the Backend's state, so some reset the Backend or set preference flags before
 * they open a screen.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quadelia.TrulincoKeyboard.account.activity.*;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;

/** Subscription, web purchase, plans list, My Account, package detail. */
public class PurchaseTest extends AppTestBase {
    /**
     * The one subscription product id. Both purchase paths pass it to completePurchase.
     */
    private static final String PRODUCT = "trulinco_keyboard_subscription_0001";

    /** The user the device registers on first launch, got as the splash screen gets it. */
    private String registeredUser() {
        // Opening the splash screen is what registers the device. The wait needs both the stored
        // user and the splash's next started activity, so registration and its navigation have
        // both finished before the id is read.
        Activity splash = open(SplashScreenActivity.class);
        waitFor(() -> PreferenceManagerCompat.getUserData(app) != null && shadowOf(splash).getNextStartedActivity() != null);
        return PreferenceManagerCompat.getUserData(app).get_id();
    }

    /**
     * True once any line logged under the billing client's tag starts with launchBillingFlow.
     * Because the logs build up, this stays true for the rest of the test after the first launch.
     */
    private static boolean billingFlowLaunched() {
        return ShadowLog.getLogsForTag("BillingClient(stand-in)").stream().anyMatch(l -> l.msg.startsWith("launchBillingFlow"));
    }

    /** Buy now on the subscription screen, then the purchase completed in Play; returns the reply dialog. */
    private static Dialog purchase(Activity screen) {
        // Buy now is pressed only after the price has loaded, so the product is known when the
        // billing flow starts.
        waitFor(() -> text(screen, R.id.product_price).equals("$4.99"));
        screen.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(billingFlowLaunched());
        // A signed-in user's Buy now goes through the billing flow and does not open a screen.
        // peek leaves the started intents in place.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // Finishes the purchase in Play. The app then reports it to the server, and the reply
        // dialog it shows is what this helper returns.
        BillingClient.completePurchase(PRODUCT);
        return waitForDialog();
    }

    /** Whether Play holds one purchase, acknowledged. */
    private boolean acknowledged() {
        // This is a client separate from the app's own. It connects, queries subscriptions, and
        // writes the answer into a one-cell array so the listener lambda can set it.
        BillingClient client = BillingClient.newBuilder(app).build();
        // null means no answer yet. waitFor polls until the query callback fills the cell.
        Boolean[] ack = {null};
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The result is true only when exactly one subscription is held and it is
                // acknowledged. Zero or two purchases give false.
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        (r, list) -> ack[0] = list.size() == 1 && list.get(0).isAcknowledged());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        waitFor(() -> ack[0] != null);
        return ack[0];
    }

    private static void opens(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // successive starts.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    private static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static Button ok(Dialog dialog) {
        // Works only for an AlertDialog. Any other Dialog makes the cast fail.
        return ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The subscription screen for a guest, and the guest paths of the web purchase and My Account. */
    @Test
    public void subscriptionScreenShowsTheProductAndSendsGuestsToLogin() {
        // The message extra makes the screen show that text in a dialog before anything else.
        Activity screen = open(BuyGoogleSubscriptionActivity.class,
                new Intent(app, BuyGoogleSubscriptionActivity.class).putExtra("message", "Your plan has expired"));
        Dialog message = waitForDialog();
        assertTrue(texts(message).contains("Your plan has expired"));
        ok(message).performClick();
        // Waits until the dialog has closed and the product price has loaded.
        waitFor(() -> !message.isShowing() && text(screen, R.id.product_price).equals("$4.99"));
        assertEquals("Monthly Translation Plan", text(screen, R.id.product_title).trim());
        assertEquals("After 7 days, automatically charged $4.99", text(screen, R.id.trail_info));
        assertEquals(View.GONE, screen.findViewById(R.id.loginButtonContainer).getVisibility());
        // For a guest, Buy now opens Login and never starts the billing flow.
        screen.findViewById(R.id.btnBuyNow).performClick();
        opens(screen, LoginActivity.class);
        assertFalse(billingFlowLaunched());

        // The web purchase screen sends a guest to Login in the same way.
        Activity web = open(BuyPackageActivity.class);
        web.findViewById(R.id.btnBuyNow).performClick();
        opens(web, LoginActivity.class);

        // It finishes in onCreate, so (as on a device) it is not resumed.
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).create().get();
        opens(account, LoginActivity.class);
        // The screen finishes itself after starting Login, so it does not stay behind it.
        assertTrue(account.isFinishing());
    }

    /** The subscription and web purchase screens send paid users on to Settings. */
    @Test
    public void paidUsersGoToSettings() {
        // Registers a user, then sets both flags to 0, which marks the package as paid and not
        // expired.
        registeredUser();
        PreferenceManagerCompat.setValue(app, "IS_FREE_PACKAGE", 0);
        PreferenceManagerCompat.setValue(app, "PACKAGE_EXPIRED", 0);
        // Each screen is opened fresh with the same flags. Each must start Settings and finish.
        for (Class<? extends Activity> screen : List.of(BuyGoogleSubscriptionActivity.class, BuyPackageActivity.class)) {
            Activity activity = open(screen);
            opens(activity, SettingsActivity.class);
            assertTrue(activity.isFinishing());
        }
    }

    /** Web purchase: the payment page with the user's id, in the in-app web page. */
    @Test
    public void webPurchaseOpensThePaymentPageForTheUser() {
        String id = registeredUser();
        Activity screen = open(BuyPackageActivity.class);
        screen.findViewById(R.id.btnBuyNow).performClick();
        // The payment url ends with the registered id. peek leaves the intent in place so follow
        // can start it on the next line.
        assertTrue(shadowOf(screen).peekNextStartedActivity().getStringExtra("url").endsWith("&id=" + id));
        assertEquals("Buy Package", text(follow(screen), R.id.tvTitle));
    }

    /** A purchase the server cannot assign shows its error and stays on the screen. */
    @Test
    public void purchaseTheServerRejectsShowsTheError() {
        registeredUser();
        // Resetting makes the server forget the user just registered, so the package assignment
        // after the purchase fails with User not found.
        Backend.reset();
        Activity screen = open(BuyGoogleSubscriptionActivity.class);
        Dialog reply = purchase(screen);
        assertTrue(texts(reply).containsAll(List.of("Package Assign Error", "User not found")));
        ok(reply).performClick();
        // After OK nothing is started, so the user stays on the subscription screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** A signed-up free user's account, its Buy, the purchase, and the paid account. */
    @Test
    public void accountBeforeAndAfterPurchase() {
        // The zone is switched to Asia/Kolkata only for sign-in, where it gives the 91 country
        // code seen in the profile below. The finally block restores it even if a step fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity login = open(LoginActivity.class);
            ((TextView) login.findViewById(R.id.inputMobileNo)).setText("9876543210");
            ((TextView) login.findViewById(R.id.inputEmail)).setText("asha@example.com");
            // Login goes to the OTP screen. The code is read from what the Backend recorded for
            // this number.
            login.findViewById(R.id.btnLogin).performClick();
            Activity otp = follow(login);
            ((TextView) otp.findViewById(R.id.otpInput)).setText(Backend.lastOtp("9876543210"));
            otp.findViewById(R.id.btnSubmit).performClick();
            // Waits for both the stored user and the screen that follows the OTP.
            waitFor(() -> PreferenceManagerCompat.getUserData(app) != null && shadowOf(otp).getNextStartedActivity() != null);
        } finally {
            TimeZone.setDefault(zone);
        }
        String id = PreferenceManagerCompat.getUserData(app).get_id();

        Activity account = open(MyAccountActivity.class);
        // A new user starts on the free plan, and 1000 is stored as its translation quantity.
        waitFor(() -> text(account, R.id.tvPackageName).equals("Plan: Free Plan")
                && PreferenceManagerCompat.getStringValue(app, "translationQty").equals("1000"));
        // No first name: the number takes the name's place and its own row is hidden.
        assertEquals(List.of(app.getString(R.string.profile), "919876543210", "asha@example.com"),
                texts((View) account.findViewById(R.id.tvName).getParent()));
        // The account's Buy button is shown only while the plan is free. After the purchase it is
        // gone.
        View buy = account.findViewById(R.id.btnBuyNow1);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Activity screen = follow(account);
        assertEquals(BuyGoogleSubscriptionActivity.class, screen.getClass());

        // Success is checked three ways: the dialog says Congratulations, Play holds one
        // acknowledged purchase, and the server's record has packageInfo 1.
        Dialog reply = purchase(screen);
        assertTrue(texts(reply).contains("Congratulations"));
        assertTrue(acknowledged());
        assertTrue(Backend.userJson(id).contains("\"packageInfo\":1"));
        // OK on the reply leads back to My Account, now showing the monthly plan with 50000
        // stored.
        ok(reply).performClick();
        Activity paid = follow(screen);
        assertEquals(MyAccountActivity.class, paid.getClass());
        waitFor(() -> text(paid, R.id.tvPackageName).equals("Plan: Trulinco Keyboard Monthly")
                && PreferenceManagerCompat.getStringValue(app, "translationQty").equals("50000"));
        // Dates are formatted in the restored default zone, as dd MMMM yyyy. The end date is now
        // plus 7 days, so a start of 01 March gives an end of 08 March. The list compared below
        // starts at the Price row, so rows above it are ignored.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMMM yyyy").withZone(ZoneId.systemDefault());
        String end = day.format(Instant.now().plus(Duration.ofDays(7)));
        assertEquals(View.GONE, paid.findViewById(R.id.btnBuyNow1).getVisibility());
        // The app assigns the 7-day trial (isTrail 1); the code counts 7 days or more as monthly.
        assertEquals(List.of("Price: USD 4.99", "Status: Active", "End Date: " + end, "Monthly Subscription Details",
                "Start Date: " + day.format(Instant.now()), "Next Billing:  " + end, "Payment Method: Google Play",
                "Payment Type: Monthly"), texts(paid).subList(texts(paid).indexOf("Price: USD 4.99"), texts(paid).size()));
        // The purchase also stores the package name and the payment method.
        assertEquals("Trulinco Keyboard Monthly", PreferenceManagerCompat.getStringValue(app, "packageName"));
        assertEquals("Google Play", PreferenceManagerCompat.getStringValue(app, "packagepm"));

        // A user the server no longer knows: the error reply has no package, and the screen stays.
        Backend.reset();
        Activity unknown = open(MyAccountActivity.class);
        // Passes once the loader is hidden after the error reply.
        waitFor(() -> unknown.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    /** Plans load (again with Load plans), Buy needs a selected row, purchases are acknowledged. */
    @Test
    public void plansListBuysTheSelectedPlan() {
        Activity screen = open(InAppPurchaseActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits until the plans have loaded into rows.
        waitFor(() -> list.getChildCount() > 0);
        screen.findViewById(R.id.btnLoadPlans).performClick();
        waitFor(() -> true);
        // After Load plans the list still holds one item, so reloading replaces the plans rather
        // than adding to them.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Monthly Translation Plan", text(screen, R.id.tvProductTitle).trim());
        screen.findViewById(R.id.buy_button).performClick();
        // Buy with no row selected does not start the billing flow.
        assertFalse(billingFlowLaunched());
        list.getChildAt(0).performClick();
        // Clicking the row marks it selected. Only then does Buy launch the flow.
        waitFor(() -> list.getChildAt(0).isSelected());
        screen.findViewById(R.id.buy_button).performClick();
        assertTrue(billingFlowLaunched());
        BillingClient.completePurchase(PRODUCT);
        waitFor(() -> true);
        // The app acknowledges the plan bought from this list.
        assertTrue(acknowledged());
    }

    /** Package detail: the package, the stored status and validity, the features, and Buy by package kind. */
    @Test
    public void packageDetailShowsThePackageAndBuyByKind() {
        // The status and expiry are stored values that the screen shows as they are.
        // IS_FREE_PACKAGE 1 marks a free user.
        PreferenceManagerCompat.setValue(app, "packageStatus", "Active");
        PreferenceManagerCompat.setValue(app, "packageExpiry", "01 January 2030");
        PreferenceManagerCompat.setValue(app, "IS_FREE_PACKAGE", 1);
        Activity screen = open(PackageDetailActivity.class);
        RecyclerView features = screen.findViewById(R.id.features_list);
        waitFor(() -> features.getChildCount() > 0);
        // The package has three features, including Text Translation with 50000.
        assertEquals(3, features.getAdapter().getItemCount());
        assertTrue(texts(screen).containsAll(List.of("Plan: Trulinco Keyboard Monthly", "Price: 4.99", "Status: Active",
                "Valid up to: 01 January 2030", "Text Translation", "50000")));
        screen.findViewById(R.id.buy_now_button).performClick();
        // A free user's Buy asks for an email.
        assertTrue(texts(waitForDialog()).contains("Enter your email"));

        // With IS_FREE_PACKAGE 0, a freshly opened screen refuses Buy with a toast.
        PreferenceManagerCompat.setValue(app, "IS_FREE_PACKAGE", 0);
        Activity bought = open(PackageDetailActivity.class);
        bought.findViewById(R.id.buy_now_button).performClick();
        assertEquals("Package already purchased!", ShadowToast.getTextOfLatestToast());
    }
}

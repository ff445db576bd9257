/*
 * Tests Login and OTP verification against the local Backend: field checks and error alerts,
 * picking a country in the bottom sheet, server errors for a taken phone or email, OTP entry,
 * routing by the user's package, and resending a code. Every test runs in the Asia/Kolkata zone,
 * which gives Login a preselected country with code 91, and the zone is restored afterwards; one
 * test switches to UTC to get no preselection. The helpers chain: login fills the fields and
 * presses Login, toOtp follows on to the OTP screen, and signIn also submits the code the Backend
 * recorded. alert reads a dialog and dismisses it, and makePaid assigns a package on the server
 * directly.
 */
package com.quadelia.TrulincoKeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadelia.TrulincoKeyboard.account.activity.BuyGoogleSubscriptionActivity;
import com.quadelia.TrulincoKeyboard.account.activity.LoginActivity;
import com.quadelia.TrulincoKeyboard.account.activity.OtpVerifyActivity;
import com.quadelia.TrulincoKeyboard.account.activity.WebViewActivity;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.country.CountrySelectionBottomSheet;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;
import com.trackier.sdk.TrackierSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;

/** Login and OTP. */
public class SignInTest extends AppTestBase {
    private static final String PHONE = "9876543210", EMAIL = "asha@mail.example";
    /**
     * The default zone before each test, put back in restoreZone so the Kolkata zone does not leak
     * into other tests.
     */
    private TimeZone savedZone;

    @Before
    public void indianZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void loginPreselectsCountryChecksFieldsReportsFailureAndOpensLinks() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // In the Kolkata zone, Login preselects a country whose button text ends with the dial
        // code 91.
        assertEquals("\uD83C\uDDEE\uD83C\uDDF3 91", text(login, R.id.btnSelectCountry));
        View button = login.findViewById(R.id.btnLogin);
        // The phone is checked first, then the email. Index 1 of alert is the dialog's message.
        button.performClick();
        assertEquals("Phone number cannot be empty.", alert().get(1));
        ((EditText) login.findViewById(R.id.inputMobileNo)).setText(PHONE);
        button.performClick();
        assertEquals("Email cannot be empty.", alert().get(1));
        // A login that fails the field checks requests no OTP from the server.
        assertNull(Backend.lastOtp(PHONE));

        ((EditText) login.findViewById(R.id.inputEmail)).setText(EMAIL);
        // Stopping the Backend makes the login request fail. The finally block restarts it so the
        // link checks and later tests have a server.
        Backend.stop();
        try {
            button.performClick();
            assertTrue(alert().get(1).startsWith("Login failed"));
        } finally {
            startBackend();
        }
        // A failed login stays on Login.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Both links open the in-app web page, each with its own url and title.
        login.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertPage(shadowOf(login).getNextStartedActivity(), "https://app.example/privacy.html", "Privacy policy");
        login.findViewById(R.id.btnTermsOfUse).performClick();
        assertPage(shadowOf(login).getNextStartedActivity(), "https://app.example/terms-of-use.html", "Terms of use");
    }

    @Test
    public void withoutZoneCountryTheSheetSearchesAndPicksTheCountryLoginSends() {
        // Overrides the @Before zone. UTC gives no preselected country, and @After still restores
        // the saved zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        LoginActivity login = login(PHONE, EMAIL);
        assertEquals("Please select a country.", alert().get(1));
        assertNull(Backend.lastOtp(PHONE));

        login.findViewById(R.id.btnSelectCountry).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("CountrySelectionBottomSheet") != null);
        CountrySelectionBottomSheet sheet = (CountrySelectionBottomSheet)
                login.getSupportFragmentManager().findFragmentByTag("CountrySelectionBottomSheet");
        EditText search = sheet.requireView().findViewById(R.id.etSearch);
        View notFound = sheet.requireView().findViewById(R.id.tvDataNotFound);
        RecyclerView list = sheet.requireView().findViewById(R.id.rvCountries);
        // A search that matches nothing shows the not-found text and an empty list.
        search.setText("zzz");
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        // The lowercase query finds Japan, so the search ignores case.
        search.setText("japan");
        assertEquals(View.GONE, notFound.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Waits until the single row is bound before it is read and clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Japan", ((TextView) row.findViewById(R.id.tvCountryName)).getText().toString());
        row.performClick();
        // Picking the row closes the sheet and updates the country button to show 81.
        waitFor(() -> !sheet.isAdded());
        assertEquals("\uD83C\uDDEF\uD83C\uDDF5 81", text(login, R.id.btnSelectCountry));

        login.findViewById(R.id.btnLogin).performClick();
        Intent otp = next(login);
        assertEquals(OtpVerifyActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(PHONE, otp.getStringExtra("phone"));
        assertEquals(EMAIL, otp.getStringExtra("email"));
        // The country code is passed to the OTP screen as 81, with no plus sign.
        assertEquals("81", otp.getStringExtra("countryCode"));
        assertNotNull(Backend.lastOtp(PHONE));
    }

    @Test
    public void loginShowsServerErrorsForTakenPhoneAndEmail() {
        // The first sign-in registers this phone with this email.
        assertEquals(BuyGoogleSubscriptionActivity.class.getName(), next(signIn(PHONE, EMAIL)).getComponent().getClassName());
        // The same phone with another email is refused with emailDoesNotMatch. Another phone with
        // the same email is refused with emailAlreadyExists.
        login(PHONE, "other@mail.example");
        List<String> shown = alert();
        assertEquals("Login Error", shown.get(0));
        assertEquals(app.getString(R.string.emailDoesNotMatch), shown.get(1));
        login("9123456780", EMAIL);
        assertEquals(app.getString(R.string.emailAlreadyExists), alert().get(1));
    }

    @Test
    public void otpRegistersNewUserThenRoutesKnownFreeAndPaidUsers() throws Exception {
        OtpVerifyActivity otp = toOtp(PHONE, EMAIL);
        View submit = otp.findViewById(R.id.btnSubmit);
        EditText input = otp.findViewById(R.id.otpInput);
        String right = Backend.lastOtp(PHONE);
        // Submit is enabled only while the whole code is entered. Three characters, or the full
        // code with its fourth character removed, leave it disabled.
        assertFalse(submit.isEnabled());
        input.setText(right.substring(0, 3));
        assertFalse(submit.isEnabled());
        input.setText(right);
        assertTrue(submit.isEnabled());
        input.getText().delete(3, 4);
        assertFalse(submit.isEnabled());
        // A wrong code that is sure to differ: 0000, or 1111 when the right code is 0000.
        input.setText(right.equals("0000") ? "1111" : "0000");
        submit.performClick();
        List<String> error = alert();
        assertEquals("OTP Error", error.get(0));
        assertEquals("Invalid OTP", error.get(1));

        // The unknown phone is registered, stored and sent to buy.
        input.setText(right);
        submit.performClick();
        assertEquals(BuyGoogleSubscriptionActivity.class.getName(), next(otp).getComponent().getClassName());
        User user = PreferenceManagerCompat.getUserData(app);
        assertEquals(PHONE, user.getMobileno());
        assertNotNull(Backend.userJson(user.get_id()));

        // Second sign-in of the same phone: a known free user, stored again and sent to buy. Its
        // package check gets no answer at first: the loader goes, and Retry checks again.
        app.getSharedPreferences("TrulincoKeyboardData", 0).edit().clear().commit();
        // Login events tracked so far. The later check expects exactly one more.
        long logins = loginEvents();
        // Makes the package-details request fail, so the OTP screen gets no answer about the
        // package.
        Backend.beforeReply(path -> {
            if (path.equals("/keyBoardSettingUserPackageDetails")) throw new IllegalStateException("no answer");
        });
        OtpVerifyActivity known = signIn(PHONE, EMAIL);
        Dialog retry = waitForDialog();
        assertEquals(View.GONE, known.findViewById(R.id.loader).getVisibility());
        // The hook is cleared before Retry, so the second check is answered.
        Backend.beforeReply(path -> { });
        // button1 is the dialog's positive button, here Retry.
        retry.findViewById(android.R.id.button1).performClick();
        assertEquals(BuyGoogleSubscriptionActivity.class.getName(), next(known).getComponent().getClassName());
        // The same user id is stored again after the preferences were cleared.
        assertEquals(user.get_id(), PreferenceManagerCompat.getUserData(app).get_id());
        assertEquals(logins + 1, loginEvents());

        // Paid on the server: the "active plan" dialog, whose Ok opens Settings.
        makePaid(user.get_id());
        OtpVerifyActivity paid = signIn(PHONE, EMAIL);
        Dialog dialog = waitForDialog();
        assertEquals("Awesome! You already have an active plan.", texts(dialog.getWindow().getDecorView()).get(0));
        // A paid user sees the dialog first, and nothing is started until Ok is pressed.
        assertNull(shadowOf(paid).getNextStartedActivity());
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(SettingsActivity.class.getName(), next(paid).getComponent().getClassName());
    }

    @Test
    public void otpResendSendsNewOtpAndBackReturnsToLogin() {
        OtpVerifyActivity otp = toOtp(PHONE, EMAIL);
        Backend.reset(); // forget the first OTP, so one seen now was sent by the resend
        otp.findViewById(R.id.btnResendOtp).performClick();
        // Index 0 of alert is the title, which confirms the resend.
        assertEquals("OTP sent", alert().get(0));
        assertNotNull(Backend.lastOtp(PHONE));
        otp.findViewById(R.id.btnBack).performClick();
        // Back starts Login and finishes the OTP screen.
        assertEquals(LoginActivity.class.getName(), next(otp).getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    /** Opens Login, types phone and e-mail and presses Login. */
    private LoginActivity login(String phone, String email) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.inputMobileNo)).setText(phone);
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs this phone in and reaches the OTP screen. */
    private OtpVerifyActivity toOtp(String phone, String email) {
        return (OtpVerifyActivity) follow(login(phone, email));
    }

    /** Logs in and submits the OTP the server sent. */
    private OtpVerifyActivity signIn(String phone, String email) {
        OtpVerifyActivity otp = toOtp(phone, email);
        ((EditText) otp.findViewById(R.id.otpInput)).setText(Backend.lastOtp(phone));
        otp.findViewById(R.id.btnSubmit).performClick();
        return otp;
    }

    /** Waits for an alert, returns its title and message, and presses OK. */
    private static List<String> alert() {
        // Reads the dialog's texts before pressing OK, because OK dismisses it. button1 is the
        // positive button.
        Dialog dialog = waitForDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        dialog.findViewById(android.R.id.button1).performClick();
        return shown;
    }

    private static void assertPage(Intent page, String url, String title) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(title, page.getStringExtra("title"));
    }

    private static long loginEvents() {
        // Counts tracked events whose id matches this login event id.
        return TrackierSDK.getTrackedEvents().stream().filter(e -> e.getEventId().equals("YOUR_LOGIN_EVENT_ID")).count();
    }

    /** Assigns the monthly package on the server, as a completed purchase would. */
    private static void makePaid(String userId) throws Exception {
        // Calls the backend over HTTP, outside the app, with a JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app-backend.example:8181/create/assignPackge").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // isTrail 1 assigns the trial form of the plan. The nanoTime suffix gives each call its
        // own transaction id.
        JSONObject body = new JSONObject().put("packageId", "66ed662fc374c80a408bc37b").put("userId", userId)
                .put("paymentgatwayId", "66cf32a1d39cef6cc688bc37").put("transactionid", "GPA.test-" + System.nanoTime())
                .put("isTrail", 1);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request. Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}

/*
 * Sells one subscription through the Play Billing library and then registers the purchase with a
 * backend server. onCreate binds the views and starts the billing connection. Once the connection
 * is up, loadProducts stores the product in productDetail and fills the price labels. The buy
 * button launches the billing flow from that stored product, and purchasesUpdatedListener passes
 * the first purchase into a chain of steps: acknowledge it, fetch package info from the server,
 * post the order in assignPackage, and show an alert. The loader view is shown and hidden across
 * these asynchronous steps. onResume leaves for settings when two stored flags both read 0.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.models.PackageInfo;
import com.quadelia.TrulincoKeyboard.account.models.User;
import com.quadelia.TrulincoKeyboard.api_call.ApiClient;
import com.quadelia.TrulincoKeyboard.compat.PreferenceManagerCompat;
import com.quadelia.TrulincoKeyboard.latin.settings.SettingsActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyGoogleSubscriptionActivity extends AppCompatActivity {
    Button btnLogin, btnBuyNow;
    /**
     * loader is a busy indicator toggled by the billing and network callbacks, mostly through
     * runOnUiThread.
     */
    private View loginButtonContainer, loader;
    TextView textCharacters;
    /**
     * Built in setupBillingClient and shared by loadProducts, initiatePurchase and handlePurchase,
     * so it must exist before any of them runs.
     */
    private BillingClient billingClient;
    private static final String TAG = "BuyGoogleSubscriptionActivity";
    /**
     * Play product ID that loadProducts queries as a subscription; assignPackage also sends it to
     * the server.
     */
    private String productId = "trulinco_keyboard_subscription_0001";
    /**
     * Stays null until loadProducts succeeds. initiatePurchase does nothing while it is null, and
     * assignPackage reads the price fields from it.
     */
    private ProductDetails productDetail;
    RadioButton radioButton;
    TextView tvTitle, tvPrice, tvTrailInfo, tvTrailPriceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_google_subscription);

        btnLogin = findViewById(R.id.btnLogin);
        loginButtonContainer = findViewById(R.id.loginButtonContainer);
        btnBuyNow = findViewById(R.id.btnBuyNow);
        textCharacters = findViewById(R.id.textCharacters);
        loader = findViewById(R.id.loader);


        tvTitle = findViewById(R.id.product_title);
        tvPrice = findViewById(R.id.product_price);
        tvTrailInfo = findViewById(R.id.trail_info);
        tvTrailPriceInfo = findViewById(R.id.trail_price_info);

        // The caller may pass an optional "message" extra, which is shown once in a plain dialog.
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                    .show();
        }
        // "50k" is the format argument inserted into the string resource.
        textCharacters.setText(getString(R.string.get_translation_characters, "50k"));
        User user = PreferenceManagerCompat.getUserData(this);
        // Hides the login container when no user is stored or when the IS_FREE_PACKAGE flag equals
        // 1.
        if (user == null || PreferenceManagerCompat.getIntValue(this, "IS_FREE_PACKAGE") == 1) {
            loginButtonContainer.setVisibility(View.GONE);
        }
        btnLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        btnBuyNow.setOnClickListener(v -> {
            // Reads the user again at click time, so a login made after onCreate, for example
            // through btnLogin, is picked up.
            User user1 = PreferenceManagerCompat.getUserData(this);
            if (user1 == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // Only logs a payment link; on this screen the purchase itself goes through Play
                // Billing.
                Log.d(TAG, "buy package URL:==>" + "https://service.example/payment.html?platform=App&package_id=66ed662fc374c80a408bc37b"
                        + "&id=" + user1.get_id());
                // If products have not loaded, productDetail is null and the tap has no effect.
                initiatePurchase(productDetail);
            }
        });

        setupBillingClient();
    }

    private void setupBillingClient() {
        // The loader stays visible until products load, setup fails or the service disconnects.
        loader.setVisibility(View.VISIBLE);
        // The listener receives the outcome of every billing flow launched from this client;
        // enablePendingPurchases lets the library report purchases that complete later.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous and products are queried only on an OK setup result; a
        // disconnect only logs and hides the loader.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "GoogleIAP: Billing service setup finished");
                    loadProducts();
                } else {
                    Log.d(TAG, "GoogleIAP: Billing service setup failed with response code:" + billingResult.getResponseCode());
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "GoogleIAP: Billing service disconnected");
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Queries a single subscription product. On success it keeps the product and shows the title
     * and first paid price.
     */
    private void loadProducts() {
        Log.d(TAG, "GoogleIAP: Loading Products");
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                        )
                )
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // A non-OK result or an empty list leaves productDetail null and the labels unchanged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                productDetail = productDetailsList.get(0);
                // Fetch details of the subscription
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                    // Only the first offer is used, which is the same offer whose token
                    // initiatePurchase sends.
                    ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
                    List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.getPricingPhases().getPricingPhaseList();
                    // First paid phase, skipping the free trial
                    String price = null;
                    // Takes the first phase that is neither labelled "Free" nor priced at 0
                    // micros. With phases [trial "Free" 0, paid "$4.99" 4990000], price becomes
                    // "$4.99"; if no phase qualifies, "N/A" is shown.
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        if(!pricingPhase.getFormattedPrice().equals("Free") && pricingPhase.getPriceAmountMicros() != 0){
                            price = pricingPhase.getFormattedPrice();
                            break;
                        }
                    }
                    if(price == null)
                        price = "N/A";

                    String finalPrice = price;
                    // The views are updated through runOnUiThread so the changes run on the main
                    // thread, whatever thread delivers the query callback.
                    runOnUiThread(() -> {
                        // Removes a fixed parenthesised suffix from the store title before showing
                        // it.
                        tvTitle.setText(productDetail.getTitle().replace("(Trulinco Keyboard)",""));
                        tvPrice.setText(finalPrice);
                        // The seven-day wording is fixed text and is not read from the pricing
                        // phases.
                        tvTrailInfo.setText("After 7 days, automatically charged " +
                                finalPrice);
                        tvTrailPriceInfo.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * Opens the Play purchase screen for the first offer of the given product. The result arrives
     * later in purchasesUpdatedListener, not here.
     */
    private void initiatePurchase(ProductDetails productDetails) {
        // Products not loaded yet or billing unavailable
        if (productDetails == null) {
            return;
        }

        // create and launch billing flow
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        // Expects the product to have a non-null, non-empty offer list.
        String offerToken = subscriptionOfferDetails.get(0).getOfferToken();

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        // The returned result only says whether the purchase screen could be launched, not whether
        // anything was bought.
        BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
        Log.d(TAG, "GoogleIAP: Billing Result : " + new Gson().toJson(responseCode));
    }

    /**
     * Only an OK result with a non-null, non-empty list goes on to handlePurchase, and only its
     * first purchase. Cancellation and other codes are logged only.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d(TAG, "GoogleIAP: Purchase success1 : " + new Gson().toJson(purchases));
            if (!purchases.isEmpty()) {
                handlePurchase(purchases.get(0));
            } else {
                Log.d(TAG, "GoogleIAP: Invalid Purchase");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "GoogleIAP: Purchase canceled ");
        } else {
            Log.d(TAG, "GoogleIAP: Purchase error: " + billingResult.getResponseCode());
        }
    };

    /**
     * Acknowledges the purchase by its token, as Play Billing expects, and only on an OK
     * acknowledgement moves on to the server calls; otherwise it just hides the loader.
     */
    private void handlePurchase(final Purchase purchase) {
        runOnUiThread(() -> loader.setVisibility(View.VISIBLE));
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                getPackageDetailFromServer(billingResult, purchase);
                Log.d(TAG, "GoogleIAP: Billing Result2 : " + billingResult.getResponseCode());

            } else {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
            }
        });
    }

    /**
     * Fetches one package record by a fixed id. With ErrorCode 200 and a non-empty array, the
     * first entry is parsed into PackageInfo and handed to assignPackage together with the
     * purchase.
     */
    private void getPackageDetailFromServer(BillingResult billingResult, Purchase purchase) {
        runOnUiThread(() -> loader.setVisibility(View.VISIBLE));
        Log.d(TAG, "GoogleIAP:  Calling getPackageDetailFromServer");

        String url = "https://service.example:8181/getDisplayPackagewithDetailById?id=66ed662fc374c80a408bc37b";
        ApiClient.getJson(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.d(TAG, "Package Detail by ID Response: " + response.toString());

                try {
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 200) {
                        JSONArray array = response.getJSONArray("getAllPackagewithDetail");
                        if (array.length() > 0) {
                            JSONObject packageObject = array.getJSONObject(0);
                            PackageInfo packageInfo = new Gson().fromJson(packageObject.toString(), PackageInfo.class);
                            // The loader is hidden above when the response arrives and shown again
                            // here because assignPackage starts a second request.
                            runOnUiThread(() -> loader.setVisibility(View.VISIBLE));
                            assignPackage(billingResult, purchase, packageInfo);
                        }
                    } else {
                        // For any code other than 200, the server message is mapped by substring:
                        // text containing "match" becomes emailDoesNotMatch and text containing
                        // "in use" becomes emailAlreadyExists.
                        String errorMessage = response.getString("ErrorMessage");
                        if (errorMessage != null && errorMessage.contains("match")) {
                            errorMessage = getResources().getString(R.string.emailDoesNotMatch);
                        } else if (errorMessage != null && errorMessage.contains("in use")) {
                            errorMessage = getResources().getString(R.string.emailAlreadyExists);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, so the flow stops with no alert.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.e(TAG, "Package Detail by ID error " + e.getMessage());
            }
        });
    }

    /**
     * Posts the purchase, user and package data to the server, then shows an alert built from the
     * reply.
     */
    private void assignPackage(BillingResult billingResult, Purchase purchase, PackageInfo packageInfo) {
        runOnUiThread(() -> loader.setVisibility(View.VISIBLE));
        User userData = PreferenceManagerCompat.getUserData(this);
        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        // Uses the first pricing phase of the first offer, converting micros to units: 4990000 /
        // 1000000 = 4.99. Unlike loadProducts this does not skip free phases, so a leading free
        // trial gives 0.0.
        double priceInRs = productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases()
                .getPricingPhaseList().get(0)
                .getPriceAmountMicros() / 1000000.000000;
        String localizedPrice = productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        String priceCurrencyCode = productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

        JSONObject jsonObject = new JSONObject();
        try {
            // packageId and packageType come from the server's PackageInfo. The purchase token is
            // sent both as subscriptionID and as purchaseToken, and the order id is sent as
            // transactionid.
            jsonObject.put("packageId", packageInfo.getId());
            // Expects a stored user, which holds because the buy button launches billing only when
            // one exists.
            jsonObject.put("userId", userData.get_id());
            jsonObject.put("paymentType", 2);
            jsonObject.put("transactionid", orderId);
            jsonObject.put("subscriptionID", purchaseToken);
            jsonObject.put("productId", productId);
            jsonObject.put("transactionStatus", "1");
            jsonObject.put("packageType", packageInfo.getPackageType());
            jsonObject.put("price", String.valueOf(priceInRs));
            jsonObject.put("paymentgatwayId", "66cf32a1d39cef6cc688bc37");
            jsonObject.put("appType", "keyboard");
            jsonObject.put("currency", priceCurrencyCode);
            jsonObject.put("localizedPrice", localizedPrice);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("isTrail", 1);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }

        Log.d(TAG, "GoogleIAP: Assign package params: " + jsonObject.toString());
        String url = "https://service.example:8181/create/assignPackge";
        ApiClient.postJson(url, jsonObject, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> loader.setVisibility(View.GONE));
                Log.d(TAG, "GoogleIAP: Assign Package Response: " + response.toString());
                try {
                    int errorCode = response.getInt("ErrorCode");
                    // A 200 code shows a success alert that opens the account screen; any other
                    // code shows the server's message in an alert that only closes.
                    if (errorCode == 200) {
                        showAlert("Congratulations", "Package assigned successfully", true);
                    } else {
                        String errorMessage = response.getString("ErrorMessage");
                        showAlert("Package Assign Error", errorMessage, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loader.setVisibility(View.GONE);
                Log.e(TAG, "Login Error: " + e.getMessage());
            }
        });
    }

    /**
     * The dialog is built on the main thread. When check is true, pressing OK opens
     * MyAccountActivity and finishes this screen; otherwise it only dismisses.
     */
    private void showAlert(String title, String message, boolean check) {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (check) {
                        startActivity(new Intent(this, MyAccountActivity.class));
                        finish();
                    }
                })
                .show());
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return, such as coming back from login, so the flag
        // check is repeated each time.
        super.onResume();
        int isFreePackage = PreferenceManagerCompat.getIntValue(this, "IS_FREE_PACKAGE");
        int isPackageExpired = PreferenceManagerCompat.getIntValue(this, "PACKAGE_EXPIRED");
        Log.d(TAG, "isFreePackage=" + isFreePackage + ", isPackageExpired=" + isPackageExpired);
        // When both stored flags are 0, the user is sent to SettingsActivity and this screen is
        // finished.
        if (isFreePackage == 0 && isPackageExpired == 0) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
    }
}

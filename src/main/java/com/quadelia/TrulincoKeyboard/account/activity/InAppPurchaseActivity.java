/*
 * Lists the subscription plans offered through the Play Billing library and lets the user buy the
 * selected one. onCreate connects the RecyclerView to productList, and loadProducts clears and
 * refills that same list before telling the adapter to redraw. Products load automatically once
 * the billing connection reports OK, and again whenever the load button is pressed. The buy button
 * reads the adapter's current selection. Finished purchases arrive through the client's purchase
 * listener and go to handlePurchase to be acknowledged.
 */
package com.quadelia.TrulincoKeyboard.account.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.quadelia.TrulincoKeyboard.R;
import com.quadelia.TrulincoKeyboard.account.adapter.ProductAdapter;
import com.quadelia.TrulincoKeyboard.account.models.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InAppPurchaseActivity extends AppCompatActivity {

    private BillingClient billingClient;
    private ProductAdapter productAdapter;
    /**
     * The same list instance is passed to the adapter in onCreate and is only ever cleared and
     * refilled in place, never reassigned.
     */
    private List<Product> productList = new ArrayList<>();

    private Button buyButton;
    private Button btnLoadPlans;
    String TAG = "InAppPurchaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        Log.e(TAG, "onCreate: ");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        buyButton = findViewById(R.id.buy_button);
        btnLoadPlans = findViewById(R.id.btnLoadPlans);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductAdapter(productList);
        recyclerView.setAdapter(productAdapter);

        // Both button handlers use billingClient, so it is built here before either listener is
        // attached.
        setupBillingClient();
        buyButton.setOnClickListener(v -> {
            String selectedSku = productAdapter.getSelectedSku();
            // When nothing is selected, tapping buy does nothing.
            if (selectedSku != null) {
                initiatePurchase(selectedSku);
            }
        });

        btnLoadPlans.setOnClickListener(v -> loadProducts());
    }

    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    // Only an OK result with a non-null list is processed, so cancelled or failed
                    // billing flows are dropped without any message to the user.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous; products are loaded automatically only on a successful
        // setup, and a disconnect is just logged with no reconnect attempt here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "GoogleIAP: Billing service setup finished");
                    loadProducts();
                } else {
                    Log.d(TAG, "GoogleIAP: Billing service setup failed with response code:"+billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "GoogleIAP: Billing service disconnected");
            }
        });
    }

    private void loadProducts() {
        Log.d(TAG, "GoogleIAP: Loading Products");
        // Queries details for a single fixed subscription product ID.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId("trulinco_keyboard_subscription_0001")
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                        )
                ).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetails) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                String result = new Gson().toJson(productDetails);
                Log.d(TAG, "GoogleIAP: Products loaded: "+result);
                Log.d(TAG, "GoogleIAP: Product loaded: "+productDetails.get(0).getTitle());
                productList.clear();
                for (ProductDetails product: productDetails) {
                    // The price shown is the formatted price of the first pricing phase of the
                    // first subscription offer, so if that offer starts with an introductory
                    // phase, the introductory price is displayed.
                    String price = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    // A fixed parenthesized suffix is removed from the store title before it is
                    // shown.
                    productList.add(new Product(product.getProductId(), product.getTitle().replace("(Trulinco Keyboard)", ""), price));
                }
                // The list was already cleared above, so if nothing was added the adapter is not
                // notified and keeps drawing the previous rows.
                if(!productList.isEmpty()) {
                    Log.d(TAG, "GoogleIAP: Product list: "+ new Gson().toJson(productList));
                    // The redraw is posted with runOnUiThread so the adapter refreshes on the main
                    // thread whichever thread delivered this callback.
                    runOnUiThread(() -> productAdapter.notifyDataSetChanged());
                }
            }
        });
    }

    private void initiatePurchase(String sku) {
        // The flow is built from a SkuDetails that getSkuDetails creates from the locally held
        // product data.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetails(sku))
                .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Searches productList linearly for the SKU and builds a SkuDetails from a JSON string that
     * holds only productId and price. For example, SKU "a" with price "1.99" yields
     * {"productId":"a", "price":"1.99"}. Returns null when no product matches, and rethrows a
     * JSONException as an unchecked exception.
     */
    private SkuDetails getSkuDetails(String sku) {
        for (Product product : productList) {
            if (product.getSku().equals(sku)) {
                try {
                    return new SkuDetails("{\"productId\":\"" + sku + "\", \"price\":\"" + product.getPrice() + "\"}");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases and those already acknowledged are skipped, so only completed and
        // unacknowledged purchases are acknowledged.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> billingResult.getResponseCode());
    }
}

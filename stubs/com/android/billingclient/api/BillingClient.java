// Stand-in for Google Play Billing's BillingClient, not the real library. It answers as a store
// where nothing has been paid: connecting succeeds, products come from the catalogue file
// billing-catalogue.json on the class path, launchBillingFlow answers OK but completes nothing,
// and the purchases it holds (kept in memory, shared by all clients like one Play account) stay
// empty unless a test completes one. Every answer is posted to the main looper, as the real
// client calls back on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient(stand-in)";
    private static final String CATALOGUE = "/billing-catalogue.json";

    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient lastClient;
    private static boolean billingUnavailable;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is neither kept nor used here, unlike the library's builder, which uses it to
     * bind to the Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Unlike the library, this stub never calls onBillingServiceDisconnected, so once setup
     * answers OK the client stays connected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        final int code = billingUnavailable ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK;
        handler.post(() -> {
            connected = code == BillingResponseCode.OK;
            Log.d(TAG, "startConnection: " + code);
            stateListener.onBillingSetupFinished(new BillingResult(code));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = findProduct(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            ProductDetails details = findProduct(purchase.getProductId());
            if (details != null && details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Answers OK, as if the purchase screen opened; no purchase is made by this call. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Neither the activity nor the params are read, so any params answer OK once connected;
        // the library instead opens the purchase screen for the given product and later reports
        // the outcome to the PurchasesUpdatedListener.
        if (!connected) {
            return disconnected();
        }
        Log.d(TAG, "launchBillingFlow: purchase screen shown, nothing bought");
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!connected) {
            post(() -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchases.set(i, purchase.acknowledgedCopy());
                code = BillingResponseCode.OK;
            }
        }
        final int result = code;
        post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    // ---- Test-only hooks. No app code, start-up or setting may call these. ----

    /**
     * TEST ONLY. Completes a purchase of a catalogue product for the last built client: the
     * purchase (PURCHASED, unacknowledged, new order id and token) is kept so queryPurchasesAsync
     * returns it, and is posted to that client's PurchasesUpdatedListener. Returns it.
     */
    public static Purchase completePurchase(String productId) {
        if (lastClient == null) {
            throw new IllegalStateException("No BillingClient has been built");
        }
        if (findProduct(productId) == null) {
            throw new IllegalArgumentException("Not in the catalogue: " + productId);
        }
        Random random = new Random();
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            // The signature is left empty, whereas purchases from the library carry Play's
            // signature of the purchase JSON.
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.add(purchase);
        BillingClient client = lastClient;
        List<Purchase> delivered = new ArrayList<>();
        delivered.add(purchase);
        if (client.listener != null) {
            client.post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), delivered));
        }
        return purchase;
    }

    /** TEST ONLY. While true, startConnection answers BILLING_UNAVAILABLE. */
    public static void setBillingUnavailable(boolean unavailable) {
        billingUnavailable = unavailable;
    }

    /** TEST ONLY. Forgets all purchases, the last client and the unavailable setting. */
    public static void resetForTests() {
        purchases.clear();
        lastClient = null;
        billingUnavailable = false;
    }

    // ---- end of test-only hooks ----

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static ProductDetails findProduct(String productId) {
        try {
            JSONArray products = new JSONObject(readCatalogue()).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.getString("productId").equals(productId)) {
                    return new ProductDetails(product);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + CATALOGUE, e);
        }
    }

    private static String readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE)) {
            if (in == null) {
                throw new IllegalStateException(CATALOGUE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CATALOGUE, e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library this turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            lastClient = client;
            return client;
        }
    }

    /**
     * Only some of the library's response codes are defined, with the same values as the
     * library's.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}

/*
 * Wraps the Play Billing client for MainActivity. The constructor connects once and, on success,
 * reports the SKUs of past in-app purchases to the activity. startPurchaseFlow launches a purchase
 * through startServiceConnectionIfNeeded, which connects first when the client is not ready.
 * Completed purchases arrive in onPurchasesUpdated, which consumes every token and, after each
 * successful consume, passes the batch's SKUs to the activity. The activity and client fields are
 * shared by all these callbacks.
 */
package com.brarevel.advisemeandroid;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "ContentValues";

    /**
     * Maps a SKU type to the product IDs it offers; only the in-app type has an entry, so getSkus
     * returns null for any other type.
     */
    private static final HashMap<String, List<String>> SKUS = new HashMap<>();
    static {
        SKUS.put(BillingClient.SkuType.INAPP, Arrays.asList("adfree", "one_hundred", "one_fifty", "unlimited"));
    }

    private final MainActivity mActivity;
    private final BillingClient mBillingClient;


    public List<String> getSkus(String skuType) {
        return SKUS.get(skuType);
    }

    public BillingManager(MainActivity mainActivity) {
        mActivity = mainActivity;
        // The manager registers itself as the purchases listener, so results of launchBillingFlow
        // come back through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.i("dev", "onBillingSetupFinished() response: " + billingResponseCode);
                    // History is queried only after setup succeeds; if setup fails, the activity
                    // gets no credentials update from this path.
                    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int id, List<Purchase> purchasesList) {
                            // A failed query or a null list is ignored without an update, while an
                            // empty list still yields an empty update to the activity.
                            if (id == BillingClient.BillingResponse.OK && purchasesList != null) {
                                Log.i("dev", "onPurchaseHistoryResponse() response: " + id);
                                List<String> purchaseSkuList = new ArrayList<>();
                                for (Purchase purchase : purchasesList) {
                                    String SKU = purchase.getSku();
                                    Log.i("dev", "Purchased SKU: " + SKU);
                                    purchaseSkuList.add(SKU);
                                }
                                mActivity.updateUserCredentialsWith(purchaseSkuList);
                            }
                        }
                    });

                } else {
                    Log.w("dev", "onBillingSetupFinished() error code: " + billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("dev", "onBillingServiceDisconnected()");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any code other than OK and USER_CANCELED falls through to the final branch and is only
        // logged, and so is an OK code with a null list.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            final List<String> purchaseSkuList = new ArrayList<>();
            List<String> purchaseTokenList = new ArrayList<>();
            for (Purchase purchase : purchases) {
                Log.d(TAG, "onPurchasesUpdated() response: " + responseCode);
                Log.i("dev", "successful purchase...");
                String SKU = purchase.getSku();
                Log.i("dev", "Purchased SKU: " + SKU);
                final String purchaseToken = purchase.getPurchaseToken();

                purchaseSkuList.add(SKU);
                purchaseTokenList.add(purchaseToken);
            }

            // Consume the purchase so it can be available next time.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        Log.d(TAG, "onConsumeResponse() response: " + responseCode);
                        // Handle the success of the consume operation.
                        mActivity.updateUserCredentialsWith(purchaseSkuList);
                    }
                }
            };

            // Consume all purchases
            for (String purchToken : purchaseTokenList) {
                // Consuming makes the same SKU purchasable again; the activity hears of the
                // purchase only through the listener above, never directly from this loop.
                mBillingClient.consumeAsync(purchToken, listener);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "onPurchasesUpdated() response: User cancelled" + responseCode);
        } else {
            // Handle any other error codes.
            Log.d(TAG, "onPurchasesUpdated() response: " + responseCode);
        }
    }

    /**
     * Builds params from the given type and SKU list and forwards the client's response code and
     * details list unchanged to the caller's listener.
     */
    public void querySkuDetailsAsync(String itemType, List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
            }
        });
    }

    /**
     * Callers may invoke this before the client is connected; the launch is deferred until setup
     * succeeds.
     */
    public void startPurchaseFlow(final String skuId, final String billingType) {
        // Specify a runnable to start when connection to Billing client is established
        Log.i("dev", "Starting purchaseflow...");
        final Runnable executeOnConnectedService = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setType(billingType).setSku(skuId).build();
                // The result of the flow is not read here; it comes back asynchronously to
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                Log.i("dev", "Just called launchBillingFlow..." + skuId);
            }
        };
        startServiceConnectionIfNeeded(executeOnConnectedService);
    }

    /**
     * Runs the task at once if the client is ready, otherwise starts a connection and runs it only
     * after a successful setup; a null task is allowed and just connects.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResponseCode);
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        // On setup failure the task is dropped and not retried, so the purchase
                        // flow does not open for this call.
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; a later startPurchaseFlow call starts a new
                    // connection whenever isReady reports false.
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }
}

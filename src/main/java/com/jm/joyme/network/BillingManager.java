/*
 * Reference-counted singleton around one BillingClient. Each connect adds a user and starts at
 * most one connection attempt, and each disconnect removes one; the last disconnect ends the
 * client. Work sent to execute while the connection is being set up waits in pending. It runs with
 * the setup result, or with SERVICE_DISCONNECTED if the service drops or the client ends. A
 * purchase holds its own user until onPurchasesUpdated hands the answer to its listener and then
 * disconnects.
 */
package com.jm.joyme.network;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play billing client, shared by the pages that sell: each page connects while it lives and
 * disconnects when it goes; the client ends with the last one. Where the store is unavailable
 * every query and purchase is answered with that result (no prices, nothing paid).
 */
public final class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private static final BillingManager INSTANCE = new BillingManager();

    private interface Task {
        void run(BillingResult connection);
    }

    private BillingClient client;
    /**
     * Number of connect calls not yet matched by disconnect, including the one each purchase adds.
     */
    private int users;
    /**
     * True between startConnection and its first callback, so a second connect does not start
     * another attempt.
     */
    private boolean connecting;
    /** Work waiting for the connection; it runs once the setup has finished. */
    private final List<Task> pending = new ArrayList<>();
    /**
     * Holds only one listener; a newer purchase call replaces an earlier one's.
     */
    private PurchasesUpdatedListener purchaseListener;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds results for states the library did not report itself, such as not connected.
     */
    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void connect() {
        users++;
        if (client == null) {
            client = BillingClient.newBuilder(MeetJoyMeApp.getContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // Pages that connect while the client is ready or still connecting share that one attempt.
        if (client.isReady() || connecting) {
            return;
        }
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "setup finished: " + billingResult.getResponseCode());
                // Cleared before running the queue, so tasks see the finished state. Queued work
                // gets the setup's own code, which is not OK when setup failed.
                connecting = false;
                runPending(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The client is kept, but with isReady false and connecting false, so the next
                // connect starts a new attempt. Until then execute answers SERVICE_DISCONNECTED.
                connecting = false;
                runPending(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "disconnected"));
            }
        });
    }

    public void disconnect() {
        // The guard keeps the count from going below zero on an extra disconnect.
        if (users > 0) {
            users--;
        }
        if (users == 0 && client != null) {
            client.endConnection();
            client = null;
            connecting = false;
            runPending(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "disconnected"));
        }
    }

    public boolean isReady() {
        return client != null && client.isReady();
    }

    private void runPending(BillingResult connection) {
        // Copied and cleared first because a task may re-enter execute, or reach disconnect
        // through onPurchasesUpdated, while the loop runs. Tasks added during the loop wait for
        // the next flush.
        List<Task> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Task task : tasks) {
            task.run(connection);
        }
    }

    /** Runs the task now when connected or failed, later when the connection is being set up. */
    private void execute(Task task) {
        // Three cases: ready runs the task at once with OK; an attempt in progress queues it; no
        // client, or a dropped connection, runs it at once with SERVICE_DISCONNECTED.
        if (isReady()) {
            task.run(result(BillingClient.BillingResponseCode.OK, ""));
        } else if (client != null && connecting) {
            pending.add(task);
        } else {
            task.run(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "not connected"));
        }
    }

    /** The store's details of the skus of one type ("subs" or "inapp"). */
    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        // Copied now because the query may run later from the pending queue.
        final List<String> skuList = new ArrayList<>(skus);
        execute(connection -> {
            // A failed connection reaches the listener with the connection result and a null list.
            if (connection.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onSkuDetailsResponse(connection, null);
                return;
            }
            client.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList).build(), listener);
        });
    }

    /**
     * Buys one sku on the store's purchase page. The listener gets the outcome once: the store's
     * answer, or the reason the page could not open.
     */
    public void purchase(Activity activity, String skuType, String sku, PurchasesUpdatedListener listener) {
        // Its own user keeps the client alive through the store page even if the selling page
        // disconnects. onPurchasesUpdated releases it.
        connect();
        purchaseListener = listener;
        querySkuDetails(skuType, Collections.singletonList(sku), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchasesUpdated(result, null);
                return;
            }
            SkuDetails skuDetails = null;
            if (details != null) {
                // Takes the details whose sku matches; if several match, the last one wins.
                for (SkuDetails d : details) {
                    if (sku.equals(d.getSku())) {
                        skuDetails = d;
                    }
                }
            }
            // A sku the store did not return, or a page already finishing, is reported as
            // ITEM_UNAVAILABLE with the sku as the debug message.
            if (skuDetails == null || activity.isFinishing()) {
                onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sku), null);
                return;
            }
            BillingResult launch = client.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            // A failed launch brings no store callback, so the failure is delivered here. After a
            // successful launch the store calls onPurchasesUpdated itself.
            if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchasesUpdated(launch, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d(TAG, "purchases updated: " + billingResult.getResponseCode());
        // The listener is read and cleared before it is called, so it gets exactly one answer.
        // Updates that arrive with no listener are only logged.
        PurchasesUpdatedListener listener = purchaseListener;
        if (listener == null) {
            return;
        }
        purchaseListener = null;
        listener.onPurchasesUpdated(billingResult, purchases);
        // Releases the user that purchase added.
        disconnect();
    }

    /** Uses up a bought one-time product so it can be bought again. */
    public void consume(Purchase purchase) {
        // Runs only on an OK connection; otherwise nothing is consumed and nothing is reported.
        // The store's result is only logged.
        execute(connection -> {
            if (connection.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> LogUtils.d(TAG, "consumed: " + result.getResponseCode()));
            }
        });
    }

    /** Confirms a bought subscription to the store. */
    public void acknowledge(Purchase purchase) {
        // An already acknowledged purchase needs no call.
        if (purchase.isAcknowledged()) {
            return;
        }
        execute(connection -> {
            if (connection.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                client.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> LogUtils.d(TAG, "acknowledged: " + result.getResponseCode()));
            }
        });
    }
}

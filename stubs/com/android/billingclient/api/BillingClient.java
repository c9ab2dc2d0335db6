// Stand-in for Google Play Billing Library 4.x's BillingClient and the Play Store behind it, which
// no registry serves: the members the plug-in calls, with the library's signatures. It plays an
// unpaid store. Every answer comes later on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient
{
    public @interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType
    {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * What the store owns, by SKU type. It starts empty; only tests put purchases in, to play a
     * paid store.
     */
    public static final Map<String, List<Purchase>> ownedPurchases = new HashMap<String, List<Purchase>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener)
    {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, whereas in the library build throws unless this was called.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult disconnected()
    {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Setup always succeeds here with OK, whereas the library can report a setup error.
     */
    public void startConnection(final BillingClientStateListener listener)
    {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection()
    {
        ready = false;
    }

    /**
     * Any feature is reported as supported while ready, whereas the library answers according to
     * the device's Play Store.
     */
    public BillingResult isFeatureSupported(String feature)
    {
        return ready ? result(BillingResponseCode.OK, "") : disconnected();
    }

    /** The flow shows nothing and ends unpaid, as if the user had cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!ready)
        {
            return disconnected();
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Details are made for every requested id and hold only productId and type, whereas the
     * library returns only products set up for the app, with further fields such as price.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener)
    {
        if (!ready)
        {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        try
        {
            for (String id : params.getSkusList())
            {
                details.add(new SkuDetails(new JSONObject().put("productId", id).put("type", params.getSkuType()).toString()));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener)
    {
        final boolean connected = ready;
        final List<Purchase> owned = new ArrayList<Purchase>(ownedPurchases.getOrDefault(skuType, new ArrayList<Purchase>()));
        mainHandler.post(() -> listener.onQueryPurchasesResponse(connected ? result(BillingResponseCode.OK, "") : disconnected(), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
    {
        final BillingResult answer = ownedAnswer(params.getPurchaseToken(), false);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener)
    {
        final BillingResult answer = ownedAnswer(params.getPurchaseToken(), true);
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    /** OK when the store owns the token (dropping it when consumed), else ITEM_NOT_OWNED. */
    private BillingResult ownedAnswer(String purchaseToken, boolean consume)
    {
        if (!ready)
        {
            return disconnected();
        }
        for (List<Purchase> purchases : ownedPurchases.values())
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseToken().equals(purchaseToken))
                {
                    if (consume)
                    {
                        purchases.remove(purchase);
                    }
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }
}

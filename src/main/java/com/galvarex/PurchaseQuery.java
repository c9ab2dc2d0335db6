/*
 * Queries owned purchases once for each supported SKU type and gathers the results of the OK
 * answers into six lists that the getters return after the callback. BeginQuery starts one
 * asynchronous query per type, and each callback decrements a shared counter. The callback that
 * brings the counter to zero calls OnResult. GotIap and GotSubs tell which types answered OK, and
 * either can be true even when the overall result is false. Nothing clears the lists or flags, so
 * a second BeginQuery on the same object adds to the entries of the first.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the purchases it owns of each supported type, and sorts the purchased and the
 * pending ones into lists paired by index: product id, original JSON and signature.
 */
public class PurchaseQuery
{
    private static final String TAG = "PurchaseQuery";

    private BillingClient billingClient;
    private boolean iapSupported;
    private boolean subsSupported;
    private boolean logEnabled;

    /**
     * Set by a callback only on an OK answer for that type, so they stay false for a type that was
     * not queried or that failed.
     */
    private boolean gotIap = false;
    private boolean gotSubs = false;

    private ArrayList<String> purchasedItems = new ArrayList<String>();
    private ArrayList<String> purchasedData = new ArrayList<String>();
    private ArrayList<String> purchasedSignatures = new ArrayList<String>();
    private ArrayList<String> pendingItems = new ArrayList<String>();
    private ArrayList<String> pendingData = new ArrayList<String>();
    private ArrayList<String> pendingSignatures = new ArrayList<String>();

    PurchaseQuery(BillingClient billingClient, boolean iapSupported, boolean subsSupported, boolean logEnabled)
    {
        this.billingClient = billingClient;
        this.iapSupported = iapSupported;
        this.subsSupported = subsSupported;
        this.logEnabled = logEnabled;
    }

    /**
     * The result comes once, after every query made has answered, and is true only if all were OK.
     */
    public void BeginQuery(final AsyncResult asyncResult)
    {
        final List<String> skuTypes = new ArrayList<String>();
        if(iapSupported)
        {
            skuTypes.add(BillingClient.SkuType.INAPP);
        }
        if(subsSupported)
        {
            skuTypes.add(BillingClient.SkuType.SUBS);
        }
        // With neither type supported no query runs, and false is reported at once on the caller's
        // thread rather than from a callback.
        if(skuTypes.isEmpty())
        {
            asyncResult.OnResult(false);
            return;
        }

        // One-element arrays, as in AndroidStore, because the callbacks can only capture finals.
        final int[] pendingCallbacks = { skuTypes.size() };
        // Starts true and is only ever cleared, so one failing type makes the final result false
        // even when the other type answered OK.
        final boolean[] allOk = { true };

        for (final String skuType : skuTypes)
        {
            billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener()
            {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                {
                    if(logEnabled)
                    {
                        Log.d(TAG, skuType + " purchases response: " + billingResult);
                    }
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        // Any type other than INAPP counts as subscriptions, and only these two
                        // types are ever added to skuTypes.
                        if(skuType.equals(BillingClient.SkuType.INAPP))
                        {
                            gotIap = true;
                        }
                        else
                        {
                            gotSubs = true;
                        }
                        // Purchases are added only from OK answers, so a failed type adds no
                        // entries.
                        AddPurchases(purchases);
                    }
                    else
                    {
                        allOk[0] = false;
                    }

                    // Counts down from the number of types, 1 or 2. With both types, whichever
                    // callback arrives second reports the result.
                    pendingCallbacks[0]--;
                    if( pendingCallbacks[0] == 0 )
                    {
                        asyncResult.OnResult(allOk[0]);
                    }
                }
            });
        }
    }

    private void AddPurchases(List<Purchase> purchases)
    {
        for (Purchase purchase : purchases)
        {
            // A state other than PURCHASED or PENDING adds no entry to either group.
            int state = purchase.getPurchaseState();
            // Each product of a purchase gets its own entry, so the three lists stay paired.
            for (String productId : purchase.getSkus())
            {
                if(state == Purchase.PurchaseState.PURCHASED)
                {
                    purchasedItems.add(productId);
                    purchasedData.add(purchase.getOriginalJson());
                    purchasedSignatures.add(purchase.getSignature());
                }
                else if(state == Purchase.PurchaseState.PENDING)
                {
                    pendingItems.add(productId);
                    pendingData.add(purchase.getOriginalJson());
                    pendingSignatures.add(purchase.getSignature());
                }
            }
        }
    }

    public boolean GotIap()
    {
        return gotIap;
    }

    public boolean GotSubs()
    {
        return gotSubs;
    }

    /**
     * These getters return the query's own lists, not copies, so changes made by a caller show in
     * the query.
     */
    public ArrayList<String> GetPurchasedItems()
    {
        return purchasedItems;
    }

    public ArrayList<String> GetPurchasedData()
    {
        return purchasedData;
    }

    public ArrayList<String> GetPurchasedSignatures()
    {
        return purchasedSignatures;
    }

    public ArrayList<String> GetPendingItems()
    {
        return pendingItems;
    }

    public ArrayList<String> GetPendingData()
    {
        return pendingData;
    }

    public ArrayList<String> GetPendingSignatures()
    {
        return pendingSignatures;
    }
}

// Stand-in for Google Play Billing Library 4.x, which no registry serves: the members the plug-in calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

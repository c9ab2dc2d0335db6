// Stand-in for Google Play Billing Library 4.x, which no registry serves: the members the plug-in calls.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

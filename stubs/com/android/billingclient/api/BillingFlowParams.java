// Stand-in for Google Play Billing Library 4.x, which no registry serves: the members the plug-in calls.
package com.android.billingclient.api;

public class BillingFlowParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        /** The stand-in's flow ends unpaid whatever is bought, so the details are not kept. */
        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams();
        }
    }
}

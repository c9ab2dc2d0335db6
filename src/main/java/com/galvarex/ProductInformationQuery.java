/*
 * Runs one asynchronous details query for a fixed list of ids of one SKU type and keeps the
 * details from an OK answer. The details can then be read as a list or as their original JSON
 * strings. The caller passes an AsyncResult to RequestProductInfo and reads the getters after
 * OnResult, because before any answer the list is empty.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the store for the details of the given product ids of one SKU type.
 */
public class ProductInformationQuery
{
    private static final String TAG = "ProductInformationQuery";

    private String skuType;
    private BillingClient billingClient;
    private String[] ids;
    private boolean logEnabled;

    private List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();

    ProductInformationQuery(String skuType, BillingClient billingClient, String[] ids, boolean logEnabled)
    {
        this.skuType = skuType;
        this.billingClient = billingClient;
        this.ids = ids;
        this.logEnabled = logEnabled;
    }

    public void RequestProductInfo(final AsyncResult asyncResult)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(ids)).setType(skuType).build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList)
            {
                boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // A failed answer or a null list keeps the previous details, which are empty at
                // first. An OK answer with a null list still reports true, with no details stored.
                if( ok && detailsList != null )
                {
                    skuDetails = detailsList;
                }
                if(logEnabled)
                {
                    Log.d(TAG, skuType + " details response: " + billingResult);
                }
                asyncResult.OnResult(ok);
            }
        });
    }

    public List<SkuDetails> GetSkuDetails()
    {
        return skuDetails;
    }

    /**
     * Gives one string per detail, in the list's order: two details give two JSON strings in the
     * same order, and an empty list gives an empty array.
     */
    public String[] GetProductInfoArray()
    {
        String[] info = new String[skuDetails.size()];
        for (int i = 0; i < info.length; ++i)
        {
            info[i] = skuDetails.get(i).getOriginalJson();
        }
        return info;
    }
}

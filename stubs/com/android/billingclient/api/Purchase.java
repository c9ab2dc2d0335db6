// Stand-in for Google Play Billing Library 4.x, which no registry serves: the members the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase
{
    public @interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getPurchaseToken()
    {
        return parsedJson.optString("purchaseToken");
    }

    public ArrayList<String> getSkus()
    {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(parsedJson.optString("productId"));
        return skus;
    }

    /** The store's JSON gives 0 for purchased and 4 for pending. */
    public int getPurchaseState()
    {
        switch (parsedJson.optInt("purchaseState", -1))
        {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            // Any other or missing value gives UNSPECIFIED_STATE here, while the library reports
            // anything but 4 as PURCHASED.
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }
}

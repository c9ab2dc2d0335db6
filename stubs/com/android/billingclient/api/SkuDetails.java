// Stand-in for Google Play Billing Library 4.x, which no registry serves: the members the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku()
    {
        return parsedJson.optString("productId");
    }

    public String getOriginalJson()
    {
        return originalJson;
    }
}

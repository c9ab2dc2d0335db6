/*
 * Connects a Unity game to the Google Play Billing client. Most public entry points hop onto the
 * Unity activity's UI thread and run a private UIThread counterpart that talks to BillingClient.
 * Init must run first: it creates the store interface, captures the current activity, and builds
 * and connects the client, whose setup callback sets and reports the IAP and subscription support
 * flags. Product queries fill the shared productDetails map keyed by SKU, and Purchase,
 * Acknowledge and Consume look products up there, so product info must be received before those
 * calls can succeed. Results, including asynchronous purchase updates arriving in
 * onPurchasesUpdated, are forwarded to the AndroidStoreInterface.
 */
package com.galvarex;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The builder registers this instance as its listener, so purchase flows started by Purchase
 * report their outcome through onPurchasesUpdated rather than through a return value.
 */
public class AndroidStore implements PurchasesUpdatedListener
{

    /**
     * Built on the UI thread by InitUIThread and null until then, which is why the purchase,
     * query, acknowledge and consume paths test it before use.
     */
    private BillingClient billingClient;

    private BillingClientStateListener billingListener;

    /**
     * Captured in Init; every runOnUiThread dispatcher dereferences it, so those dispatchers throw
     * a NullPointerException if called before Init.
     */
    private Activity unityActivity = null;

    /**
     * Gates Log output and is handed to the query helpers so they follow the same setting.
     */
    private boolean logEnabled = false;

    private static final String TAG = "AndroidStore";
    /**
     * Both flags default to false and are only set once billing setup finishes, so
     * PurchaseUIThread rejects purchases made before that point.
     */
    private boolean iapSupported = false;
    private boolean subsSupported = false;

    private AndroidStoreInterface storeInterface = null;

    /**
     * Maps SKU to its details, filled by AddProducts from product queries; a repeated SKU replaces
     * the earlier entry. The synchronized wrapper guards the puts and gets made from separate
     * callbacks.
     */
    private Map<String, SkuDetails> productDetails
            = Collections.synchronizedMap(new HashMap<String, SkuDetails>());
    /**
     * Error domains passed as galvarexError to PurchaseFailed: with GALVAREX_ERROR the store error
     * is 0, with ANDROID_BILLING_ERROR it carries the billing response code.
     */
    private static final int GALVAREX_ERROR  = 0;
    private static final int ANDROID_BILLING_ERROR  = 1;
    private static final int REQUEST_CODE_IAP = 1001;

    /**
     * Package-private and empty; all setup happens in Init.
     */
    AndroidStore()
    {
    }

    /**
     * The interface is created before the UI-thread hop so GetInterface returns it as soon as Init
     * returns, while the billing client is only built later on the UI thread.
     */
    public void Init(final boolean enableLog, final String unityObjectName)
    {
        storeInterface = new AndroidStoreInterface(unityObjectName, this);
        this.logEnabled = enableLog;

        unityActivity =  UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                InitUIThread();
            }
        });
    }

    private void InitUIThread()
    {

        BillingClient.Builder builder = BillingClient.newBuilder(unityActivity);
        builder.setListener(this);
        // Pending purchases must be enabled before build; this is what lets onPurchasesUpdated and
        // the purchase query see PENDING purchases.
        builder.enablePendingPurchases();

        billingClient = builder.build();

        // Connection is asynchronous; onBillingSetupFinished runs queryBillingSupported whatever
        // the result's response code. A disconnect is only logged, so afterwards isReady is false
        // and acknowledge and consume report failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                AndroidStore.this.Log("Billing service connected");
                AndroidStore.this.queryBillingSupported();
            }
            @Override
            public void onBillingServiceDisconnected()
            {
                AndroidStore.this.Log("Billing service disconnected");
            }
        });

        // Logged once the connection has been started, not once it has finished.
        Log("Initialising store");
    }

    public AndroidStoreInterface GetInterface()
    {
        return storeInterface;
    }

    public void RequestProductInfo(final String[] inappIds, final String[] subsIds)
    {
        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RequestProductInfoUIThread(inappIds, subsIds);
            }
        });
    }

    private void RequestProductInfoUIThread(final String[] inappIds, final String[] subsIds)
    {
        Log("Requesting Iap info");
        final ProductInformationQuery iapQuery = new ProductInformationQuery(BillingClient.SkuType.INAPP, billingClient, inappIds, logEnabled);

        final ProductInformationQuery subsQuery = new ProductInformationQuery(BillingClient.SkuType.SUBS, billingClient, subsIds, logEnabled);

        // Single-element arrays let the anonymous callbacks change captured state. The counter
        // starts at 2 and each callback decrements it, so only the second callback to arrive calls
        // CompleteProductInfo with both results.
        final boolean[] gotIap = { false };
        final boolean[] gotSubs = { false };

        final int[] pendingCallbacks = { 2 };

        iapQuery.RequestProductInfo(new AsyncResult()
        {
            public void OnResult(boolean result)
            {
                // For example, if IAP answers true first the count drops to 1 and nothing happens;
                // when subs then answers false it reaches 0 and CompleteProductInfo(true, false,
                // ...) runs.
                pendingCallbacks[0]--;
                gotIap[0] = result;
                if( pendingCallbacks[0] == 0 )
                {
                    CompleteProductInfo(gotIap[0], gotSubs[0], iapQuery, subsQuery);
                }
            }
        });

        subsQuery.RequestProductInfo(new AsyncResult()
        {
            public void OnResult(boolean result)
            {
                pendingCallbacks[0]--;
                gotSubs[0] = result;
                if( pendingCallbacks[0] == 0 )
                {
                    CompleteProductInfo(gotIap[0], gotSubs[0], iapQuery, subsQuery);
                }
            }
        });
    }

    /**
     * Each half defaults to an empty array, so a half that failed is sent as an empty list.
     * Failure is reported only when both halves fail; for example (true, false) sends the IAP ids
     * and an empty subscription array.
     */
    private void CompleteProductInfo( boolean gotIap, boolean gotSubs, final ProductInformationQuery iapQuery, final ProductInformationQuery subsQuery )
    {
        String[] iaps = {};
        String[] subs = {};

        if( gotIap )
        {
            iaps = iapQuery.GetProductInfoArray();
            AddProducts(iapQuery);
        }

        if( gotSubs )
        {
            subs = subsQuery.GetProductInfoArray();
            AddProducts(subsQuery);
        }

        if( gotIap == false && gotSubs == false )
        {
            ProductInfoFailed("Failed Iap");
        }
        else
        {
            ProductInfoReceived(iaps, subs);
        }
    }

    /**
     * Caches each non-null SkuDetails under its SKU so later purchase, acknowledge and consume
     * calls can find it; null entries are skipped.
     */
    private void AddProducts(ProductInformationQuery query)
    {
        List<SkuDetails> details = query.GetSkuDetails();

        for (int i = 0; i < details.size(); ++i)
        {
            SkuDetails item = details.get(i);
            if( item != null )
            {
                productDetails.put(item.getSku(), item);
            }
        }
    }

    /**
     * IAP support is reported as true without a check; only subscription support comes from
     * isFeatureSupported, counting as supported only on an OK response code.
     */
    private void queryBillingSupported()
    {
        /** Get Billiing Supported Information **/
        BillingResult subResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        OnIAPSupported(true);
        OnSubsSupported(subResult.getResponseCode() == BillingClient.BillingResponseCode.OK);

        Log("Subs support error code : " + subResult);

    }

    /**
     * The flag is stored before the null-interface check so purchase gating still works even when
     * nothing can be notified.
     */
    private void OnIAPSupported(boolean iapSupported)
    {
        this.iapSupported = iapSupported;
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        if(iapSupported)
        {
            storeInterface.OnIAPSupported();
        }
        else
        {
            storeInterface.OnIAPNotSupported();
        }
    }

    /**
     * Same pattern as OnIAPSupported for the subscription flag.
     */
    private void OnSubsSupported(boolean subsSupported)
    {
        this.subsSupported = subsSupported;
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        if(subsSupported)
        {
            storeInterface.OnSubsSupported();
        }
        else
        {
            storeInterface.OnSubsNotSupported();
        }
    }


    /**
     * Ends the connection on the UI thread if a client was built; the field keeps the ended
     * client.
     */
    public void Cleanup()
    {


        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                CleanupUIThread();
            }
        });
    }

    private void CleanupUIThread()
    {
        if(billingClient != null)
        {
            Log("Unbinding service");
            billingClient.endConnection();
        }
    }

    /**
     * This and the following forwarding helpers share one rule: with no store interface the
     * notification is dropped and only logged. Arrays are wrapped in ArrayHolder before being
     * passed on.
     */
    private void ProductInfoReceived(String[] inappIds, String[] subsIds)
    {



        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }

        Log("Sending product info to Unity");
        storeInterface.ProductInfoReceived(new ArrayHolder(inappIds), new ArrayHolder(subsIds));

    }

    private void ProductInfoFailed( String message )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Product info failed: " + message);
        storeInterface.ProductInfoFailed(message);
    }

    private void PurchaseFailed( String message, int galvarexError, int storeError )
    {
        if(storeInterface == null)
        {
            Log("Purchase failed, null store interface");
            return;
        }
        Log("Purchase failed: " + message);
        storeInterface.PurchaseFailed(message, galvarexError, storeError);
    }

    private void PurchaseSuccess(String data, String signature )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase success");
        storeInterface.PurchaseSuccess(data, signature);
    }

    private void PurchasePending(String data, String signature )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase pending");
        storeInterface.PurchasePending(data, signature);
    }

    private void PurchaseInfoFailed(String message )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase info failed"+message);
        storeInterface.PurchaseInfoFailed(message);
    }

    private void PurchaseInfoReceived( String[] productIds, String[] data, String[] signatures,
        String[] productIdsPending, String[] dataPending, String[] signaturesPending )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        storeInterface.PurchaseInfoReceived( new ArrayHolder(productIds), new ArrayHolder(data), new ArrayHolder(signatures), new ArrayHolder(productIdsPending), new ArrayHolder(dataPending), new ArrayHolder(signaturesPending));
    }

    private void ConsumeFailed( String purchaseToken, String productId, String transactionId )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        storeInterface.ConsumeFailed(purchaseToken, productId, transactionId);
    }

    private void ConsumeSuccess( String purchaseToken, String productId, String transactionId )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        storeInterface.ConsumeSuccess(purchaseToken, productId, transactionId);
    }

    private void AcknowledgeSuccess( String purchaseToken, String productId, String transactionId )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        storeInterface.AcknowledgeSuccess(purchaseToken, productId, transactionId);
    }

    private void AcknowledgeFailed( String purchaseToken, String productId, String transactionId )
    {
        if(storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        storeInterface.AcknowledgeFailed(purchaseToken, productId, transactionId);
    }


    /**
     * Writes to logcat under TAG only when logging was enabled in Init.
     */
    public void Log(String message)
    {
        if(logEnabled)
        {
            Log.d(TAG, message);
        }
    }

    public void Purchase (final String id, final boolean isSubs)
    {
        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                PurchaseUIThread(id, isSubs);
            }
        });
    }

    /**
     * Checks run in order: client exists, requested type is supported, product details are cached.
     * For example, isSubs true with subsSupported false fails with "Iap type not supported" before
     * any lookup.
     */
    private void PurchaseUIThread(String id, boolean isSubs)
    {
        if(billingClient == null)
        {
            PurchaseFailed("No billing client", GALVAREX_ERROR, 0);
            return;
        }

        if( (iapSupported == false && isSubs == false ) || ( subsSupported == false && isSubs == true) )
        {
            PurchaseFailed("Iap type not supported", GALVAREX_ERROR, 0);
            return;
        }

        SkuDetails details = productDetails.get(id);


        if( details == null )
        {
            PurchaseFailed("Null sku details for product id" + id, GALVAREX_ERROR, 0);
            return;
        }


        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

        builder.setSkuDetails(details);

        BillingFlowParams flowParams = builder.build();

        BillingResult result = billingClient.launchBillingFlow(unityActivity, flowParams);

        // An OK result only means the flow was launched; the purchase outcome arrives later in
        // onPurchasesUpdated. A non-OK result is reported with ANDROID_BILLING_ERROR and the raw
        // response code.
        if( result.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            PurchaseFailed( "Error " + result.getResponseCode() + " for product id" + id, ANDROID_BILLING_ERROR, result.getResponseCode());
            Log(result.getDebugMessage());
        }
    }

    public void QueryPurchases()
    {
        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                QueryPurchasesUIThread();
            }
        });
    }

    /**
     * Builds a PurchaseQuery with the current support flags and forwards its purchased and pending
     * lists once it completes.
     */
    private void QueryPurchasesUIThread()
    {
        if(billingClient == null)
        {
            Log("No billing service");
            PurchaseInfoFailed("Could not get any purchase information");
            return;
        }

        final PurchaseQuery query = new PurchaseQuery(billingClient, iapSupported, subsSupported, logEnabled);

        query.BeginQuery( new AsyncResult()
        {
            public void OnResult(boolean result)
            {
                boolean gotIap = query.GotIap();
                boolean gotSubs = query.GotSubs();

                // Fails if the overall result is false or neither the IAP nor the subscription
                // half returned data; one half alone is enough to report.
                if( (gotIap == false && gotSubs == false) || result == false )
                {
                    PurchaseInfoFailed( "Could not get any purchase information" );
                    return;
                }

                //All of the following lists are perfectly paired by index so they are stored separately for
                //easy interface with unity
                ArrayList<String> purchasedProductIds = query.GetPurchasedItems();
                ArrayList<String> purchasedData = query.GetPurchasedData();
                ArrayList<String> purchasedSignatures = query.GetPurchasedSignatures();

                ArrayList<String> pendingProductIds = query.GetPendingItems();
                ArrayList<String> pendingData = query.GetPendingData();
                ArrayList<String> pendingSignatures = query.GetPendingSignatures();

                PurchaseInfoReceived( purchasedProductIds.toArray(new String[purchasedProductIds.size()]),  purchasedData.toArray(new String[purchasedData.size()]), purchasedSignatures.toArray(new String[purchasedSignatures.size()]),
                        pendingProductIds.toArray(new String[pendingProductIds.size()]),  pendingData.toArray(new String[pendingData.size()]), pendingSignatures.toArray(new String[pendingSignatures.size()]));
            }
        });
    }

    public void Acknowledge(final String purchaseToken, final String productId, final String transactionId)
    {
        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AcknowledgeUIThread(purchaseToken, productId, transactionId);
            }
        });
    }

    /**
     * Guards run in order: non-empty token, client exists, client ready, product known. The
     * product lookup means the product must have come back from RequestProductInfo, even though
     * only the token is sent to the billing service.
     */
    private void AcknowledgeUIThread(final String purchaseToken, final String productId, final String transactionId)
    {
        if(purchaseToken == null || purchaseToken.isEmpty())
        {
            Log("AcknowledgeFailed No or empty purchase token");
            AcknowledgeFailed( purchaseToken, productId, transactionId );
            return;
        }

        if( billingClient == null )
        {
            Log("AcknowledgeFailed Billing client null");
            AcknowledgeFailed( purchaseToken, productId, transactionId );
            return;
        }

        if( billingClient.isReady() == false )
        {
            Log("AcknowledgeFailed Billing Client not ready");
            AcknowledgeFailed( purchaseToken, productId, transactionId );
            return;
        }

        SkuDetails details = productDetails.get(productId);
        if(details == null)
        {
            Log("AcknowledgeFailed Unknown product " + productId);
            AcknowledgeFailed( purchaseToken, productId, transactionId );
            return;
        }


        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();

        builder.setPurchaseToken(purchaseToken);

        final AcknowledgePurchaseParams acknowledgeParams = builder.build();



        // The outcome is only known in the listener; success and failure both echo back the
        // caller's token, product id and transaction id so the Unity side can match the reply.
        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener()
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log("AcknowledgeSuccess");
                    AcknowledgeSuccess( purchaseToken, productId, transactionId);
                }
                else
                {
                    Log("AcknowledgeFailed Error response code: " + billingResult.getDebugMessage());
                    AcknowledgeFailed( purchaseToken, productId, transactionId );
                }
            }
        });
    }

    public void Consume(final String purchaseToken, final String productId, final String transactionId)
    {
        unityActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ConsumeUIThread(purchaseToken, productId, transactionId );
            }
        });
    }

    /**
     * Mirrors AcknowledgeUIThread with the same guard order, but consumes the purchase so it can
     * be bought again.
     */
    private void ConsumeUIThread(final String purchaseToken, final String productId, final String transactionId)
    {

        if(purchaseToken == null || purchaseToken.isEmpty())
        {
            Log("ConsumeFailed No or empty purchase token");
            ConsumeFailed( purchaseToken, productId, transactionId );
            return;
        }

        if( billingClient == null )
        {
            Log("ConsumeFailed Billing client null");
            ConsumeFailed( purchaseToken, productId, transactionId );
            return;
        }

        if( billingClient.isReady() == false )
        {
            Log("ConsumeFailed Billing Client not ready");
            ConsumeFailed( purchaseToken, productId, transactionId );
            return;
        }

        SkuDetails details = productDetails.get(productId);
        if(details == null)
        {
            Log("ConsumeFailed Unknown product " + productId);
            ConsumeFailed( purchaseToken, productId, transactionId );
            return;
        }


        ConsumeParams.Builder builder = ConsumeParams.newBuilder();

        builder.setPurchaseToken( purchaseToken);

        final ConsumeParams consumeParams = builder.build();



        // The consumedToken argument is not used; the original purchaseToken is reported so the
        // reply matches the caller's request.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken)
            {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log("ConsumeSuccess");
                    ConsumeSuccess(purchaseToken, productId, transactionId);
                }
                else
                {
                    Log("ConsumeFailed Error response code: " + billingResult.getDebugMessage());
                    ConsumeFailed(purchaseToken, productId, transactionId);
                }
            }
        });

    }

    /**
     * Checks a purchase signature with SHA1withRSA. The data is encoded with the platform default
     * charset and the signature is Base64-decoded. Malformed Base64 throws
     * IllegalArgumentException from decode, which reaches the caller instead of becoming false.
     * Key and signature errors return false.
     */
    public boolean Verify(String data, String signature, String publicKey)
    {
        byte[] dataBytes = data.getBytes();
        byte[] signatureBytes = Base64.decode(signature.getBytes(), Base64.DEFAULT);


        try
        {
            PublicKey key = GetPublicKey( publicKey );
            // GetPublicKey returns null on a bad key, which counts as a failed verification.
            if( key == null )
            {
                return false;
            }

            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(dataBytes);

            return sig.verify(signatureBytes);

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (SignatureException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo into an RSA key; returns null when the algorithm
     * is unavailable or the key bytes are not a valid spec.
     */
    public PublicKey GetPublicKey(String encodedPublicKey)
    {
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec( decodedKey );
        try {
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return null;

    }

    //interface with google
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Purchases are reported only for an OK code with a non-empty list. Each purchase is
        // forwarded on its own with its original JSON and signature, and states other than
        // PURCHASED and PENDING are skipped without any notification.
        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0 )
        {
            for(int i = 0; i < purchases.size(); ++i)
            {
                Purchase purchase = purchases.get(i);

                String purchaseData = purchase.getOriginalJson();
                String purchaseSig = purchase.getSignature();

                int purchaseState = purchase.getPurchaseState();

                if(purchaseState == Purchase.PurchaseState.PURCHASED)
                {
                    PurchaseSuccess( purchaseData, purchaseSig );
                }
                else if(purchaseState == Purchase.PurchaseState.PENDING)
                {
                    PurchasePending( purchaseData, purchaseSig );
                }
            }
        }
        else
        {
            // Builds a hint about the list for the failure message. A null list gives "Data Does
            // not Exist", an empty list overrides "Data Exists" with "Empty list", and a non-empty
            // list with a non-OK code keeps "Data Exists".
            String dataString = "";

            if(purchases == null)
            {
                dataString = "Data Does not Exist";
            }
            else
            {
                dataString = "Data Exists";
            }
            if(purchases != null && purchases.size() == 0)
            {
                dataString = "Empty list";
            }

            // Even an OK code lands here when the list is null or empty, and is then reported as a
            // failure with ANDROID_BILLING_ERROR and that OK code.
            PurchaseFailed( "Purchase updated code is " + billingResult.getResponseCode() + ". " + dataString, ANDROID_BILLING_ERROR, billingResult.getResponseCode() );
        }
    }
};

/*
 * Robolectric tests that drive AndroidStore against the BillingClient, which plays an unpaid store
 * unless a test adds owned purchases, and check what is sent to Unity. Billing answers are posted
 * to the main looper, so a test calls Idle after each store call before reading results. Sent
 * messages are found in the log under tag Unity as Object.method(args). Last parses the args of
 * the newest matching message back into a JSON array.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreTest
{
    private AndroidStore store;

    @Before
    public void SetUp()
    {
        // ownedPurchases is static, so without this the purchases one test adds would carry into
        // the next test.
        BillingClient.ownedPurchases.clear();
        // Each test gets a new activity, set before anything that reads
        // UnityPlayer.currentActivity runs.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        store = new AndroidStore();
    }

    private static void Idle()
    {
        // Runs every task posted to the main looper so far, which is where the billing answers
        // arrive. Without this call the callbacks never run and nothing is sent to Unity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Init, then product info for in-app gem and coin and subscription vip, each followed by Idle,
     * so the connection and the details are in place before a test purchases or queries.
     */
    private void Connect()
    {
        store.Init(true, "Shop");
        Idle();
        store.RequestProductInfo(new String[] { "gem", "coin" }, new String[] { "vip" });
        Idle();
    }

    /** The arguments of the last message that the Unity object Shop got for this method. */
    private static JSONArray Last(String method) throws Exception
    {
        // The opening parenthesis in the prefix stops "Shop.Purchase" from matching longer names
        // such as PurchaseFailed.
        String prefix = "Shop." + method + "(";
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            // Keeps the last match, so after repeated sends the newest message is the one checked.
            if (item.msg.startsWith(prefix))
            {
                found = item.msg;
            }
        }
        assertNotNull(method + " was not sent", found);
        // Strips the prefix and the closing parenthesis. For example,
        // Shop.ConsumeSuccess(["t1","gem","tx1"]) gives ["t1","gem","tx1"].
        return new JSONArray(found.substring(prefix.length(), found.length() - 1));
    }

    private static Purchase NewPurchase(String id, String token, int state) throws Exception
    {
        // The JSON holds only id, token and state, and the signature is "sig-" plus the id, so the
        // tests can predict every value sent.
        String json = new JSONObject().put("productId", id).put("purchaseToken", token).put("purchaseState", state).toString();
        return new Purchase(json, "sig-" + id);
    }

    private static Purchase Own(String skuType, String id, String token, int state) throws Exception
    {
        Purchase purchase = NewPurchase(id, token, state);
        // Creates the type's list on first use, so later acknowledge, consume and purchase queries
        // find this token.
        BillingClient.ownedPurchases.computeIfAbsent(skuType, k -> new ArrayList<Purchase>()).add(purchase);
        return purchase;
    }

    private static BillingResult Result(int code)
    {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void InitReportsSupportToUnity() throws Exception
    {
        store.Init(false, "Shop");
        assertNotNull(store.GetInterface());
        Idle();
        // Support is reported only once the looper runs, and each support message carries no
        // arguments, hence "[]".
        assertEquals("[]", Last("OnIAPSupported").toString());
        assertEquals("[]", Last("OnSubsSupported").toString());
    }

    @Test
    public void ProductInfoSendsEachTypesDetails() throws Exception
    {
        Connect();
        JSONArray info = Last("ProductInfoReceived");
        // The first argument is the in-app array in request order, so index 1 is coin. The second
        // argument is the subscription array.
        assertEquals("coin", new JSONObject(info.getJSONArray(0).getString(1)).getString("productId"));
        assertEquals("subs", new JSONObject(info.getJSONArray(1).getString(0)).getString("type"));
    }

    @Test
    public void ProductInfoFailsWhenBothQueriesFail() throws Exception
    {
        Connect();
        // After Cleanup the connection is ended, so both detail queries answer disconnected.
        store.Cleanup();
        store.RequestProductInfo(new String[] { "gem" }, new String[] { "vip" });
        Idle();
        assertEquals("[\"Failed Iap\"]", Last("ProductInfoFailed").toString());
    }

    @Test
    public void PurchaseOfAnUnpaidStoreFailsWithTheStoreCode() throws Exception
    {
        Connect();
        store.Purchase("gem", false);
        Idle();
        // The BillingClient ends every flow as cancelled, with code 1 and a null list. The last
        // number follows the billing code.
        assertEquals("[\"Purchase updated code is 1. Data Does not Exist\",1,1]", Last("PurchaseFailed").toString());
    }

    @Test
    public void PurchaseIsRefusedBeforeConnectionAndBeforeProductInfo() throws Exception
    {
        store.Init(false, "Shop");
        // Before Idle the connection is not set up yet, so the purchase is refused at once. After
        // Idle it is refused because no product info was requested.
        store.Purchase("gem", false);
        assertEquals("[\"Iap type not supported\",0,0]", Last("PurchaseFailed").toString());
        Idle();
        store.Purchase("gem", false);
        Idle();
        assertEquals("[\"Null sku details for product idgem\",0,0]", Last("PurchaseFailed").toString());
    }

    @Test
    public void PurchasesUpdatedReportsEachState() throws Exception
    {
        store.Init(false, "Shop");
        Purchase bought = NewPurchase("gem", "t1", 0);
        Purchase pending = NewPurchase("coin", "t2", 4);
        // Init was not idled, so no support messages are logged yet. The count of two Unity
        // messages therefore shows that state 0 and state 4 each sent one message and state 7 sent
        // nothing.
        store.onPurchasesUpdated(Result(0), Arrays.asList(bought, NewPurchase("odd", "t3", 7), pending));
        assertEquals(new JSONArray(Arrays.asList(bought.getOriginalJson(), "sig-gem")).toString(), Last("PurchaseSuccess").toString());
        assertEquals(new JSONArray(Arrays.asList(pending.getOriginalJson(), "sig-coin")).toString(), Last("PurchasePending").toString());
        assertEquals(2, ShadowLog.getLogsForTag("Unity").size());

        // A failing code with a null list and an OK code with an empty list both end in
        // PurchaseFailed and differ only in the text. The middle value is 1 in both.
        store.onPurchasesUpdated(Result(7), null);
        assertEquals("[\"Purchase updated code is 7. Data Does not Exist\",1,7]", Last("PurchaseFailed").toString());
        store.onPurchasesUpdated(Result(0), new ArrayList<Purchase>());
        assertEquals("[\"Purchase updated code is 0. Empty list\",1,0]", Last("PurchaseFailed").toString());
    }

    @Test
    public void QueryPurchasesPairsTheLists() throws Exception
    {
        Connect();
        // gem is purchased and coin pending in-app, and vip is purchased as a subscription. In-app
        // entries come first because that query is posted first.
        Purchase gem = Own(BillingClient.SkuType.INAPP, "gem", "t1", 0);
        Purchase coin = Own(BillingClient.SkuType.INAPP, "coin", "t2", 4);
        Own(BillingClient.SkuType.SUBS, "vip", "t3", 0);
        store.QueryPurchases();
        Idle();
        JSONArray info = Last("PurchaseInfoReceived");
        assertEquals("[\"gem\",\"vip\"]", info.getJSONArray(0).toString());
        assertEquals(gem.getOriginalJson(), info.getJSONArray(1).getString(0));
        assertEquals("[\"sig-gem\",\"sig-vip\"]", info.getJSONArray(2).toString());
        assertEquals("[\"coin\"]", info.getJSONArray(3).toString());
        assertEquals(coin.getOriginalJson(), info.getJSONArray(4).getString(0));
        assertEquals("[\"sig-coin\"]", info.getJSONArray(5).toString());

        // After Cleanup both queries answer disconnected, so no type succeeds and the failure
        // message is sent.
        store.Cleanup();
        store.QueryPurchases();
        Idle();
        assertEquals("[\"Could not get any purchase information\"]", Last("PurchaseInfoFailed").toString());
    }

    @Test
    public void AcknowledgeAndConsumeAnOwnedToken() throws Exception
    {
        Connect();
        Own(BillingClient.SkuType.INAPP, "gem", "t1", 0);
        // Acknowledging leaves the token owned, so the first consume of t1 succeeds. Consuming
        // drops the token, so the second consume fails.
        store.Acknowledge("t1", "gem", "tx1");
        Idle();
        assertEquals("[\"t1\",\"gem\",\"tx1\"]", Last("AcknowledgeSuccess").toString());
        store.Consume("t1", "gem", "tx1");
        Idle();
        assertEquals("[\"t1\",\"gem\",\"tx1\"]", Last("ConsumeSuccess").toString());
        store.Consume("t1", "gem", "tx2");
        Idle();
        assertEquals("[\"t1\",\"gem\",\"tx2\"]", Last("ConsumeFailed").toString());
    }

    @Test
    public void AcknowledgeAndConsumeFailOnEmptyTokenAndUnknownProduct() throws Exception
    {
        Connect();
        Own(BillingClient.SkuType.INAPP, "ruby", "t9", 0);
        // An empty token, and an owned token whose product ruby is not among the ids Connect
        // requested. Both requests must fail for acknowledge and for consume.
        String[][] requests = { { "", "gem", "tx1" }, { "t9", "ruby", "tx2" } };
        for (String[] request : requests)
        {
            store.Acknowledge(request[0], request[1], request[2]);
            store.Consume(request[0], request[1], request[2]);
            Idle();
            assertEquals(new JSONArray(Arrays.asList(request)).toString(), Last("AcknowledgeFailed").toString());
            assertEquals(new JSONArray(Arrays.asList(request)).toString(), Last("ConsumeFailed").toString());
        }
    }

    @Test
    public void CleanupEndsTheConnection() throws Exception
    {
        Connect();
        Own(BillingClient.SkuType.INAPP, "gem", "t1", 0);
        store.Cleanup();
        store.Acknowledge("t1", "gem", "tx1");
        store.Consume("t1", "gem", "tx1");
        Idle();
        assertEquals("[\"t1\",\"gem\",\"tx1\"]", Last("AcknowledgeFailed").toString());
        assertEquals("[\"t1\",\"gem\",\"tx1\"]", Last("ConsumeFailed").toString());
        // The log must give the not-ready reason, which tells these failures apart from not-owned
        // ones.
        String log = ShadowLog.getLogsForTag("AndroidStore").toString();
        assertTrue(log.contains("AcknowledgeFailed Billing Client not ready"));
        assertTrue(log.contains("ConsumeFailed Billing Client not ready"));
    }

    @Test
    public void VerifyAcceptsOnlyTheKeysSignatureOfTheData() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Makes a fresh RSA key. The data is signed with SHA1withRSA, and both signature and key
        // are Base64, the form Verify takes.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"gem\"}".getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(store.Verify("{\"productId\":\"gem\"}", signature, publicKey));
        assertFalse(store.Verify("{\"productId\":\"ruby\"}", signature, publicKey));
        // A key string that does not decode to a valid public key must give false rather than an
        // exception.
        assertFalse(store.Verify("{\"productId\":\"gem\"}", signature, "AAAA"));
    }
}

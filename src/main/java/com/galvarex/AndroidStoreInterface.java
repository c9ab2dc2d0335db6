/*
 * Each store event becomes exactly one UnitySendMessage to the object named at construction. Every
 * public method hands its own name and its arguments to Send. Send packs the arguments into a JSON
 * array, turning ArrayHolder arguments into nested arrays, and logs the send through the store
 * before it goes out. Nothing is returned to the caller, and no state changes after construction.
 */
package com.galvarex;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

/**
 * Sends the store's results to the Unity object named in Init. Each method calls the Unity method
 * of its own name, with a JSON array of its arguments as the message.
 */
public class AndroidStoreInterface
{
    private String unityObjectName;

    /**
     * Used only for its Log method, so every message sent is first written to the store's log.
     */
    private AndroidStore store;

    AndroidStoreInterface(String unityObjectName, AndroidStore store)
    {
        this.unityObjectName = unityObjectName;
        this.store = store;
    }

    /**
     * Argument order becomes array order, and no arguments give "[]". For example,
     * PurchaseFailed("Iap type not supported", 0, 0) sends ["Iap type not supported",0,0].
     */
    private void Send(String methodName, Object... args)
    {
        JSONArray message = new JSONArray();
        for (Object arg : args)
        {
            // An ArrayHolder becomes a nested JSON array rather than the object itself. Any other
            // value is put as it is, so ints stay JSON numbers and strings stay JSON strings.
            message.put(arg instanceof ArrayHolder ? ((ArrayHolder) arg).ToJSONArray() : arg);
        }
        store.Log("Sending " + methodName + " to " + unityObjectName);
        // Unity receives the array only as text, so its handler has to parse the string back into
        // a JSON array.
        UnityPlayer.UnitySendMessage(unityObjectName, methodName, message.toString());
    }

    public void OnIAPSupported()
    {
        Send("OnIAPSupported");
    }

    public void OnIAPNotSupported()
    {
        Send("OnIAPNotSupported");
    }

    public void OnSubsSupported()
    {
        Send("OnSubsSupported");
    }

    public void OnSubsNotSupported()
    {
        Send("OnSubsNotSupported");
    }

    public void ProductInfoReceived(ArrayHolder inappInfo, ArrayHolder subsInfo)
    {
        Send("ProductInfoReceived", inappInfo, subsInfo);
    }

    public void ProductInfoFailed(String message)
    {
        Send("ProductInfoFailed", message);
    }

    public void PurchaseFailed(String message, int galvarexError, int storeError)
    {
        Send("PurchaseFailed", message, galvarexError, storeError);
    }

    public void PurchaseSuccess(String data, String signature)
    {
        Send("PurchaseSuccess", data, signature);
    }

    public void PurchasePending(String data, String signature)
    {
        Send("PurchasePending", data, signature);
    }

    public void PurchaseInfoFailed(String message)
    {
        Send("PurchaseInfoFailed", message);
    }

    /**
     * The six arrays arrive as one six-element array of arrays, in this order. The first three
     * pair purchased entries by index, and the last three pair pending ones.
     */
    public void PurchaseInfoReceived(ArrayHolder productIds, ArrayHolder data, ArrayHolder signatures,
        ArrayHolder productIdsPending, ArrayHolder dataPending, ArrayHolder signaturesPending)
    {
        Send("PurchaseInfoReceived", productIds, data, signatures, productIdsPending, dataPending, signaturesPending);
    }

    public void ConsumeFailed(String purchaseToken, String productId, String transactionId)
    {
        Send("ConsumeFailed", purchaseToken, productId, transactionId);
    }

    public void ConsumeSuccess(String purchaseToken, String productId, String transactionId)
    {
        Send("ConsumeSuccess", purchaseToken, productId, transactionId);
    }

    public void AcknowledgeSuccess(String purchaseToken, String productId, String transactionId)
    {
        Send("AcknowledgeSuccess", purchaseToken, productId, transactionId);
    }

    public void AcknowledgeFailed(String purchaseToken, String productId, String transactionId)
    {
        Send("AcknowledgeFailed", purchaseToken, productId, transactionId);
    }
}

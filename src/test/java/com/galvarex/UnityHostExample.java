/*
 * Calls each store method once, in the order a Unity game would, idling the main looper after each
 * so the answers print as they come. It then takes the web view from creation to removal and
 * prints its state after each step. Comma-separated ids come from the properties inapp and subs,
 * and the first in-app id is used for the purchase, acknowledge and consume calls.
 */
package com.galvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvarex.web.WebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import galvarex.com.core.R;

/**
 * Does the Unity host's part and no more, under Robolectric: builds the activity, creates the
 * plug-in's classes and drives the store and web view jobs with input from -D properties, printing
 * what Unity receives and what the web view shows. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    private static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void Run()
    {
        // Without this, Robolectric keeps log lines only in memory, and the messages sent to Unity
        // would not be printed.
        ShadowLog.stream = System.out;
        // Splits on commas, so -Dinapp=gem,coin gives two ids.
        String[] inappIds = System.getProperty("inapp", "gem").split(",");
        String[] subsIds = System.getProperty("subs", "vip").split(",");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        AndroidStore store = new AndroidStore();
        store.Init(true, "Store");
        System.out.println("GetInterface: " + store.GetInterface());
        Idle();
        store.RequestProductInfo(inappIds, subsIds);
        Idle();
        store.Purchase(inappIds[0], false);
        Idle();
        store.QueryPurchases();
        Idle();
        // The store owns no purchases here, so the billing answers for this fixed token are
        // not-owned.
        store.Acknowledge("token", inappIds[0], "transaction");
        Idle();
        store.Consume("token", inappIds[0], "transaction");
        Idle();
        System.out.println("Verify: " + store.Verify(System.getProperty("data", ""), System.getProperty("signature", ""), System.getProperty("publicKey", "")));
        store.Cleanup();
        Idle();

        // The web view's calls run on the activity's UI thread. Under Robolectric that is this
        // thread, so the views can be read right after each call without idling.
        WebView webView = new WebView(false, 0, 0, "Close");
        webView.setJavaScriptEnabled(true);
        webView.loadUrl(System.getProperty("url", "https://example.org/"));
        webView.setVisible(true);
        android.webkit.WebView page = (android.webkit.WebView) activity.findViewById(R.id.webView);
        View layout = (View) page.getParent();
        System.out.println("Web view: visible " + (layout.getVisibility() == View.VISIBLE) + ", url " + shadowOf(page).getLastLoadedUrl()
                + ", close text " + ((TextView) activity.findViewById(R.id.closeText)).getText());
        // The click goes through WebView.onClick, which hides the page because this view has no
        // hitbox.
        activity.findViewById(R.id.closeButton).performClick();
        System.out.println("Web view after close: visible " + (layout.getVisibility() == View.VISIBLE));
        webView.remove();
        System.out.println("Web view removed: " + (activity.findViewById(R.id.webView) == null));
    }
}

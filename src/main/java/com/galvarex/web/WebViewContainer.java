/*
 * Builds a full-screen overlay with a web view, a progress bar and a close control, and attaches
 * it hidden to the current Unity activity. The supplied WebView object serves as the page client
 * and as the click listener for either the hitbox button or the close button. Callers then load
 * URLs and toggle visibility. After remove, the layout reference is null, so setVisible must not
 * be called again.
 */
package com.galvarex.web;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import galvarex.com.core.R;

public class WebViewContainer
{
	private static final String     TAG           = "WebViewContainer";

	private RelativeLayout         m_rootLayout;
	private android.webkit.WebView m_webView;
	private ProgressBar            m_progressBar;

	public WebViewContainer(WebView webViewClient, boolean hitbox, double width, double height, String buttonText)
	{
		Log.d(TAG, "Constructor");
		final Activity currentActivity = UnityPlayer.currentActivity;
		
		final View decorView = currentActivity.getWindow().getDecorView().getRootView();
		
		if (decorView instanceof ViewGroup)
		{
			ViewGroup rootView = (ViewGroup) decorView;
			
			LayoutInflater inflater      = LayoutInflater.from(currentActivity);
			// Passing the root as parent without attaching gives the inflated layout params suited
			// to that root; attaching happens later through addContentView.
			m_rootLayout = (RelativeLayout) inflater.inflate(R.layout.webview, rootView, false);
		}
		else
		{
			LayoutInflater inflater      = LayoutInflater.from(currentActivity);
			m_rootLayout = (RelativeLayout) inflater.inflate(R.layout.webview, null);
		}
		
		// The overlay stays hidden until setVisible(true) is called.
		m_rootLayout.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		currentActivity.addContentView(m_rootLayout, params);

		// These lookups search the activity's content, so they find the overlay's views only after
		// addContentView above has attached it.
		m_webView = currentActivity.findViewById(R.id.webView);
		m_progressBar = currentActivity.findViewById(R.id.progressBar);
		
		final ImageButton closeButton = currentActivity.findViewById(R.id.closeButton);

		// With a hitbox, clicks on the sized hitbox button reach the client; otherwise only the
		// close button is wired.
		if (hitbox)
		{
			Button hitboxButton = currentActivity.findViewById(R.id.hitboxButton);
			hitboxButton.setOnClickListener(webViewClient);
			// Hitbox size is given as a fraction of the root view's size
			hitboxButton.setMinimumWidth((int)(width * decorView.getWidth()));
			// For example, a height of 0.25 on a 1920-pixel-tall root gives a minimum height of
			// 480.
			hitboxButton.setMinimumHeight((int)(height * decorView.getHeight()));
		}
		else
		{
			closeButton.setOnClickListener(webViewClient);
		}
		
		TextView closeText = currentActivity.findViewById(R.id.closeText);
		closeText.setText(buttonText);
		
		m_webView.setWebViewClient(webViewClient);
		
		m_webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(android.webkit.WebView view, int progress) {
		        // Below 100 the bar is shown with the current value, for example 40; at 100 it is
		        // hidden because loading has finished.
		        if (progress < 100) {
		            m_progressBar.setVisibility(ProgressBar.VISIBLE);
		            m_progressBar.setProgress(progress);
		        } else {
		            m_progressBar.setVisibility(ProgressBar.GONE);
		        }
		    }
		});
		
		m_webView.setFocusable(true);
		m_webView.setFocusableInTouchMode(true);
	}

	public void loadUrl(String url)
	{
		m_webView.loadUrl(url);
	}
	
	public void remove()
	{
		// Detaches the overlay from the parent that addContentView placed it in.
		ViewGroup parent = (ViewGroup) m_rootLayout.getParent();
		parent.removeView(m_rootLayout);
		m_rootLayout = null;
	}
	
	public void setVisible(boolean visible)
	{
		if(visible)
		{
			m_rootLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_rootLayout.setVisibility(View.GONE);
		}
	}
	
	public void setJavaScriptEnabled(boolean enabled)
	{
		m_webView.getSettings().setJavaScriptEnabled(enabled);
	}
}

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

/**
 * Wraps the webview layout, added over the current Unity activity's content. It starts hidden
 * until setVisible(true) is called.
 */
public class WebViewContainer
{
	private static final String     TAG           = "WebViewContainer";

	private RelativeLayout         m_rootLayout;
	private android.webkit.WebView m_webView;
	private ProgressBar            m_progressBar;

	public WebViewContainer(WebView webViewClient, boolean hitbox, double width, double height, String buttonText)
	{
		Log.d(TAG, "Constructor");
		int layoutMatchParent  = ViewGroup.LayoutParams.MATCH_PARENT;
		
		final Activity currentActivity = UnityPlayer.currentActivity;
		
		final View myView = currentActivity.getWindow().getDecorView().getRootView();
		
		if (myView instanceof ViewGroup)
		{
			ViewGroup rootView = (ViewGroup) myView;
			
			LayoutInflater inflater      = LayoutInflater.from(currentActivity);
			// Passing rootView with attachToRoot false lets the layout's params resolve against a
			// parent without attaching it. addContentView below does the attaching.
			m_rootLayout = (RelativeLayout) inflater.inflate(R.layout.webview, rootView, false);
		}
		else
		{
			LayoutInflater inflater      = LayoutInflater.from(currentActivity);
			m_rootLayout = (RelativeLayout) inflater.inflate(R.layout.webview, null);
		}
		
		m_rootLayout.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutMatchParent, layoutMatchParent);
		
		currentActivity.addContentView(m_rootLayout, params);

		// These lookups go through the activity, so they find the views only after addContentView
		// has attached the layout.
		m_webView = (android.webkit.WebView) currentActivity.findViewById(R.id.webView);
		m_progressBar = (ProgressBar) currentActivity.findViewById(R.id.progressBar);
		
		final ImageButton closeButton = (ImageButton)currentActivity.findViewById(R.id.closeButton);

		// With a hitbox, only the hitbox button gets the click listener. The close button then
		// gets none.
		if (hitbox)
		{
			Button hitboxButton = (Button) currentActivity.findViewById(R.id.hitboxButton);
			hitboxButton.setOnClickListener(webViewClient);
			View layout = (View) hitboxButton.getParent();
			// Hitbox size is given as a fraction of the root view's size
			hitboxButton.setMinimumWidth((int)(width * (double)myView.getWidth()));
			hitboxButton.setMinimumHeight((int)(height * (double)myView.getHeight()));
		}
		else
		{
			closeButton.setOnClickListener(webViewClient);
		}
		
		TextView closeText = (TextView) currentActivity.findViewById(R.id.closeText);
		closeText.setText(buttonText);
		
		m_webView.setWebViewClient(webViewClient);
		
		m_webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(android.webkit.WebView view, int progress) {
		        // The bar shows while a page loads and hides once progress reaches 100.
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
		ViewGroup parent = (ViewGroup) m_rootLayout.getParent();
		parent.removeView(m_rootLayout);
		// After this, setVisible fails on the null layout, so remove must be the last layout call.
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

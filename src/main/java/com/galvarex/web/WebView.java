package com.galvarex.web;

import android.view.View;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * The web view that Unity creates. It builds a WebViewContainer over the current Unity activity and
 * hands each call on to it, on the activity's UI thread, so the views are touched there only. The
 * close button, or the hitbox when there is one, hides the page.
 */
public class WebView extends WebViewClient implements View.OnClickListener
{
	private WebViewContainer m_container;

	public WebView(final boolean hitbox, final double width, final double height, final String buttonText)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_container = new WebViewContainer(WebView.this, hitbox, width, height, buttonText);
			}
		});
	}

	private void runOnUiThread(Runnable action)
	{
		UnityPlayer.currentActivity.runOnUiThread(action);
	}

	public void loadUrl(final String url)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_container.loadUrl(url);
			}
		});
	}

	public void setVisible(final boolean visible)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_container.setVisible(visible);
			}
		});
	}

	public void setJavaScriptEnabled(final boolean enabled)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_container.setJavaScriptEnabled(enabled);
			}
		});
	}

	public void remove()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_container.remove();
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		setVisible(false);
	}
}

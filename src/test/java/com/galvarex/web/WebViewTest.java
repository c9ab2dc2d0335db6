/*
 * Tests for the web view. Each test builds a fresh activity, sets it as
 * UnityPlayer.currentActivity, then finds the views by id to check the page, the progress bar and
 * the hide and remove behaviour. No idling is needed, because posting to the UI thread from the
 * test's main thread runs the work at once.
 */
package com.galvarex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galvarex.com.core.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	private Activity m_activity;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = m_activity;
	}

	@Test
	public void showsThePageLoadingWithTheCloseText()
	{
		WebView webView = new WebView(false, 0, 0, "Close");
		webView.setJavaScriptEnabled(true);
		webView.loadUrl("https://example.org/");
		webView.setVisible(true);

		android.webkit.WebView page = (android.webkit.WebView) m_activity.findViewById(R.id.webView);
		// Visibility is set on the page's parent layout, not on the web view itself.
		assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
		assertEquals("https://example.org/", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertEquals("Close", ((TextView) m_activity.findViewById(R.id.closeText)).getText().toString());

		ProgressBar progressBar = (ProgressBar) m_activity.findViewById(R.id.progressBar);
		// Progress below 100 shows the bar with that value, and 100 hides it with GONE.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		assertEquals(40, progressBar.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, progressBar.getVisibility());
	}

	@Test
	public void closeButtonHidesAndRemoveTakesThePageOut()
	{
		WebView webView = new WebView(false, 0, 0, "Close");
		webView.setVisible(true);
		View page = (View) m_activity.findViewById(R.id.webView).getParent();
		// Without a hitbox, clicking the hitbox button leaves the page shown, and only the close
		// button hides it.
		m_activity.findViewById(R.id.hitboxButton).performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		m_activity.findViewById(R.id.closeButton).performClick();
		assertEquals(View.GONE, page.getVisibility());

		// remove takes the layout out of the activity, so the layout has no parent and its ids can
		// no longer be found.
		webView.remove();
		assertNull(page.getParent());
		assertNull(m_activity.findViewById(R.id.webView));
	}

	@Test
	public void withAHitboxOnlyTheHitboxHides()
	{
		// Width and height are fractions of the decor view: 0.5 and 0.25 give half its width and a
		// quarter of its height as the hitbox's minimum size.
		WebView webView = new WebView(true, 0.5, 0.25, "Close");
		webView.setVisible(true);
		View page = (View) m_activity.findViewById(R.id.webView).getParent();
		View hitbox = m_activity.findViewById(R.id.hitboxButton);
		View decor = m_activity.getWindow().getDecorView();
		assertEquals(decor.getWidth() / 2, hitbox.getMinimumWidth());
		assertEquals(decor.getHeight() / 4, hitbox.getMinimumHeight());
		// With a hitbox the close button leaves the page shown, and only the hitbox hides it.
		m_activity.findViewById(R.id.closeButton).performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		hitbox.performClick();
		assertEquals(View.GONE, page.getVisibility());
	}
}

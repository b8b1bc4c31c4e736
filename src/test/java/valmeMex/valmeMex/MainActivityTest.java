/*
 * checks under Robolectric that launching MainActivity installs MainWebViewClient, turns on
 * JavaScript and loads the start page while the loading view shows; the first finished page then
 * hides that view and clears history, and a later finish does not clear it again
 */
package valmeMex.valmeMex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import valmeMex.valmeMex.activities.MainActivity;
import valmeMex.valmeMex.web.MainWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchLoadsTheStartPageBehindTheLoadingView() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		WebView webView = activity.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(webView);
		WebViewClient client = shadow.getWebViewClient();
		View loadingView = activity.findViewById(R.id.loading_view);

		assertTrue(client instanceof MainWebViewClient);
		assertEquals("https://www.appsheet.com/start/" + BuildConfig.W_APPLICATION_GUID, shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, loadingView.getVisibility());

		client.onPageFinished(webView, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, loadingView.getVisibility());
		assertTrue(shadow.wasClearHistoryCalled());

		// a fresh view is needed because the first view's record of clearHistory stays true; the
		// flag was already read and reset by the first finish, so no clear is expected here
		WebView secondView = new WebView(activity);
		client.onPageFinished(secondView, "https://www.appsheet.com/next");
		assertFalse(shadowOf(secondView).wasClearHistoryCalled());
	}
}

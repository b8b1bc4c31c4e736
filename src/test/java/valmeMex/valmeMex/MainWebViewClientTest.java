/*
 * drives the MainWebViewClient that a launched MainActivity installs, and checks the results in
 * turn: scheme links start intents, jeenee_method urls move the loading view or open
 * ExternalContentActivity, ordinary links load in place while some paths are left to the view,
 * cached and photo requests are served from files, and SSL errors pass in one case only; JUnit
 * runs launch before each test, so every test starts with a new activity and view
 */
package valmeMex.valmeMex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import valmeMex.valmeMex.activities.ExternalContentActivity;
import valmeMex.valmeMex.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewClientTest {
	/**
	 * base of every test url, matching the host of the start page
	 */
	private static final String SITE = "https://www.appsheet.com/";
	private MainActivity activity;
	private ShadowActivity shadowActivity;
	private WebView webView;
	private WebViewClient client;
	private View loadingView;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		shadowActivity = shadowOf(activity);
		webView = activity.findViewById(R.id.web_view);
		client = shadowOf(webView).getWebViewClient();
		loadingView = activity.findViewById(R.id.loading_view);
	}

	@Test
	public void schemeLinksStartTheirIntents() {
		// the mailto query is split into the subject and body extras, "Hi" and "Yo"
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.org?subject=Hi&body=Yo"));
		// started intents come back one at a time in the order they were started, so each check
		// reads the intent from the call just before it
		Intent mail = shadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] { "a@b.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(client.shouldOverrideUrlLoading(webView, "sms:555"));
		Intent sms = shadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("sms:555"), sms.getData());

		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:555"));
		Intent tel = shadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals(Uri.parse("tel:555"), tel.getData());
	}

	@Test
	public void urlActionsRunTheirHandlers() {
		// the first finish hides the loading view and uses up the clear-history flag, so the
		// VISIBLE that follows can only come from StartSpinner
		client.onPageFinished(webView, SITE);
		assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "a?jeenee_method=1&method=StartSpinner"));
		assertEquals(View.VISIBLE, loadingView.getVisibility());
		client.shouldOverrideUrlLoading(webView, SITE + "a?jeenee_method=1&method=StopSpinner");
		assertEquals(View.GONE, loadingView.getVisibility());

		// an unknown method changes nothing: the view stays gone and no activity is started
		client.shouldOverrideUrlLoading(webView, SITE + "a?jeenee_method=1&method=Unknown");
		assertEquals(View.GONE, loadingView.getVisibility());
		assertNull(shadowActivity.getNextStartedActivity());

		// TargetBlank hands the whole url, query included, to ExternalContentActivity, which is
		// then built from that same intent to show that it loads this url
		String blank = SITE + "a?jeenee_method=1&method=TargetBlank";
		client.shouldOverrideUrlLoading(webView, blank);
		Intent intent = shadowActivity.getNextStartedActivity();
		assertEquals(ExternalContentActivity.class.getName(), intent.getComponent().getClassName());
		ExternalContentActivity external = Robolectric.buildActivity(ExternalContentActivity.class, intent).setup().get();
		WebView externalView = (WebView) shadowOf(external).getContentView();
		assertEquals(blank, shadowOf(externalView).getLastLoadedUrl());
	}

	@Test
	public void ordinaryLinksLoadHereAndBlacklistedOnesAreLeftToTheView() {
		// true here means the client loaded the link into this same view itself
		assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "table"));
		assertEquals(SITE + "table", shadowOf(webView).getLastLoadedUrl());

		// false leaves the load to the WebView, so the client loads nothing and the last url is
		// still the table page
		assertFalse(client.shouldOverrideUrlLoading(webView, SITE + "Account/Login"));
		assertFalse(client.shouldOverrideUrlLoading(webView, SITE + "jeenee_url?path=x"));
		assertEquals(SITE + "table", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cachedUrlsAndPhotosAreServedFromFiles() throws Exception {
		String url = SITE + "logo.png";
		// the cache file name is the whole url passed through Uri.encode, under "offline" in the
		// cache directory, as OfflineCache looks it up
		File cached = new File(activity.getCacheDir(), "offline/" + Uri.encode(url));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2 });
		WebResourceResponse response = client.shouldInterceptRequest(webView, url);
		// the mime type comes from the url's .png extension, not from the file's bytes
		assertEquals("image/png", response.getMimeType());
		assertArrayEquals(new byte[] { 1, 2 }, response.getData().readAllBytes());

		File photo = new File(activity.getFilesDir(), "photos/token1");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 3 });
		// the path parameter is the photo token, read from "photos" in the files directory and
		// served as image/jpeg
		response = client.shouldInterceptRequest(webView, SITE + "jeenee_url?path=token1");
		assertEquals("image/jpeg", response.getMimeType());
		assertArrayEquals(new byte[] { 3 }, response.getData().readAllBytes());

		// a missing photo gives null, so the request goes on as a normal load
		assertNull(client.shouldInterceptRequest(webView, SITE + "jeenee_url?path=missing"));
	}

	@Test
	public void sslErrorsProceedOnlyForTheBundledCertificateOfTheTrustedHost() throws Exception {
		// the bundled certificate comes from the app's assets; the other one from the test
		// resources
		X509Certificate bundled = certificate(activity.getAssets().open("appsheet.com-ssl-certificate.txt"));
		X509Certificate other = certificate(getClass().getResourceAsStream("/other-certificate.pem"));

		// only SSL_UNTRUSTED with the bundled certificate proceeds; an expired certificate or a
		// different certificate is cancelled
		assertEquals("proceed", sslDecision(SslError.SSL_UNTRUSTED, bundled));
		assertEquals("cancel", sslDecision(SslError.SSL_EXPIRED, bundled));
		assertEquals("cancel", sslDecision(SslError.SSL_UNTRUSTED, other));
		// the same error and certificate are cancelled once the view's last url is on appsheet.com
		// without www, so the page host also decides
		webView.loadUrl("https://appsheet.com/");
		assertEquals("cancel", sslDecision(SslError.SSL_UNTRUSTED, bundled));
	}

	private static X509Certificate certificate(InputStream stream) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(stream);
	}

	/**
	 * returns "proceed" or "cancel" by which handler method the client called, or null if it
	 * called neither
	 */
	private String sslDecision(int error, X509Certificate served) {
		String[] decision = new String[1];
		client.onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void proceed() {
				decision[0] = "proceed";
			}

			@Override
			public void cancel() {
				decision[0] = "cancel";
			}
		}, new SslError(error, new SslCertificate(served)));
		return decision[0];
	}
}

package valmeMex.valmeMex.web;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import valmeMex.valmeMex.activities.ExternalContentActivity;
import valmeMex.valmeMex.activities.MainActivity;
import valmeMex.valmeMex.helpers.Logger;
import valmeMex.valmeMex.helpers.ShareManager;
import valmeMex.valmeMex.storage.OfflineCache;
import valmeMex.valmeMex.storage.PhotoStorage;
import valmeMex.valmeMex.util.Util;

public class MainWebViewClient extends WebViewClient {
	private static final String URL_PHOTO_INDICATOR = "jeenee_url";
	private static final String URL_METHOD_INDICATOR = "jeenee_method";
	private PhotoStorage photoStorage;
	private OfflineCache offlineCache;
	private MainActivity mainActivity;

	private Map<String, UrlOverrideHandler> overrideUrlHandlers;
	/**
	 * Matched against the lowercased URL without the method indicator, so entries must be
	 * lowercase and "jeenee" stops no URL action. Any match makes
	 * shouldOverrideUrlLoading return false, and the WebView then loads the URL itself.
	 */
	private String[] blacklistedUrlOverrideSubstrings = new String[] { "_page=", "jeenee", "about:blank", "account/login" };

	public MainWebViewClient(MainActivity mainActivity, OfflineCache offlineCache, PhotoStorage photoStorage) {
		// The handlers read the mainActivity field when they run, not when they are built, so
		// assigning the fields afterwards is fine.
		initOverrideUrlHandlers();

		this.offlineCache = offlineCache;
		this.photoStorage = photoStorage;
		this.mainActivity = mainActivity;
	}

	/// <summary>
	/// creates the overide url handlers
	/// </summary>
	private void initOverrideUrlHandlers() {
		overrideUrlHandlers = new HashMap<>();

		// Keys are the value of the "method" query parameter. HashMap lookup is case-sensitive, so
		// "startspinner" finds no handler.
		overrideUrlHandlers.put("StartSpinner", new UrlOverrideHandler() {
			@Override
			public void OverrideUrl(String url) {
				mainActivity.showLoadingView();
			}
		});

		overrideUrlHandlers.put("StopSpinner", new UrlOverrideHandler() {
			@Override
			public void OverrideUrl(String url) {
				mainActivity.hideLoadingView();
			}
		});

		overrideUrlHandlers.put("TargetBlank", new UrlOverrideHandler() {
			@Override
			public void OverrideUrl(String url) {
				Intent intent = new Intent(mainActivity, ExternalContentActivity.class);
				intent.putExtra("url", url);
				mainActivity.startActivity(intent);
			}
		});
	}

	/// <summary>
	/// helper method to check if any of the blacklisted substrings are contained within
	/// the lowercased url, leaving out the method indicator
	/// </summary>
	private boolean isBlacklistedOverrideUrl(String url) {
		boolean result = false;
		// A null URL throws here.
		String lcase = url.toLowerCase().replace(URL_METHOD_INDICATOR, "");
		for (String blackListedSubstring : blacklistedUrlOverrideSubstrings) {
			if (lcase.contains(blackListedSubstring)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/// <summary>
	/// allows us to continue loading the page even if the response has an ssl error, but only if all of these are true:
	/// - the url's host is www.appsheet.com. if the host is not www.appsheet.com we cancel the request
	/// - the error is an SSL_UNTRUSTED error
	/// - the X509Certificate from the SslCertificate property equals the known certificate bundled in the assets
	/// 
	/// if this was a request to a domain that wasn't www.appsheet.com then it is never proceeded
	/// </summary>
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		try {
			// we only allow ssl errors if they're from www.appsheet.com.
			URL url = new URL(view.getUrl());

			// The host must match exactly. "appsheet.com" and any other subdomain are cancelled.
			if (!url.getHost().equals("www.appsheet.com")) {
				Logger.logDebug(String.format("do not proceed with ssl erroring request to %s because it wasn't to www.appsheet.com", view.getUrl()));
				handler.cancel();
			} else if (error.getPrimaryError() != SslError.SSL_UNTRUSTED) {
				Logger.logDebug(String.format("do not proceed with ssl erroring request to %s because it wasn't an SSL_UNTRUSTED error", view.getUrl()));
				handler.cancel();
			} else {
				// validate that our known appsheet.com cert matches what is currently being served
				SslCertificate cert = error.getCertificate();
				// This reads a private field by reflection. If the field is absent, the exception
				// reaches the catch and the request is cancelled.
				Field x509CertificateField = cert.getClass().getDeclaredField("mX509Certificate");
				x509CertificateField.setAccessible(true);
				X509Certificate tlsCert = (X509Certificate) x509CertificateField.get(cert);

				final CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// This is the bundled certificate asset. If the served certificate changes, every
				// such request is cancelled until the asset is replaced.
				Certificate knownTrustedCertificate;
				try (InputStream certificateStream = mainActivity.getAssets().open("appsheet.com-ssl-certificate.txt")) {
					knownTrustedCertificate = cf.generateCertificate(certificateStream);
				}
				
				// Certificate equality compares the encoded certificates, so only a byte-identical
				// certificate proceeds.
				if (!tlsCert.equals(knownTrustedCertificate)) {
					Logger.logDebug(String.format("do not proceed with ssl erroring request to %s because the response's certificate doesn't match the known good certificate. this may be happening because we updated our certificate, or because someone is trying to MITM us which would be poor", view.getUrl()));
					handler.cancel();
				} else {
					Logger.logDebug(String.format("proceeding with request to %s despite ssl error", view.getUrl()));
					handler.proceed();
				}
			}			
		} catch (Exception e) {
			Logger.logDebugException("exception in SSL error handling code", e);
			Logger.logDebug(String.format("do not proceed with request to %s because of ssl error", view.getUrl()));
			handler.cancel();
		}
	}

	/// <summary>
	/// if we have locally cached data for the url, then it will be returned here;
	/// photo urls are served from the local photo storage
	/// </summary>
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// if we have the data cached, return it and get out -- otherwise continue processing
		if (offlineCache.containsCachedDataForUrl(url)) {
			OfflineCache.CachedFileMetadata metadata = offlineCache.getCachedDataForUrl(url);

			// Metadata can still be null here. The request then goes to super and not to the photo
			// branch.
			if (metadata != null) {
				try {
					InputStream inputStream = new FileInputStream(metadata.getFilePath());
					Logger.logDebug("intercepting request for url: " + url);
					return new WebResourceResponse(metadata.getMimeType(), "", inputStream);
				} catch (FileNotFoundException e) {
					Logger.logDebugException("failed to return cached resource for url: " + url, e);
				}
			}
		} else if (url.contains(URL_PHOTO_INDICATOR)) {
			Uri parsedUri = Uri.parse(url);
			// Returns null when the URL has no "path" parameter.
			String photoToken = parsedUri.getQueryParameter("path");
				
			InputStream inputStream;

			try {
				inputStream = photoStorage.openPhotoForToken(mainActivity, photoToken);
			} catch (FileNotFoundException e) {
				Logger.logDebugException("failed to open photo file", e);
				// If the photo file is missing, normal loading of the URL takes over.
				return super.shouldInterceptRequest(view, url);
			}
			
			// This always reports image/jpeg, whatever format was stored.
			return new WebResourceResponse("image/jpeg", "", inputStream);
		}


		return super.shouldInterceptRequest(view, url);
	}

	/// <summary>
	/// there are several things we need to do here as part of the custom url-to-method aspect of our integration with jeenee
	/// 	check to see if this is a mailto: url which should be delegated to the email client
	/// 	check to see if this is an sms url, which should be delegated to the messaging app
	/// 	check to see if this is a tel: url, which should be delegated to the phone dialer
	/// 	check to see if we've encoded an action as part of the URL and if so, run it
	/// </summary>
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// False lets the WebView load the URL itself. True means this method has handled it.
		boolean result = false;

		// mailto, sms and tel are checked before the blacklist, so a blacklisted substring never
		// stops them.
		if (ShareManager.isMailtoUrl(url)) {
			MailTo mailTo = MailTo.parse(url);
			ShareManager.shareWithEmail(mainActivity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
			result = true;
		} else if (ShareManager.isSmsUrl(url)) {
			ShareManager.shareWithSms(mainActivity, url);
			result = true;
		} else if (ShareManager.isTelUrl(url)) {
			ShareManager.shareWithTelephone(mainActivity, url);
			result = true;
		} else if (!isBlacklistedOverrideUrl(url)) {

			if (url.contains(URL_METHOD_INDICATOR)) {
				//it should be possible to cache this somewhere so we don't have to parse for every url,
				//but premature optimization is the root of all evil
				Map<String, String> methodParams;
				try {
					methodParams = Util.getQueryStringParameters(url);
				} catch (Exception ex) {
					Logger.logDebugException("failed to get method params of url when during overriding for url=" + url, ex);
					return result;
				}

				if (!methodParams.containsKey("method")) {
					Logger.logDebug("the url was in a format that should be overridden, but did not contain a method: " + url);
					return result;
				}

				String method = methodParams.get("method");

				if (overrideUrlHandlers.containsKey(method)) {
					try {
						overrideUrlHandlers.get(method).OverrideUrl(url);
					} catch (Exception ex) {
						Logger.logDebugException("failed to override url=" + url + " with method=" + method, ex);
					}

					Logger.logDebug("successfully overrode url=" + url + " with method=" + method);
				} else {
					Logger.logDebug("did not contain a handler for method=" + method);
				}
			}

			// The URL is loaded explicitly in this same view, and true is returned because the
			// navigation is handled here.
			result = true;
			view.loadUrl(url);
		}

		return result;
	}

	/// <summary>
	/// the two responsibilities of this method over the superclass are:
	/// * to clear navigation history when the main activity has requested it
	/// * to hide the loading screen
	/// </summary>
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (mainActivity.getAndResetShouldClearHistoryAfterLoad()) {
			// This runs after the load finished, so the page that just loaded stays as the current
			// entry.
			view.clearHistory();
		}

		// This runs on every finished page, so a spinner shown by "StartSpinner" is also hidden
		// here.
		mainActivity.hideLoadingView();
	}

	private interface UrlOverrideHandler {
		void OverrideUrl(String url);
	}
}

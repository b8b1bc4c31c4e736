/*
 * Sorts URL strings by scheme (mailto, sms, tel) and launches a matching Android intent from the
 * given activity, with no state kept between calls.
 */
package valmeMex.valmeMex.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

/// <summary>
/// hands mailto:, sms: and tel: links to the apps that handle them
/// </summary>
public class ShareManager {
	public static boolean isMailtoUrl(String url) {
		return MailTo.isMailTo(url);
	}

	public static boolean isSmsUrl(String url) {
		// Case-sensitive prefix test, so "SMS:" does not match.
		return url.startsWith("sms:");
	}

	public static boolean isTelUrl(String url) {
		return url.startsWith(WebView.SCHEME_TEL);
	}

	public static void shareWithEmail(Activity activity, String to, String subject, String body) {
		// A bare mailto URI limits choices to email apps, and the recipient, subject and body go
		// in extras instead.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(MailTo.MAILTO_SCHEME));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Throws ActivityNotFoundException if no app handles the intent.
		activity.startActivity(intent);
	}

	public static void shareWithSms(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
	}

	public static void shareWithTelephone(Activity activity, String url) {
		// ACTION_DIAL only fills in the dialer and places no call, so no call permission is
		// needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	}
}

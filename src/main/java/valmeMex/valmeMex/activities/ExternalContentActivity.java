package valmeMex.valmeMex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/// <summary>
/// shows the page of the "url" extra in a web view of its own
/// </summary>
public class ExternalContentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

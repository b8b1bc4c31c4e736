package valmeMex.valmeMex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import valmeMex.valmeMex.BuildConfig;
import valmeMex.valmeMex.R;
import valmeMex.valmeMex.storage.OfflineCache;
import valmeMex.valmeMex.storage.PhotoStorage;
import valmeMex.valmeMex.web.MainWebViewClient;

public class MainActivity extends Activity {
	private View loadingView;
	private boolean shouldClearHistoryAfterLoad;

	/// <summary>
	/// shows the web app's start page in the web view, behind the loading view
	/// </summary>
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadingView = findViewById(R.id.loading_view);

		WebView webView = findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MainWebViewClient(this, new OfflineCache(this), new PhotoStorage()));
		shouldClearHistoryAfterLoad = true;
		webView.loadUrl("https://www.appsheet.com/start/" + BuildConfig.W_APPLICATION_GUID);
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/// <summary>
	/// tells whether the history should be cleared after this load, and asks it only once
	/// </summary>
	public boolean getAndResetShouldClearHistoryAfterLoad() {
		boolean result = shouldClearHistoryAfterLoad;
		shouldClearHistoryAfterLoad = false;
		return result;
	}
}

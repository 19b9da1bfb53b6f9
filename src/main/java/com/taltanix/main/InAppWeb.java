/*
 * Activity that loads the "shareurl" extra into a WebView with JavaScript enabled and a custom
 * user agent, and shows an optional "title" extra in the action bar. The myrelative_layout overlay
 * stays visible until inAppWebViewClient hides it on page finish. When Url.useProduction is false,
 * a Basic Authorization header is added to the first request. The home button finishes the
 * activity.
 */
package com.taltanix.main;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalvoto.widgets.imagepager.BasicAuthorization;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Url;
import com.garvolix.taltanix.R;

import java.util.HashMap;
import java.util.Map;

public class InAppWeb extends BaseFragmentActivity {

	public RelativeLayout myRelativeLayout;
	public String shareUrl;
	public String title = "";

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTheme(R.style.MyActivityTheme);
		setContentView(R.layout.webview);
		// The shared webview layout has a top panel this screen does not use.
		findViewById(R.id.panelTop).setVisibility(View.GONE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Without a title extra, title stays "" so the web client later takes the page's own
		// title.
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
			getSupportActionBar().setTitle(title);
		}

		myRelativeLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		myRelativeLayout.setVisibility(View.VISIBLE);

		// Concatenating with "" means a missing "shareurl" key yields the string "null" rather
		// than null; surrounding spaces are removed later by trim().
		shareUrl = "" + (String) getIntent().getExtras().get("shareurl") + "";

		WebView webViewer = (WebView) findViewById(R.id.web_viewer);

		WebSettings webSettings = webViewer.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The user agent is a fixed app prefix followed by the Android release and
		// MyApplication.deviceName.
		webSettings.setUserAgentString("Taltanix/5.0.0 Android/" + Build.VERSION.RELEASE + " Device:" + MyApplication.deviceName);

		// The client is attached before loadUrl so events from the first page reach it.
		webViewer.setWebViewClient(new inAppWebViewClient(this));
		Map<String, String> extraHeaders = new HashMap<>();

		// Test servers require basic authentication
		if (!Url.useProduction)
			extraHeaders.put("Authorization", new BasicAuthorization("YOUR_USERNAME", "YOUR_PASSWORD").buildHeader());
		// Headers passed to loadUrl go with this first request only, not with later navigations
		// inside the page.
		webViewer.loadUrl(shareUrl.trim(), extraHeaders);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

}

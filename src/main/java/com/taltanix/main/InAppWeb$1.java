/*
 * WebViewClient for InAppWeb that reads the activity's public myRelativeLayout, title and shareUrl
 * fields, so the activity sets them before loading. When a page finishes it hides the loading
 * overlay and, if no title was passed in, uses the page's own title. Load errors are shown as a
 * toast. When shareUrl contains "financeCalculatorApp.php" or "insuranceApp.php", navigations away
 * from it are handed to an external app through an ACTION_VIEW browsable intent.
 */
package com.taltanix.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class inAppWebViewClient extends WebViewClient {

	public final InAppWeb activity;

	public inAppWebViewClient(InAppWeb activity) {

		this.activity = activity;

	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		activity.myRelativeLayout.setVisibility(View.GONE);
		// title defaults to "" in InAppWeb, so a missing or whitespace-only title extra falls back
		// to the page's title.
		if (activity.title.trim().length() == 0) {
			activity.getSupportActionBar().setTitle(view.getTitle());
		}

	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

		// Concatenating with "" turns a null description into the text "null" instead of throwing.
		Toast.makeText(activity.getApplicationContext(), "" + description, Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

		try {

			if (activity.shareUrl.contains("financeCalculatorApp.php") || activity.shareUrl.contains("insuranceApp.php")) {

				// Only main-frame requests whose URL differs from shareUrl, compared
				// case-insensitively, start the external intent. Returning null still lets the
				// WebView load the request itself.
				if (!activity.shareUrl.equalsIgnoreCase("" + request.getUrl())) {
					if (request.isForMainFrame()) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setData(Uri.parse("" + request.getUrl()));
						activity.startActivity(i);
						return null;
					}

				}

			}

		} catch (Exception e) {
			// Any failure, such as no app able to handle the intent, is printed and the request
			// falls through to default handling.
			e.printStackTrace();
		}

		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		// The test is on shareUrl, not on the clicked URL, so on these two pages every link
		// handled by this callback opens externally. Returning true stops the WebView from loading
		// it.
		if (activity.shareUrl.contains("financeCalculatorApp.php") || activity.shareUrl.contains("insuranceApp.php")) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(url));
			activity.startActivity(i);
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);

	}
}

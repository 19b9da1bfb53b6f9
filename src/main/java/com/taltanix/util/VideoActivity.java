/*
 * Plays a video page inside a fullscreen-capable web view. The URL comes from the launching
 * intent, and onCreate wires the web view, its chrome client and two helper callbacks together.
 * The chrome client's isVideoFullscreen flag is shared state read by the back callback, while its
 * toggle callback reshapes the window, so both are set before the page loads. Pause and resume are
 * forwarded to the web view.
 */
package com.taltanix.util;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoto.widgets.VideoEnabledWebView;
import com.dalvoto.widgets.VideoEnabledWebChromeClient;
import com.garvolix.taltanix.R;

public class VideoActivity extends BaseFragmentActivity {

    /***************************************************************************
     Views
     */
    public VideoEnabledWebView webView;
    /***************************************************************************
     Members
     */
    public String videoUrl;
    public VideoEnabledWebChromeClient webChromeClient;
    /***************************************************************************
     Lifecycle methods
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tied to this activity's lifecycle, so the back callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new VideoActivity$1(this));

        Bundle extras = getIntent().getExtras();
        // A missing key yields an empty string rather than null.
        if(extras != null)
            videoUrl = extras.getString("videoUrlToPlay", "");

        // Save the web view
        webView = (VideoEnabledWebView)findViewById(R.id.webView);

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        // Inflated without a parent and handed to the chrome client as its loading view.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        webChromeClient = new VideoActivity$2();
        webChromeClient.nonVideoView = nonVideoLayout;
        webChromeClient.videoView = videoLayout;
        webChromeClient.loadingView = loadingView;
        webChromeClient.webView = webView;
        webChromeClient.isVideoFullscreen = false;
        webChromeClient.toggledFullscreenCallback = new VideoActivity$3(this);
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new InsideWebViewClient());
        webView.loadUrl(videoUrl);
    }

    public class InsideWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keep navigation inside this web view
            view.loadUrl(url);
            // Returning true marks the URL as handled here, since it was loaded into the same
            // view.
            return true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SwitchIntDef // ignore lint warning
        switch (id)
        {
            // The Up arrow enabled in onCreate arrives as this id and simply closes the activity.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

}

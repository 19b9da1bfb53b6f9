/*
 * Builds calls into a page's omidBridge JavaScript object and runs them in a WebView. callBridge
 * formats the script and evaluateScript executes it, moving to the WebView's handler thread when
 * called from another thread.
 */
package com.iab.omid.library.microsoft.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Bridge between SDK and JavaScript service.
 */
public class WebBridge {

    public static final WebBridge instance = new WebBridge();

    public static void evaluateScript(WebView webView, String script) {
        // A null view or an empty script does nothing.
        if (webView != null && !TextUtils.isEmpty(script)) {
            try {
                webView.evaluateJavascript(script, null);
            } catch (IllegalStateException e) {
                // Falls back to loading a javascript: URL when evaluateJavascript throws
                // IllegalStateException.
                webView.loadUrl("javascript: " + script);
            }
        }
    }

    public final void callBridge(WebView webView, String methodName, Object... params) {

        if (webView != null) {
            StringBuilder sb = new StringBuilder(128);

            // The guard makes the script a no-op on pages without omidBridge.
            sb.append("if(window.omidBridge!==undefined){omidBridge.");
            sb.append(methodName);
            sb.append("(");

            if (params.length > 0) {
                for (Object p : params) {
                    if (p == null) {
                        sb.append("null");
                    } else if (p instanceof String) {
                        String s = p.toString();
                        if (!s.startsWith("{")) {
                            sb.append('"');
                            sb.append(p.toString());
                            sb.append('"');
                        } else {
                            sb.append(s);
                        }
                    } else {
                        // Numbers and booleans are appended in their string form, such as 0.5 or
                        // true.
                        sb.append(p);
                    }
                    sb.append(",");
                }
                // Removes the trailing comma, so setState("foregrounded","abc", becomes
                // setState("foregrounded","abc".
                sb.setLength(sb.length() - 1);
            }

            sb.append(")}");

            String script = sb.toString();
            Handler handler = webView.getHandler();

            // the script has to run on the WebView's own thread
            if (handler != null && Looper.myLooper() != handler.getLooper()) {
                handler.post(new EvaluateScriptTask(this, webView, script));
            } else {
                evaluateScript(webView, script);
            }
        } else {
            "The WebView is null for ".concat(methodName);
        }
    }
}

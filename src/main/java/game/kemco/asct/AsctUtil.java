/*
 * Covers a caller-supplied container with a full-size white layer holding a WebView that loads the
 * ASCT page for this package and the device language, with a close button centred at the bottom.
 * With no network nothing is added and onCloseWebview runs at once. Both the close button and a
 * failed main-frame load go through removeWebview, which tears the layer down and calls
 * onCloseWebview. onCloseWebview is an empty hook for a subclass to override.
 */
package game.kemco.asct;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import game.kemco.billing.HttpUtil;
import game.kemco.billing.R;

import java.util.Locale;

/**
 * Shows the publisher's ASCT page (the notice under the Act on Specified Commercial Transactions)
 * for this package in a web view with a close button over a container. Closing, or a page that
 * cannot be shown, calls onCloseWebview.
 */
public class AsctUtil {
    private static final String ASCT_URL = "https://shop.example/app/asct.php";

    private final Activity activity;
    private ViewGroup container;
    private FrameLayout layer;
    private WebView webview;

    public AsctUtil(Activity activity) {
        this.activity = activity;
    }

    public void checkAndShowWebview(ViewGroup container) {
        // When offline, the container is not stored and no view is created, so a later
        // removeWebview does nothing.
        if (!HttpUtil.reachable(activity)) {
            onCloseWebview();
            return;
        }
        this.container = container;
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.WHITE);

        webview = new WebView(activity);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself closes the layer; a failed image or script
                // leaves the page up.
                if (request.isForMainFrame()) {
                    removeWebview();
                }
            }
        });
        // For example, package com.a with a Japanese locale loads ?pname=com.a&lang=ja.
        webview.loadUrl(ASCT_URL + "?pname=" + activity.getPackageName() + "&lang=" + Locale.getDefault().getLanguage());
        layer.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button close = new Button(activity);
        close.setText(R.string.kb_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeWebview();
            }
        });
        // It is added after the WebView, so it is drawn on top of the page.
        layer.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the page away, once, and tells onCloseWebview. */
    public void removeWebview() {
        // Because of this guard, a main-frame error followed by a click, or two clicks, calls
        // onCloseWebview only once per page shown.
        if (layer == null) {
            return;
        }
        container.removeView(layer);
        // The WebView is destroyed only after it has left the view hierarchy.
        webview.destroy();
        layer = null;
        webview = null;
        onCloseWebview();
    }

    /**
     * Runs with no effect unless a subclass overrides it.
     */
    public void onCloseWebview() {
    }
}

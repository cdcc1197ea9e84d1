// Stand-in for AgentWeb (not served): puts an android.webkit.WebView with a thin top progress bar
// into the given parent, loads the URL in it, and passes the host's lifecycle on to the WebView.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(Builder builder) {
        Activity activity = builder.mActivity;
        FrameLayout webParentLayout = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        // Only JavaScript and DOM storage are turned on, while the library's default settings also
        // set the cache mode, zoom and more.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webParentLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(builder.mIndicatorColor),
                Gravity.START, ClipDrawable.HORIZONTAL));
        indicator.setMax(100);
        indicator.setVisibility(View.GONE);
        float density = activity.getResources().getDisplayMetrics().density;
        int heightDp = builder.mIndicatorHeightDp > 0 ? builder.mIndicatorHeightDp : 3;
        webParentLayout.addView(indicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (heightDp * density), Gravity.TOP));

        // Plain clients: links stay in this WebView, tel: and mailto: links are not handed to
        // other apps, and file inputs open no picker, all of which the library handles itself.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                indicator.setProgress(newProgress);
                indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        builder.mParent.addView(webParentLayout, builder.mLayoutParams);
        mWebCreator = new WebCreator(webView, webParentLayout);
        mWebLifeCycle = new WebLifeCycle(webView);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        mWebCreator.getWebView().loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public static final class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private int mIndicatorColor;
        private int mIndicatorHeightDp;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /** The progress bar's colour and height in dp (0 for the default of 3 dp). */
        public Builder useDefaultIndicator(int color, int heightDp) {
            mIndicatorColor = color;
            mIndicatorHeightDp = heightDp;
            return this;
        }

        /** Accepted for the callers; this stand-in adds no JavaScript interfaces to check. */
        public Builder setSecurityType(SecurityType securityType) {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    public static final class WebCreator {
        private final WebView mWebView;
        private final FrameLayout mWebParentLayout;

        WebCreator(WebView webView, FrameLayout webParentLayout) {
            mWebView = webView;
            mWebParentLayout = webParentLayout;
        }

        public WebView getWebView() {
            return mWebView;
        }

        public FrameLayout getWebParentLayout() {
            return mWebParentLayout;
        }
    }

    public static final class WebLifeCycle {
        private final WebView mWebView;

        WebLifeCycle(WebView webView) {
            mWebView = webView;
        }

        public void onResume() {
            mWebView.onResume();
        }

        public void onPause() {
            mWebView.onPause();
        }

        public void onDestroy() {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }
}

/*
 * Loads the terms URL from string resources into a web view and manages the loading and retry UI
 * around it. The WebViewClient shows the indicator when a page starts and hides it when the page
 * finishes. On a main-frame error it loads a blank page and swaps the web view for the retry
 * button. Retry reloads the URL, and that page start swaps them back. The content view must
 * contain the three ids looked up in initViews.
 */
package com.renrinex.authentication.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;

public class WebViewContent {
    /**
     * Loaded in place of a failed page. onPageStarted recognizes it, so it neither restores the
     * web view nor shows the indicator.
     */
    private static final String BLANK_ERROR_PAGE = "about:blank";

    private ProgressBar loadingIndicator;
    private WebView webView;
    private Button retryButton;
    /**
     * Kept so that every load, retries included, reads the URL string again.
     */
    private Context context;

    public WebViewContent(View contentView) {
        context = contentView.getContext();
        initViews(contentView);
    }

    public void loadWebPage() {
        String tosUrl = context.getString(R.string.tos_url);
        webView.loadUrl(tosUrl);
    }

    private void initViews(View contentView) {
        loadingIndicator = (ProgressBar) contentView.findViewById(R.id.terms_and_conditions_loading_indicator);
        retryButton = (Button) contentView.findViewById(R.id.terms_and_conditions_retry_button);
        retryButton.setOnTouchListener(new BounceTouchEffectMedium());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebPage();
            }
        });
        webView = (WebView) contentView.findViewById(R.id.terms_and_conditions_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start except the blank error page resets to web view visible, retry
                // hidden, indicator shown.
                if (BLANK_ERROR_PAGE.equals(url)) {
                    return;
                }
                showRetryButton(false);
                showLoadingPageIndicator(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoadingPageIndicator(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources such as images are ignored. Only a failure of the page
                // itself switches to retry.
                if (!request.isForMainFrame()) {
                    return;
                }
                // Trace of a failure: the blank page loads, its start is skipped, its finish hides
                // the indicator, and the retry button stays showing with the web view gone.
                view.loadUrl(BLANK_ERROR_PAGE);
                showRetryButton(true);
            }
        });
    }

    private void showLoadingPageIndicator(boolean show) {
        loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRetryButton(boolean show) {
        // The web view and the retry button always have opposite visibility.
        webView.setVisibility(show ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

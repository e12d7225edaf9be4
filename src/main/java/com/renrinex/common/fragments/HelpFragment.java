/*
 * Shows a help page from the server in a WebView, with a loading indicator, a retry control and an
 * error dialog. getInstance stores an optional section name in the arguments. onCreateView
 * inflates the layout and binds the views, then onViewCreated configures the WebView and loads the
 * page, with the section appended as a URL fragment. Page start and finish toggle the indicator. A
 * failed main-page load blanks the view, shows the retry container and an error dialog, and retry
 * hides the container and loads again. Views are unbound in onDestroy.
 */
package com.renrinex.common.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.utils.Utils;

public class HelpFragment extends Fragment {

	/**
	 * Argument key written by getInstance and read back by loadHelpContent.
	 */
	private static final String HELP_SECTION = "HELP_SECTION";
	/**
	 * Joins the section name to the base URL as a fragment, so the page opens at that anchor.
	 */
	private static final String SECTION_MARKER = "#";

	@Bind(R.id.help_web_view)
	WebView webView;
	@Bind(R.id.loading_indicator)
	RelativeLayout loadingIndicator;
	@Bind(R.id.help_header_back_button)
	TextView backButton;
	@Bind(R.id.try_again_container)
	RelativeLayout tryAgainContainer;

	/**
	 * A null or empty section leaves the arguments unset, and loadHelpContent then loads the bare
	 * base URL; a section such as "wifi" loads the base URL followed by "#wifi".
	 */
	public static HelpFragment getInstance(String helpSection) {
		HelpFragment helpFragment = new HelpFragment();
		if (!TextUtils.isEmpty(helpSection)) {
			Bundle args = new Bundle();
			args.putString(HELP_SECTION, helpSection);
			helpFragment.setArguments(args);
		}

		return helpFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help_layout, container, false);
		bindViews(rootView);

		return rootView;
	}

	private void bindViews(@NonNull View rootView) {
		ButterKnife.bind(HelpFragment.this, rootView);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views were bound in onCreateView, which runs before this, so backButton and webView
		// are set here.
		backButton.setOnTouchListener(new BounceTouchEffectBig());
		initWebView();
	}

	private void initWebView() {
		// The settings and the client are applied before loadHelpContent starts the first load, so
		// they govern that load too.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingPageIndicator(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showLoadingPageIndicator(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean success = false;
				if (url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					success = true;
				}
				return success;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Below API 23 only this older callback reports errors; on 23 and above the
				// request-based overload handles them, so the same failure is not handled twice.
				if (Build.VERSION.SDK_INT < 23) {
					showBlankPage();
					showReTryButton(true);
					showFailDialog();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Limiting this to the main frame stops a failing image or script from blanking an
				// otherwise loaded page.
				if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
					showBlankPage();
					showReTryButton(true);
					showFailDialog();
				}
			}


		});
		loadHelpContent();
	}

	private void showBlankPage() {
		if (webView != null) {
			// Loading empty data clears the failed page. The null check covers a callback that
			// arrives after the views were unbound.
			webView.loadData("", "", "");
		}
	}

	/**
	 * The base URL is rebuilt on each call, so a retry reloads the same section that was requested
	 * first.
	 */
	private void loadHelpContent() {
		String url = "https://api.company.example/faq/android";
		if (getArguments() != null) {
			String section = getArguments().getString(HELP_SECTION);
			if (!TextUtils.isEmpty(section)) {
				url = url + SECTION_MARKER + section;
			}
		}

		webView.loadUrl(url);
	}

	private void showReTryButton(boolean show) {
		// isAdded guards against touching views or the activity once the fragment has been
		// detached.
		if (isAdded()) {
			int visibility = (show) ? View.VISIBLE : View.GONE;
			tryAgainContainer.setVisibility(visibility);
		}
	}


	private void showFailDialog() {
		if (isAdded()) {
			LeeoDialog.showErrorDialog(getActivity(), R.string.help, R.string.unable_to_load, android.R.string.ok);
		}
	}

	private void showLoadingPageIndicator(boolean show) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@OnClick(R.id.help_contact_us)
	public void onContactUsClick() {
		if (isAdded()) {
			Intent intent = Utils.createContactUsEmailIntent(getResources());
			startActivity(intent);
		}
	}

	@OnClick(R.id.retry_button)
	public void onTryAgainClick() {
		if (isAdded()) {
			// The retry container is hidden before reloading; the client's onPageStarted then
			// shows the loading indicator.
			showReTryButton(false);
			loadHelpContent();
		}
	}

	@OnClick(R.id.help_header_back_button)
	public void onBackClick() {
		if (isAdded()) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding nulls the view fields, so later WebView callbacks rely on the null checks in
		// showBlankPage and showLoadingPageIndicator.
		unbindViews();
	}

	private void unbindViews() {
		ButterKnife.unbind(HelpFragment.this);
	}


}

/*
 * Wraps a caller's WebView, progress bar and optional title view. startLoadData installs the
 * clients that keep followed links inside the view, show the bar when a page starts, hide it when
 * the page finishes and copy each received title. loadUrl shows the bar and loads; the bar is
 * hidden again only by the finish callback that startLoadData installs, so startLoadData has to
 * run first.
 */
package com.quadalix.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Drives a page's WebView: links open in it, the progress bar shows while a page loads, the
 * title view (may be null) shows the page title.
 */
public class MyWebView {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitleText;

	public MyWebView(WebView webView, ProgressBar progressBar, TextView titleText) {
		this.mWebView = webView;
		this.mProgressBar = progressBar;
		this.mTitleText = titleText;
	}

	public void startLoadData() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true makes the WebView itself handle every
				// followed link.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mTitleText != null) {
					mTitleText.setText(title);
				}
			}
		});
	}

	public void loadUrl(String url) {
		// A null or empty url loads nothing, so the bar is hidden here because no finish callback
		// would come to hide it.
		if (url == null || url.length() == 0) {
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}
}

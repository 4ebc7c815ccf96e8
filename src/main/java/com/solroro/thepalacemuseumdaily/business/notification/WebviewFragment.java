/*
 * Builds its view in code as one WebView that runs JavaScript and loads the url passed in the
 * fragment's arguments.
 */
package com.solroro.thepalacemuseumdaily.business.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the web page given as the "url" argument; links open inside it.
 */
public class WebviewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, following a link would hand the url to another app instead of
		// loading it in this view.
		webView.setWebViewClient(new WebViewClient());
		// The fragment must be created with an arguments bundle holding a "url" string before it
		// is shown.
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}

/*
 * Inflates the web view layout and loads the URL from the url_ourwebsite string resource each time
 * the view is created.
 */
package com.ixvito.petid;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The latest news: our website in a web view.
 */
public class LatestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.webview, container, false);
		((WebView) rootView.findViewById(R.id.webView1)).loadUrl(getString(R.string.url_ourwebsite));
		return rootView;
	}
}

package com.garmeza.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that hosts the Garmeza web app; GarmezaWebviewManager applies its settings.
 */
public class GarmezaWebView extends WebView {

	public GarmezaWebView(Context context) {
		super(context);
	}
}

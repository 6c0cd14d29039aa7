/*
 * Shows one web page full screen in a WebView built in code and set as the whole content view,
 * loading the address passed by the launching intent.
 */
package com.vellelia.beblue;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Mostra a página cuja URL vem no extra "URLBEBLUE"; os links abrem na própria tela. */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Setting a client keeps followed links inside this view; with no client set the platform
		// may hand them to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("URLBEBLUE"));
	}
}

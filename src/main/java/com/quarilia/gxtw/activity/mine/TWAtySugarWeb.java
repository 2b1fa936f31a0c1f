/*
 * Shows the page named by the "URL" intent extra in a WebView with JavaScript, DOM storage and
 * database enabled, zoom off and a single-column layout. A progress dialog covers each page load.
 * The title view is kept in mTvTitle so subclasses can change its text after super.onCreate.
 */
package com.quarilia.gxtw.activity.mine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;

/**
 * 白糖计算器网页(Intent参数"URL")，网页设置同TWAtyHelpDetails
 */
public class TWAtySugarWeb extends TWAtyBase {
	private static final String TAG = Log.makeTag(TWAtySugarWeb.class, true);

	protected TextView mTvTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the app's activity list.
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_help_details);

		findViewById(R.id.tw_ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("白糖计算器");
		// getStringExtra gives null when the extra is missing.
		String url = getIntent().getStringExtra("URL");
		Log.i(TAG, "网页地址======》" + url);
		WebView webView = (WebView) findViewById(R.id.show_news_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webView.loadUrl(url);
		// onPageStarted fires for each load, including followed links, so the progress dialog
		// shows again each time and onPageFinished hides it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				UtilDialog.showProgressDialog(TWAtySugarWeb.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				UtilDialog.dissProgressDialog();
			}
		});
	}
}

/*
 * Shows one help entry as a web page. The title comes from the title extra, and the page is loaded
 * from the server's article action with the key extra as ZX_KEY. onCreate builds the URL and hands
 * it to setWebViewConfig. That method configures the WebView, starts the load, and ties the
 * progress dialog to page start and finish.
 */
package com.quarilia.gxtw.activity.mine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**
 * 帮助中心详情
 */
public class TWAtyHelpDetails extends TWAtyBase implements
		View.OnClickListener,ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyHelpCenter.class, true);
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	
	private  WebView myWebView;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_help_details);

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		myWebView = (WebView) findViewById(R.id.show_news_webView);
		mTvTitle.setText(getIntent().getStringExtra("title"));
		// The key extra is appended as it is. If the extra is absent, string concatenation puts
		// the text null into the URL.
		setWebViewConfig(myWebView,ATradeApp.SERVER+"/MIS-Adapter/articleAction?ADAPTER=GXW3018&ZX_KEY="+getIntent().getStringExtra("key"));
	}

	@Override
	protected void onResume() {
        super.onResume();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebViewConfig(WebView myWebView,String url) {
		Log.e(TAG, "详情页======》"+url);
         WebSettings webSettings = myWebView.getSettings();
         webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
         webSettings.setJavaScriptEnabled(true);  
         myWebView.requestFocus();  
         webSettings.setSupportZoom(false);
         webSettings.setDefaultTextEncodingName("utf-8");
         webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
         webSettings.setDomStorageEnabled(true);
         webSettings.setDatabaseEnabled(true);
         webSettings.setAppCacheEnabled(true);
         myWebView.loadUrl(url);
         // Every page the view starts loading shows the progress dialog again, and the matching
         // onPageFinished dismisses it.
         myWebView.setWebViewClient(new WebViewClient(){   
        	 @Override  
             public void onPageStarted(WebView view, String url, Bitmap favicon) {   
        		 super.onPageStarted(view, url, favicon);
        		 UtilDialog.showProgressDialog(TWAtyHelpDetails.this);
             }  
        	 @Override
		     public void onPageFinished(WebView view, String url) {
		    	 super.onPageFinished(view, url);
		    	 UtilDialog.dissProgressDialog();
		     }
         });  
	}


}

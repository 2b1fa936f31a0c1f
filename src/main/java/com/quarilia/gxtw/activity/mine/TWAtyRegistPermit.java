/*
 * Shows the service terms page in a WebView. onCreate wires the back button and title, then passes
 * the WebView and a URL built from the app's server base to setWebViewConfig. That method turns on
 * JavaScript and local storage, starts the load, and attaches a client that shows a progress
 * dialog when a page starts and dismisses it when the page finishes.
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

public class TWAtyRegistPermit extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    /**************控件定义***************/
    private ImageButton mIbtnBack;//返回
    private TextView mTvTitle;//标题

    private WebView myWebView;

    /**************其他变量定义*****************/
    private static final String TAG = Log.makeTag(TWAtyRegistPermit.class, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_help_details);

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        myWebView = (WebView) findViewById(R.id.show_news_webView);
        mTvTitle.setText("服务条款详情");

        // The page path is appended to ATradeApp.SERVER, so the terms come from whichever server
        // that base value names.
        setWebViewConfig(myWebView, ATradeApp.SERVER + "/MIS-Adapter/regedit/userReg.jsp");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tw_ibtn_back:
                // The header back button behaves exactly like the system back key.
                onBackPressed();
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView webView, String strUrl) {
        Log.i(TAG, "资讯详情页======》" + strUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置单列显示
        webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript

        // The WebView takes input focus so key and text events reach the page.
        webView.requestFocus();
        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置默认编码
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        // DOM storage, database and app cache are enabled so the page's scripts can keep data
        // locally between loads.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webView.loadUrl(strUrl);
        // Each page start shows the progress dialog and each finish dismisses it, so the two
        // callbacks must stay paired or the dialog is left on screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                UtilDialog.showProgressDialog(TWAtyRegistPermit.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UtilDialog.dissProgressDialog();
            }
        });
    }
}

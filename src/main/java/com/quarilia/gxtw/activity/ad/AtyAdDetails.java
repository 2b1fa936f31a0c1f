/*
 * Shows an advertisement page in a WebView, with the title and address taken from the intent
 * extras ad_title and ad_url, as AtyAdShow sets them. onCreate binds the views and passes the
 * address to setWebViewConfig. That method enables scripting, zoom and DOM storage, loads the page
 * and keeps later http and https navigation inside the same view, with a progress dialog shown
 * during each load. Back, from the key or the title-bar button, forwards to TWAtyNews instead of
 * returning to the previous screen.
 */
package com.quarilia.gxtw.activity.ad;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.widget.textview.CustomTextView;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNews;

/**
 * 广告web界面
 */
public class AtyAdDetails extends AtyBase implements View.OnClickListener {

    private static final String TAG = Log.makeTag(AtyAdDetails.class, true);

    // UI 相关
    private CustomTextView mTvTitle; //标题

    private ImageButton mTradeIbtnBack; //返回按钮

    private WebView webView;

    /**
     * 跳转到详细资讯界面按钮
     */
    private Button mBtnZxJump;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_item_details);

        mTvTitle = (CustomTextView) findViewById(R.id.trade_tv_title);
        // getExtras() is read without a null check, so the activity has to be started with extras
        // present.
        mTvTitle.setText(getIntent().getExtras().getString("ad_title"));

        // 返回
        mTradeIbtnBack = (ImageButton) findViewById(R.id.trade_ibtn_back);
        mTradeIbtnBack.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);

        Log.e(TAG, "网页地址：" + getIntent().getExtras().getString("ad_url"));
        //加载webView配置
        setWebViewConfig(webView, getIntent().getExtras().getString("ad_url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_ibtn_back: //返回
                // The button reuses onBackPressed so that both ways out lead to the same screen.
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity forwards to the news screen instead of
        // simply popping.
        forward(TWAtyNews.class, true);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView mWebView, String url) {
        WebSettings setting = mWebView.getSettings();
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode fits the page width to the screen when it
        // loads.
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        setting.setDefaultTextEncodingName("utf-8");
        setting.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存策略

        // 设置可以支持localStorage
        setting.setDomStorageEnabled(true);
        // 应用可以有数据库
        setting.setDatabaseEnabled(true);
        // 应用可以有缓存
        setting.setAppCacheEnabled(true);
        webView.loadUrl(url);
        // 点击列表时，使用webview自带的处理机制，不使用系统的浏览器
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including links followed inside the view;
                // onPageFinished dismisses the dialog again.
                UtilDialog.showProgressDialog(AtyAdDetails.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UtilDialog.dissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                // Only http and https addresses are loaded, into this same WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                }

                // Returning true for every URL stops the WebView and the system from handling it,
                // so any other scheme is dropped without leaving the app.
                return true;

            }

        });

    }
}

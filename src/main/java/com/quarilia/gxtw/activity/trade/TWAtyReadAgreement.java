/*
 * Shows the full agreement text for one ware in a WebView. On each resume it reads wareid and type
 * from the launching intent. It builds a request to agreementAction.action carrying the trader's
 * id, password index, signature, session, agreement number, type and ATRADE_FDATE, each
 * URL-encoded. setWebViewConfig then applies the saved font-size preference and the WebView
 * settings, and posts the query part as the request body to the address part. Links tapped inside
 * the page are handed to an external viewer through ACTION_VIEW instead of loading in place.
 */
package com.quarilia.gxtw.activity.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TWAtyReadAgreement extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {

    /**
     * Log tag built from the class by the project's Log helper.
     */
    private final static String TAG = Log.makeTag(TWAtyReadAgreement.class, true);
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private WebView webview_content;
    private GetWareInfoContractAsyncTask mGetWareInfoContractAsyncTask;
    private String wareid;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_trade_read_agreement);
        // Sets an error-message helper field inherited from TWAtyBase.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("协议书全文");
        webview_content = (WebView) findViewById(R.id.webview_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read in onResume, so the page is requested again each time the screen
        // returns to the foreground. A missing extra reaches encodeParam as null and is sent as
        // the text "null".
        wareid = getIntent().getStringExtra("wareid");
        type = getIntent().getStringExtra("type");
        getWareInfoContract(wareid,type);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView mWebView, String path) {

        // 只记录地址部分，参数中带有密码和会话信息
        Log.e(TAG,"资讯详情页======》"+path.split("\\?")[0]);
        WebSettings webSettings = mWebView.getSettings();
        // If WEBVIEW_FONT_SIZE is absent, NORMAL is used. If it holds a value other than the four
        // names, no size is set and the WebView keeps its current size.
        if (UtilPreferences.hasString(TWAtyReadAgreement.this, "WEBVIEW_FONT_SIZE")) {
            if ("SMALLER"
                    .equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                webSettings.setTextSize(WebSettings.TextSize.SMALLER); // 文字大小
            } else if ("NORMAL"
                    .equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                webSettings.setTextSize(WebSettings.TextSize.NORMAL); // 文字大小
            } else if ("LARGER"
                    .equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                webSettings.setTextSize(WebSettings.TextSize.LARGER); // 文字大小
            } else if ("LARGEST"
                    .equals(UtilPreferences.getString(this, "WEBVIEW_FONT_SIZE"))) {
                webSettings.setTextSize(WebSettings.TextSize.LARGEST); // 文字大小
            }
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL); // 文字大小
        }

        // SINGLE_COLUMN lays the content out to fit the screen width, so the agreement text reads
        // without sideways scrolling.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true); // 启用js脚本
        mWebView.requestFocus();
        webSettings.setSupportZoom(false);// 禁止页面缩放
        webSettings.setDefaultTextEncodingName("utf-8");// 设置字符编码
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存
        webSettings.setDomStorageEnabled(true);// 设置可以使用localStorage
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Splits at the first '?'. For example, base/agreementAction.action?TRADERID=x&SNUM= is
        // posted to base/agreementAction.action with the body TRADERID=x&SNUM=. With no '?', the
        // path is loaded as a plain GET.
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            // 参数放在请求体中提交，不出现在地址里
            mWebView.postUrl(path.substring(0, queryIndex),
                    path.substring(queryIndex + 1).getBytes(Charset.forName("UTF-8")));
        } else {
            mWebView.loadUrl(path);// 网址或者自己的html文件路径
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);

                // 页面内的链接交给外部浏览器打开
                Intent in = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                in.setData(content_url);
                startActivity(in);

                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                this.onBackPressed();
                break;

            default:
                break;
        }
    }

    //加载协议书全文页面
    private void getWareInfoContract(String wareid,String type) {
        // Each value goes through encodeParam, so characters such as & or = inside a credential
        // cannot split the query. ADAPTER is a fixed value, and BNUM and SNUM are sent empty.
        // CONTAGREENO is wareid with "_" appended, so W1 becomes W1_.
        String url = GlobalConfig.REQUEST_ADDRESS + "/agreementAction.action?"
                + "TRADERID=" + encodeParam(ATradeApp.TRADE_USER_INFO.getTraderId()) +
                "&TRADEPWD=" + encodeParam(ATradeApp.TRADE_USER_INFO.getPwdIndex()) +
                "&SIGNATURE=" + encodeParam(ATradeApp.SIGNATURE) +
                "&SESSIONID=" + encodeParam(ATradeApp.TRADE_USER_INFO.getSessionID()) +
                "&CONTAGREENO=" + encodeParam(wareid + "_") +
                "&ADAPTER=" + "MTJQ1030" +
                "&TYPE=" + encodeParam(type) +
                "&BNUM=" +
                "&COUNTDATE=" + encodeParam(ATradeApp.ATRADE_FDATE) +
                "&SNUM=";

        // Both the settings and the load happen here. The query string becomes the POST body in
        // setWebViewConfig.
        setWebViewConfig(webview_content,url);
    }

    /**
     * String.valueOf turns null into "null" before encoding. For example, "a b&c" becomes
     * "a+b%26c". UTF-8 is a charset every Java platform must support, so the wrapped checked
     * exception is not expected to occur.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks TwTradeAdapter.getWareInfoContract for the agreement details, using the same fields as
     * the page URL; params[0] is the ware id and params[1] the type.
     */
    private class GetWareInfoContractAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> dataMap = new HashMap<String, Object>();
            Map<String, String> reqMap = new HashMap<String, String>();

            try {
                TwTradeAdapter tradeadapter = new TwTradeAdapter("/agreementAction.action?");
                reqMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                reqMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                reqMap.put("SIGNATURE", ATradeApp.SIGNATURE);
                reqMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                reqMap.put("CONTAGREENO", params[0] + "_");
                reqMap.put("TYPE", params[1]);
                reqMap.put("BNUM", "");
                reqMap.put("COUNTDATE", ATradeApp.ATRADE_FDATE);
                reqMap.put("SNUM", "");
                dataMap = tradeadapter.getWareInfoContract(reqMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building the request or the call throws, the empty map created above is returned.
            return dataMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            Log.e(TAG, "协议详情查询响应：" + result.toString());
            if (result != null) {
                if (UtilCommon.isSuccessful(result)) {// 请求成功

                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) result
                            .get("DATAS");
                    // An empty DATAS list is only logged; nothing is shown to the user.
                    if (data.size() <= 0) {
                        Log.e(TAG, "协议详情查询为空");
                    }
                } else {
                    // The whole response map is shown in the failure toast.
                    showToast("协议详情查询失败：" + result.toString());
                }
            } else {// 请求失败
                Log.e(TAG, "协议详情查询异常" + result);
            }
        }
    }

}

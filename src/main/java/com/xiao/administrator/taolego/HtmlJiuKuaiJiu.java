/*
 * Shows a Taobao album page in a WebView with JavaScript on and caching off, keeps link navigation
 * inside that view, and offers a method that opens a given URL through the Alibaba trade SDK's
 * item service.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

public class HtmlJiuKuaiJiu extends Activity {
    private static final String TAG = "HtmlJiuKuaiJiu";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_html_panel);
        webView = (WebView) findViewById(R.id.view_html_WebView);
        // Every load fetches from the network instead of reusing cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        String LoadUrl = "https://ai.taobao.com/album/detail.htm?preview=true&albumId=32102&pid=YOUR_PID";
        webView.loadUrl(LoadUrl);
        // The client is attached after the first load call, so it governs navigations the page
        // starts later, such as tapped links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "加载网页结束!");
                // Loading the URL here and returning true keeps the new page in this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void ViewPage(String PathUrl) {
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        // The callback takes no action on success or failure; its failure branch only checks for
        // the order-query result code.
        itemService.showPage(this, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
                if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){
                    //“我的订单”查询失败
                }
            }

        }, null, PathUrl);
    }
}

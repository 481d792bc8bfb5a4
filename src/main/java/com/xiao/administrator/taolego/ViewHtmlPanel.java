/*
 * Shows a web page inside this activity. onCreate sets up a WebView with caching off and
 * JavaScript on, loads the PostUrl extra or a built-in default address, and puts the HtmlTitle
 * extra in the menu bar when given. A loading dialog is shown until onPageFinished, and links open
 * in the same WebView instead of leaving the app. The back button in the menu bar finishes the
 * activity.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ViewHtmlPanel extends Activity {
	 private static final String TAG = "ViewHtmlPanel";
	 TextView mMenuBar_Title;
	 WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_html_panel);
		
		webView = (WebView) findViewById(R.id.view_html_WebView);
		// LOAD_NO_CACHE sends every load to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		String LoadUrl="http://h5.m.taobao.com/mlapp/olist.html";

		this.BindBarEvent();
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle && null != bundle.getString("HtmlTitle"))
		{
			String HtmlTitle=bundle.getString("HtmlTitle");
			mMenuBar_Title = (TextView) findViewById(R.id.MenuBar_Title);
			mMenuBar_Title.setText(HtmlTitle);
		}
		if(null != bundle && null != bundle.getString("PostUrl"))
		{
			LoadUrl=bundle.getString("PostUrl");
		}

		// loadUrl works asynchronously, so the client set just below is in place before this page
		// finishes and can dismiss the dialog.
		webView.loadUrl(LoadUrl);
		final ProgressDialog mProgressBarDialog = ProgressDialog.show(ViewHtmlPanel.this, null, "加载中...");
		//如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebViewClient(new WebViewClient() {
			//设置了WebViewClient,请求不会跳转系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "加载网页结束!");

				// Loading the URL here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view,String Url){
				mProgressBarDialog.dismiss();
			}
		});
	}

	private void BindBarEvent()
	{
		ImageView MenuBar_BackBtn=(ImageView)findViewById(R.id.MenuBar_Back);
		MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
											  @Override
											  public void onClick(View arg0) {
												  ViewHtmlPanel.this.finish();
											  }
										  }
		);
	}

	/**
	 * Umeng page tracking, paired with the calls in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ViewHtmlPanel"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ViewHtmlPanel");
		MobclickAgent.onPause(this);
	}
}

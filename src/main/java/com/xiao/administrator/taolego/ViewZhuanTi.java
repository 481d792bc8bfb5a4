/*
 * Shows one topic page from a web server in a WebView and lets the user open items, post reviews
 * and share it. The topic ID comes from the launching intent and the user ID from the Alibaba
 * login session, and both go into the page URL. Page JavaScript calls back into the activity
 * through the "myshowitem" bridge, and the activity posts reviews by calling the page's AddReView
 * function. Login prompts start from the review box and the submit action, and their results come
 * back through onActivityResult. onResume and onPause report page views for analytics.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.ItemTaoBaoKe;
import com.xiao.administrator.myuseclass.SendReview;

public class ViewZhuanTi extends Activity {
	WebView webView;
	Session MySession;
	SendReview ReView;
	EditText ReviewText;	
	ConfigSet MySet=new ConfigSet();
	/**
	 * Stays empty when the intent carries no "ID" extra; the same value is used for the page URL,
	 * reviews and sharing.
	 */
	String ZhuanTiID="";//专题ID
	String ViewZhuanTiUrl;
	ImageView mZhuantTi_MenuBar_Back;
    TextView mzhuantTi_ShareBtn;
	//初始化登陆对象
	LoginService loginService=AlibabaSDK.getService(LoginService.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_zhuanti);
		ReView=new SendReview(this);
		ViewZhuanTiUrl=MySet.GetViewZhuanTiUrl();
		//获取页面控件
		mZhuantTi_MenuBar_Back=(ImageView)findViewById(R.id.ZhuantTi_MenuBar_Back);
		mzhuantTi_ShareBtn=(TextView)findViewById(R.id.zhuantTi_ShareBtn);
		// Read once here; sendMyReview checks this same object, while CheckLogin fetches a new
		// session each time.
		MySession=loginService.getSession();
		//获取评论编辑控件
		ReviewText=(EditText)findViewById(R.id.ZhuangTiReviewEdit);
		// Gaining focus prompts a login first, so a logged-out user is asked before typing a
		// review.
		ReviewText.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean arg1) {
				if (arg1){
					CheckLogin();
				}				
			}			
		});
		//获取webview控件
	    webView=(WebView) findViewById(R.id.ZhuanTiWebView); 
	    //设置无缓存模式
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    //键盘弹出时调整窗口大小
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	    //设置支持js
		webView.getSettings().setJavaScriptEnabled(true);	
		String UserID="";
        // UserID stays empty when there is no session or it is not logged in.
        if (MySession!=null && MySession.isLogin()){UserID=MySession.getUserId();}
        //如果存在传递的专题编号
        Bundle bundle=getIntent().getExtras();
        if (bundle.getString("ID")!=null){ZhuanTiID=bundle.getString("ID");}
        //加载url
        webView.loadUrl(ViewZhuanTiUrl+"?ID="+ZhuanTiID+"&UserID="+UserID); 
        //注册对应类对象，参数2为绑定本地方法的js对象名称
        webView.addJavascriptInterface(new ShowItem(),"myshowitem");	
        //显示加载进度条
		final ProgressDialog mProgressBarDialog=ProgressDialog.show(this, null, "加载中...");
		//加载启动
	    webView.setWebViewClient(new WebViewClient(){
	        @Override      
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {    
	            // Loading the link here keeps navigation inside this WebView; returning true tells
	            // the WebView the app has handled it.
	            view.loadUrl(url);
	            return true;
	        }  
	        //加载结束关闭进度条
	        @Override
	        public void onPageFinished(WebView view, String url){
	        	// onPageFinished fires for every page loaded in this WebView, so the dialog is
	        	// dismissed again on each later page.
	        	mProgressBarDialog.dismiss();
	        }
	    });
	    mZhuantTi_MenuBar_Back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ViewZhuanTi.this.finish();				
			}	    	
	    });
	    mzhuantTi_ShareBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Log.i("msg:","我要分享");
				GoShartThePage();			
				
			}	    	
	    });	    
    }
    
    //js本地方法定义
    private final class ShowItem{
    	//查看详情
		@JavascriptInterface
		public void viewItem(String OpenID){			
    		ItemTaoBaoKe mTaoBaoKe=new ItemTaoBaoKe();
    		Log.i("aaa","点击事件!");
    		// The activity is passed so the item detail opens from this screen.
    		mTaoBaoKe.showTaokeItemDetailByOpenID(ViewZhuanTi.this, OpenID);			
		}
		
		//打开网页
		@JavascriptInterface
		public void viewItemByPage(String Url){
    		Log.i("bbbbb","点击事件!");  			
			// ViewPage has no @JavascriptInterface, so on newer Android versions the page can only
			// reach it through viewItemByPage.
			ViewPage(Url);
		}
		//查看页面
		public void ViewPage(String PathUrl){		
	        ItemService itemService=AlibabaSDK.getService(ItemService.class);	
	        // The trade callback does nothing on success or failure, so the page opens with no
	        // result handling.
	        itemService.showPage(ViewZhuanTi.this, new TradeProcessCallback(){   
		        @Override      
		        public void onPaySuccess(TradeResult tradeResult) {}      
		        @Override      
		        public void onFailure(int code, String msg) {    
		            // 如果加载详情页遇到异常，会走到这里    
		            if (code==ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){
		            	
		            }	
		        }
	        },null,PathUrl);
			
		}     
    	
    }   
 
    //评论提交
   public void sendMyReview(View view){
	   String Reviewcontent;
	   // When logged out, only the login screen is shown and the typed text is kept, so the user
	   // must submit again.
	   if (MySession.isLogin()){
		   Reviewcontent=ReviewText.getText().toString();
		   if (Reviewcontent==null || Reviewcontent.length()<=0)
		   {
			   Toast.makeText(ViewZhuanTi.this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   //清空内容
		   ReviewText.setText("");
		   // Each value goes inside single quotes in a JavaScript call. The nickname and review
		   // are escaped so a quote or newline cannot end the string early. The user ID, topic ID
		   // and avatar URL are inserted as they are.
		   webView.loadUrl("javascript:AddReView('"+ MySession.getUserId()+"','"+ZhuanTiID+"', '"+ EscapeJs(MySession.getUser().nick) +"','" + MySession.getUser().avatarUrl+"','"+EscapeJs(Reviewcontent)+"')");
		   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			//强制隐藏键盘
		   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);		   
	   }else{
		   // Both login callbacks are empty; the result is delivered through onActivityResult to
		   // CallbackContext.
		   loginService.showLogin(ViewZhuanTi.this, new LoginCallback(){
				@Override
				public void onSuccess(Session Ssession) {}
				@Override
				public void onFailure(int arg0, String arg1){}
			});	   
	   }
	   
   }
   
   //转义js字符串中的特殊字符
   private static String EscapeJs(String Text){
	   if (Text==null){return null;}
	   // Backslashes must be escaped first. For example, a'b becomes a\'b, but escaping the quote
	   // first would turn a'b into a\\'b, which ends the string. A null input returns null, which
	   // the caller's concatenation writes as the text "null".
	   return Text.replace("\\","\\\\").replace("'","\\'").replace("\r","\\r").replace("\n","\\n");
   }
   
   private void CheckLogin(){
		LoginService loginService=AlibabaSDK.getService(LoginService.class);
		Session MySession=loginService.getSession();
		if (!MySession.isLogin()){	
			loginService.showLogin(ViewZhuanTi.this, new LoginCallback(){
				@Override
				public void onSuccess(Session Ssession) {}
				@Override
				public void onFailure(int arg0, String arg1){}
			});
					
		}				
	}   

   //分享专题
   public void GoShartThePage(){
	   //跳转到分享页面
		 Intent intent=new Intent(this,ShareZhuanTiPopWindow.class);
	     Bundle bundle=new Bundle();
	     // Uses the same "ID" key that onCreate reads, so the share screen gets the topic shown
	     // here.
	     bundle.putString("ID",ZhuanTiID);
		 intent.putExtras(bundle);
		 this.startActivity(intent);
   }
     
   @Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data){        
	   // Passes every activity result to CallbackContext so the SDK can route it to the callbacks
	   // given to showLogin and showPage.
	   CallbackContext.onActivityResult(requestCode, resultCode, data);    
	} 
   
/******************数据统计分析代码******************************/	
	
	  
	 @Override
	  public void onResume(){		
		 super.onResume();  
		 // Paired with onPageEnd in onPause under the same name, so the time spent on this screen
		 // is recorded.
		 MobclickAgent.onPageStart("ViewZhuanTi");  
		 MobclickAgent.onResume(this);   
	 }  
	 @Override
	 public void onPause(){
		 super.onPause();		 
		 MobclickAgent.onPageEnd("ViewZhuanTi");  		 
		 
		 MobclickAgent.onPause(this);		 
	 }
	 
/******************数据统计分析代码******************************/	 
}

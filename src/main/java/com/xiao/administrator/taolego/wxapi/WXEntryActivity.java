/*
 * Receives WeChat SDK responses after a share, then closes itself. onCreate builds an IWXAPI with
 * the app ID from ConfigSet and passes it the launching intent, which calls back into onResp. On a
 * successful share, onResp asks the server to award points through BackThreadReadWebCode and shows
 * a toast based on the reply.
 */
package com.xiao.administrator.taolego.wxapi;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	ConfigSet mySet=new ConfigSet();
	@Override
	protected void onCreate(Bundle savedInstanceState){
		api=WXAPIFactory.createWXAPI(this,mySet.GetWXApp_ID(), false);	
		// handleIntent dispatches the intent's request or response to onReq or onResp, with this
		// activity as the handler.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq arg0){
	}
	@Override
	public void onResp(BaseResp resp){
		
		switch(resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			//分享成功
			Log.i("abc", "分享成功");
			// Only a successful share asks the server for points; denial, cancel and unknown codes
			// are only logged or ignored.
			AddShareJiFen();
			break;				
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			//分享被拒绝		
			Log.i("abc", "分享拒绝");
			break;				
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			//分享取消		
			Log.i("abc", "分享取消");
			break;				
		default:
			//未知错误		
			break;		
		}	
		WXEntryActivity.this.finish();//无论是否分享成功，都关闭这个界面		
	}
	
	//请求添加积分
	private void AddShareJiFen(){		
		    String  WXShareUrl=mySet.GetZhuanTiUrl();
			LoginService loginService=AlibabaSDK.getService(LoginService.class);
			final Session MySession=loginService.getSession();	
			String UserID="";
			// A logged-out user sends an empty MemberID.
			if (MySession.isLogin()){UserID=MySession.getUserId();}			
			// Uri.Builder encodes each parameter, giving for example
			// base?act=WXShareZhuanTiOK&MemberID=123.
			String WebUrl=Uri.parse(WXShareUrl).buildUpon()
						 .appendQueryParameter("act","WXShareZhuanTiOK")
						 .appendQueryParameter("MemberID",UserID)
						 .build()
						 .toString();
	  	  BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();	
	  	  final Context activity=this;  	  
	  	  bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener(){
				@Override
				public void dataFinishSuccessfully(Object data) {
					// Concatenating with "" turns a null reply into "null", which goes to the
					// plain thank-you branch.
					String MsgInfo=data+"";
					//分享积分添加成功
					if (MsgInfo.trim().equals("1")){
						// The points message shows only if the session is still logged in when the
						// reply arrives; otherwise no toast appears.
						if (MySession.isLogin()){
							Toast.makeText(activity, "分享成功，已经奖励10积分，感谢您的分享！", Toast.LENGTH_SHORT).show();
						}					
				    }else{
				    	Toast.makeText(activity, "感谢您的分享！", Toast.LENGTH_SHORT).show();
				    }				
				}            
	  	  });
	  	  bReadCode.execute(WebUrl);
	}
}

/*
 * Runs a full-screen share popup for a topic whose ID arrives in the intent extra "ID", offering
 * WeChat chat, WeChat timeline, QQ friend and Qzone. Each target first fetches the topic's share
 * data (act=getZhuantiShareInfo) and reads the first element of the zhuanTiInfo array. The WeChat
 * path stores that data in mWXShareInfo, downloads the picture in ShareBackTask, and then
 * wechatShare sends a webpage message with a thumbnail through wxApi. The QQ path hands the
 * picture URL straight to the Tencent SDK. QQ results come back through onActivityResult into
 * BaseUiListener, whose completion calls AddShareJiFen to report the share to the server. Taps
 * outside the panel close the activity.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareZhuanTiPopWindow extends Activity implements View.OnClickListener{
	
	/**
	 * The visible panel; its empty click listener consumes taps inside it so they never reach
	 * onTouchEvent.
	 */
	private LinearLayout layout;
	/**
	 * Created in shareTOWX and read later by wechatShare, so a WeChat share must go through
	 * shareTOWX first.
	 */
	private IWXAPI wxApi;
	RelativeLayout mcancel_WXshare_btn;
	LinearLayout WXPYQ,WXFriend,QQFriend,QQZone;
	/**
	 * Filled by DoJson and read by wechatShare after the picture download, so it holds the data of
	 * the most recent WeChat request.
	 */
	WXShareInfo mWXShareInfo;
	ConfigSet mySet=new ConfigSet();
	String APP_ID;
	String ZhuanTiUrl;
	String ZhuanTiID;
	/**
	 * Equals 3072 bytes; it is used both as the stream buffer size and as the chunk size in copy.
	 */
	int IO_BUFFER_SIZE=3 * 1024; 
	
	Tencent mTencent;
	/**
	 * One listener shared by both QQ share calls and by onActivityResult.
	 */
	BaseUiListener mBaseUiListener=new BaseUiListener();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_zhuanti_share_popwindow);
		// Stretches the window over the whole screen so touches beside the panel land on this
		// activity.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		WXPYQ=(LinearLayout)findViewById(R.id.share_to_WXPYQ);
		WXFriend=(LinearLayout)findViewById(R.id.share_to_WXFriend);
		QQFriend=(LinearLayout)findViewById(R.id.share_to_QQFriend);
		QQZone=(LinearLayout)findViewById(R.id.share_to_QQZone);
		mcancel_WXshare_btn=(RelativeLayout)findViewById(R.id.cancel_WXshare_btn);
		APP_ID=mySet.GetWXApp_ID();
		ZhuanTiUrl=mySet.GetZhuanTiUrl();
		Bundle bundle = getIntent().getExtras();
		// ZhuanTiID stays null when the extra is absent.
		if(bundle.getString("ID") != null){
			ZhuanTiID=bundle.getString("ID");
		}
		
		/* 拦截弹窗区域内的点击，区域外的点击由onTouchEvent关闭 */
		layout.setOnClickListener(new View.OnClickListener() {
			
			// Left empty on purpose: consuming the click is its only job.
			@Override
			public void onClick(View arg0) {
			}
		});
		
		WXPYQ.setOnClickListener(this);
		WXFriend.setOnClickListener(this);
		QQFriend.setOnClickListener(this);
		QQZone.setOnClickListener(this);
		mcancel_WXshare_btn.setOnClickListener(this);
		
	}
	
	
/*微信分享*/	
public void shareTOWX(final int ShareType){
	// A new API object is created and registered with the configured app ID on every WeChat tap.
	wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID,true);
	wxApi.registerApp(APP_ID);
	String WebUrl=Uri.parse(ZhuanTiUrl).buildUpon().appendQueryParameter("act", "getZhuantiShareInfo").appendQueryParameter("ID", ZhuanTiID).build().toString();
	BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();	
	bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
		@Override
		public void dataFinishSuccessfully(Object data) {
		DoJson(ShareType,data+"");	
		}
	});
	bReadCode.execute(WebUrl);	
}

public void DoJson(int ShareType,String JsonStr){
	
	// An empty reply or an empty zhuanTiInfo array ends silently. Only a JSON error, including a
	// missing key, shows the failure toast.
	if(JsonStr!=null&&JsonStr.length()>0){
	try {
		JSONObject jsonObj = new JSONObject(JsonStr);
		JSONArray jsonArray=jsonObj.getJSONArray("zhuanTiInfo");
		if(jsonArray.length()>0){
			JSONObject oj;
			oj=jsonArray.getJSONObject(0);
			 Log.i("abc:",oj.getString("SpTitle")+":"+oj.getString("SpPic"));
			 // The link is built by concatenation, so ID 42 gives the configured share URL
			 // followed by "?ID=42".
			 String Url=mySet.GetWXShareZhuanTiUrl()+"?ID="+ZhuanTiID;
			    mWXShareInfo=new WXShareInfo();
				mWXShareInfo.Shareflag=ShareType;
				mWXShareInfo.ShareUrl=Url;
				mWXShareInfo.ShareTitle=oj.getString("SpTitle");
				mWXShareInfo.SharePic=oj.getString("SpPic")+"@100w";
				mWXShareInfo.ShareContent=oj.getString("SpContent");
				ShareBackTask task=new ShareBackTask();
				// The picture is downloaded off the main thread; sharing continues in
				// onPostExecute.
				task.execute(mWXShareInfo.SharePic);
			
		}
	} catch (JSONException e) {
		     e.printStackTrace();
		     Toast.makeText(this, "分享失败，请稍后再试！", Toast.LENGTH_SHORT).show();
	      }
	}
}

/**
 * Downloads the share picture in the background and then sends the WeChat request on the main
 * thread.
 */
public class  ShareBackTask extends AsyncTask<String, Integer, Bitmap>{
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}
	@Override
	protected Bitmap doInBackground(String... params) {			
		String PicUrl=params[0];
		return returnBitMap(PicUrl);
	}	
	@Override
	protected void onProgressUpdate(Integer... progress) {	
	}	
	@Override
	protected void onPostExecute(Bitmap result) {
	  // result is null when the download or decode fails; wechatShare then sends the message
	  // without a thumbnail.
	  wechatShare(result);
	}
	}

/**
 * Share data passed from DoJson to wechatShare; Shareflag 0 means a chat share and any other value
 * means the timeline.
 */
class WXShareInfo{
	public int Shareflag;
	public String ShareUrl;
	public String ShareTitle;
	public String SharePic;
	public String ShareContent;
}

 private void  wechatShare(Bitmap PicBit) {
	 
	    WXWebpageObject webpage = new WXWebpageObject();  
	    webpage.webpageUrl =mWXShareInfo.ShareUrl;  
	    WXMediaMessage msg = new WXMediaMessage(webpage);  
	    msg.title =mWXShareInfo.ShareTitle;   
	    msg.description =mWXShareInfo.ShareContent;  
	    if(PicBit!=null){
	    	
	    	int WX_THUMB_SIZE=120;
	    	// The picture is forced to 120x120 whatever its aspect ratio, and the full-size source
	    	// is recycled once the thumbnail exists.
	    	Bitmap thumbBmp = Bitmap.createScaledBitmap(PicBit, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
	    	PicBit.recycle();
	        msg.setThumbImage(thumbBmp);
	    }
	    SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    // The current time in milliseconds serves as the request's transaction tag.
	    req.transaction = String.valueOf(System.currentTimeMillis());
	    req.message = msg;  
	    // Example: the timeline button calls shareTOWX(1), so Shareflag is 1 and the scene is
	    // WXSceneTimeline; the friend button passes 0 and gets WXSceneSession.
	    req.scene =mWXShareInfo.Shareflag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
	    wxApi.sendReq(req);  
}

	/**
	 * Returns null for a malformed URL, an I/O failure, or a stream BitmapFactory cannot decode.
	 * It blocks, so callers run it off the main thread.
	 */
	public Bitmap returnBitMap(String url){
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	
	/**
	 * Buffers the whole response into memory before decoding it as a byte array; returns null on
	 * an I/O error or undecodable data.
	 */
	public Bitmap GetLocalOrNetBitmap(String url) {
	    Bitmap bitmap = null;
	    InputStream in = null;
	    BufferedOutputStream out = null;
	    try {
	        in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
	        final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	        out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
	        copy(in, out);
	        out.flush();
	        byte[] data = dataStream.toByteArray();           
	        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	   return bitmap;
	}	
/**
 * Copies in chunks of up to IO_BUFFER_SIZE bytes until read returns -1. It leaves both streams
 * open.
 */
private void copy(InputStream in, OutputStream out) throws IOException {
    byte[] b = new byte[IO_BUFFER_SIZE];
    int read;
    while ((read = in.read(b)) != -1) {
        out.write(b, 0, read);
    }
}


/*QQ分享,ShareType:分享类型：1：分享给QQ好友；0：分享到QQ空间**/	
    private void ShareTOQQ(final int ShareType){
    	// A new Tencent instance is created on each QQ tap and kept in mTencent for shareToQQ and
    	// shareToQzone.
    	mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); 
    	String WebUrl=Uri.parse(ZhuanTiUrl).buildUpon().appendQueryParameter("act", "getZhuantiShareInfo").appendQueryParameter("ID", ZhuanTiID).build().toString();
    	BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();	
    	bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
    		@Override
    		public void dataFinishSuccessfully(Object data) {
    		ShareQQDoJson(ShareType,data+"");		
    			
    		}
    	});
    	bReadCode.execute(WebUrl);	
    }
    
    
    /**
     * ShareType 1 shares to a QQ friend with a single image URL string; any other value shares to
     * Qzone, which takes the image URLs as a list.
     */
    public void ShareQQDoJson(final int ShareType,String JsonStr){
    	if(JsonStr!=null&&JsonStr.length()>0){
    	try {
    		JSONObject jsonObj = new JSONObject(JsonStr);
    		JSONArray jsonArray=jsonObj.getJSONArray("zhuanTiInfo");
    		if(jsonArray.length()>0){
    			JSONObject oj;
    			oj=jsonArray.getJSONObject(0);  
    			 String Url=mySet.GetWXShareZhuanTiUrl()+"?ID="+ZhuanTiID;
    			 if(ShareType==1){
    				Bundle params = new Bundle();
    				params.putInt("req_type", 1);
    				params.putString("title", oj.getString("SpTitle"));
    				params.putString("summary", oj.getString("SpContent"));
    				params.putString("targetUrl", Url);			  
    				params.putString("imageUrl", oj.getString("SpPic")+"@100w");
    				params.putString("appName", "淘乐购");
    				params.putInt("cflag", 2);
    				// The SDK is given this activity, so its result returns through
    				// onActivityResult.
    				mTencent.shareToQQ(this, params, mBaseUiListener);
    			 }
    			 else{
    				 Bundle params = new Bundle();
    				 params.putInt("req_type", 1);
    				 params.putString("title", oj.getString("SpTitle"));
    				 params.putString("summary",  oj.getString("SpContent"));
    				 params.putString("targetUrl", Url);
    				 ArrayList<String> imageUrls = new ArrayList<String>();
    				 imageUrls.add( oj.getString("SpPic")+"@100w");     	
    				 params.putStringArrayList("imageUrl", imageUrls);	
    				 mTencent.shareToQzone(this, params, mBaseUiListener);	 
    			 }		
    		}
    	} catch (JSONException e) {
    		     e.printStackTrace();
    		     Toast.makeText(this, "分享失败，请稍后再试！", Toast.LENGTH_SHORT).show();
    	      }
    	}	
    }
    
    
    
    /**
     * Only a completed share has an effect, awarding points; errors and cancels are ignored.
     */
    private class BaseUiListener implements IUiListener {
		
  		@Override
  		public void onComplete(Object o) {
  			// Assumes the SDK always reports completion with a JSONObject.
  			JSONObject jsonObj = (JSONObject)o;
  			doComplete(jsonObj);
  		}
  		
  		protected void doComplete(JSONObject values) {
  			AddShareJiFen();
  		}
  		
  		
  		@Override
  		public void onError(UiError e) {
  		}
  		
  		@Override
  		public void onCancel() {
  		}
  	}

    
    /**
     * Reports the share with MemberID set to the user ID, or an empty MemberID when nobody is
     * logged in. A reply of "1" shows the reward toast only if the session is still logged in. Any
     * other reply shows the plain thanks toast.
     */
    private void AddShareJiFen(){
    	String WXShareUrl=mySet.GetZhuanTiUrl();
    	LoginService loginService = AlibabaSDK.getService(LoginService.class);
		final Session MySession=loginService.getSession();
		String UserID="";
		if (MySession.isLogin()) {
			UserID=MySession.getUserId();
        }	 	
		String WebUrl=Uri.parse(WXShareUrl).buildUpon().appendQueryParameter("act", "WXShareZhuanTiOK").appendQueryParameter("MemberID", UserID).build().toString();
		BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
		// Needed because inside the anonymous listener, this refers to the listener rather than
		// the activity.
		final ShareZhuanTiPopWindow window=this;
		bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
			@Override
			public void dataFinishSuccessfully(Object data) {
			String MsgInfo=data+"";
			if(MsgInfo.trim().equals("1")){
				  if (MySession.isLogin()) {
					  Toast.makeText(window, "分享成功，已经奖励10积分，感谢您的分享！", Toast.LENGTH_SHORT).show();
				  }
			}
			else{
				Toast.makeText(window, "感谢您的分享！", Toast.LENGTH_SHORT).show();
			}
			}
		});
	
		bReadCode.execute(WebUrl);	
    }
    
 
    
    /**
   	 * 在调用分享的类里面重载onActivityResult方法
   	 */
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		Log.i("abc:",requestCode+":"+resultCode);
   		// Forwards the QQ result to the Tencent SDK so it can call mBaseUiListener.
   		Tencent.onActivityResultData(requestCode, resultCode,data,mBaseUiListener);
   	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}


	@Override
	public void onClick(View v) {
		// The WeChat buttons pass 1 for the timeline and 0 for a chat; the QQ buttons pass 1 for a
		// friend and 0 for Qzone.
		switch (v.getId())	{
			case R.id.share_to_WXPYQ:
				shareTOWX(1);
				break;	
			case R.id.share_to_WXFriend:
				shareTOWX(0);
				break;
			case R.id.share_to_QQFriend:
				ShareTOQQ(1);
				break;
			case R.id.share_to_QQZone:
				ShareTOQQ(0);
				break;
			case R.id.cancel_WXshare_btn:
				finish();
				break;
		}		
	}




}

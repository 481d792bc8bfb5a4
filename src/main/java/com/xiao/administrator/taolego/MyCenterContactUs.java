/*
 * Collects a contact method and a message and submits them to the member endpoint as feedback.
 * onCreate binds the title bar first, then reads the endpoint and the two input views. DoContactUs
 * validates the input, shows a progress dialog and sends the request in the background. When the
 * request finishes, it shows a FloatDialog confirmation and closes the screen. onResume and
 * onPause report the page to the analytics SDK.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;

public class MyCenterContactUs extends Activity {
	ConfigSet mySet = new ConfigSet();
	String MemberUrl;
	EditText mmycenter_contactus_ContactWay;
	EditText mmycenter_contactus_ContactText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_contactus);
		BindBarEvent();
		
		this.MemberUrl = mySet.GetMemberUrl();
		this.mmycenter_contactus_ContactWay = (EditText) findViewById(R.id.mycenter_contactus_ContactWay);
		this.mmycenter_contactus_ContactText = (EditText) findViewById(R.id.mycenter_contactus_ContactText);
	}
	
	/**
	 * Only emptiness is checked, contact method first. The server reply is never read, so any
	 * request that finishes leads to the same thank-you dialog.
	 */
	public void DoContactUs(View view){
		String Contactway = this.mmycenter_contactus_ContactWay.getText().toString();
		String contactContent = this.mmycenter_contactus_ContactText.getText().toString();
		if(Contactway.length() <= 0){
			Toast.makeText(this, "请填写联系方式！",Toast.LENGTH_SHORT).show();
		}else if(contactContent.length() <= 0){
			Toast.makeText(this, "请填写联系内容！",Toast.LENGTH_SHORT).show();
		}else{
			String  WebUrl = Uri.parse(this.MemberUrl).buildUpon().appendQueryParameter("act","SubMyContact").
									appendQueryParameter("Contactway", Contactway).
									appendQueryParameter("contactContent", contactContent)
									.build().toString();	
			// This ProgressDialog.show overload makes the dialog non-cancelable, so it stays up
			// until the finish listener dismisses it; it is final so the listener can reach it.
			final ProgressDialog mProgressBarDialog = ProgressDialog.show(MyCenterContactUs.this, null, "提交中，请稍后...");
				//载入提交数据
					BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
					bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
						@Override
					public void dataFinishSuccessfully(Object data) {
							mProgressBarDialog.dismiss();
					 		Intent intent = new Intent(MyCenterContactUs.this,FloatDialog.class);
							Bundle bundle = new Bundle();
							bundle.putString("act", "");
							bundle.putString("Title", "提交成功");
							bundle.putString("CancelFlag", "0");
							bundle.putString("Msg", "感谢您的提交的建议，我们将在1-2个工作给你答复！");
							intent.putExtras(bundle);
							startActivity(intent);
							MyCenterContactUs.this.finish();
									}
								});
							//异步提交联系内容
						bReadCode.execute(new String[] { WebUrl });
				}	
		}
		
		public void onResume() {
		    super.onResume();
		    //友盟统计
		    MobclickAgent.onPageStart("MyCenterContactUs");
		    MobclickAgent.onResume(this);
		}

		public void onPause() {
		    super.onPause();
		    //友盟统计
		    MobclickAgent.onPageEnd("MyCenterContactUs");
		    MobclickAgent.onPause(this);
		}
		
		/*
		 * 方法说明：绑定事件
		 * ** */
		private void BindBarEvent() {
		TextView MenuBar_title=(TextView) findViewById(R.id.MenuBar_Title);
		MenuBar_title.setText("联系我们");	
		ImageView MenuBar_BackBtn = (ImageView)findViewById(R.id.MenuBar_Back);
		MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MyCenterContactUs.this.finish();
				}
			});
		}
}

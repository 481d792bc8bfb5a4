/*
 * Lets a signed-in user request a cash withdrawal to an account they type in. onCreate reads the
 * member and withdrawal endpoints from ConfigSet and caches the input views. If the Alibaba SDK
 * session is logged in, it then loads the balance through getUserMoney. GoMoneyTiXian checks the
 * session and the three inputs again, then DoTiXian sends the request in the background and opens
 * FloatDialog with a success or failure message. Both network calls give their URL to a
 * BackThreadReadWebCode and act only in its finish listener, so the fields must be set in onCreate
 * before either call runs.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.Member;

public class MoneyTiXian extends Activity {
	//全局参数
	ConfigSet MySet = new ConfigSet();
	Member MyMember = new Member();
	/**
	 * Base addresses read once in onCreate; each request URL is built from one of these by
	 * appending query parameters.
	 */
	String MemberUrl;
	String TiXianUrl;
	
	//变量
	TextView mshow_moneytixian_AccountMoney;			//账户余额
	EditText mshow_moneytixian_TiXiaMoney;				//提现金额
	EditText mshow_moneytixian_TiXiaAlipayAccount;		//支付宝账户
	EditText mshow_moneytixian_TiXiaAlipayName;			//支付宝账户名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_moneytixian);
		
		MemberUrl = MySet.GetMemberUrl();
		TiXianUrl = MySet.MoneyTiXianUrl();
		
		mshow_moneytixian_AccountMoney = (TextView) findViewById(R.id.show_moneytixian_AccountMoney);
		mshow_moneytixian_TiXiaMoney = (EditText) findViewById(R.id.show_moneytixian_TiXiaMoney);
		mshow_moneytixian_TiXiaAlipayAccount = (EditText) findViewById(R.id.show_moneytixian_TiXiaAlipayAccount);
		mshow_moneytixian_TiXiaAlipayName = (EditText) findViewById(R.id.show_moneytixian_TiXiaAlipayName);
		
		
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();
        //如果已经登陆，显示，不登陆不管它
        if (MySession.isLogin()){
        	getUserMoney(MySession.getUserId(),MySession.getUser().nick);
        }
        
		//绑定事件
		BindBarEvent();
	}
	
	/*
	 * 方法说明：绑定事件
	 * ** */
	private void BindBarEvent() {
	ImageView MenuBar_BackBtn = (ImageView)findViewById(R.id.show_fangxianitemssearch_show_MenuBar_Back);
	MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			MoneyTiXian.this.finish();
			}
		});
	}
	
	/**
	 * Reads the session again on each click instead of reusing the check made in onCreate; the
	 * View argument is not used.
	 */
	public void GoMoneyTiXian(View view) {
		//查看是否已经登陆了
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();
        //如果已经登陆，显示，不登陆不管它
        if (MySession.isLogin()){
        	String TiXiaMoney = mshow_moneytixian_TiXiaMoney.getText().toString();
        	String TiXiaAlipayAccount = mshow_moneytixian_TiXiaAlipayAccount.getText().toString();
        	String TiXiaAlipayName = mshow_moneytixian_TiXiaAlipayName.getText().toString();
        	
        	// Fields are checked in the order amount, account, name; only the first empty one gets
        	// a toast and nothing is sent. The amount is passed on as typed, with no numeric check
        	// here.
        	if(TiXiaMoney.length()<=0)
        	{
        		Toast.makeText(this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
        	}
        	else if(TiXiaAlipayAccount.length()<=0)
        	{
        		Toast.makeText(this, "请输入支付宝账户！", Toast.LENGTH_SHORT).show();
        	}
        	else if(TiXiaAlipayName.length()<=0)
        	{
        		Toast.makeText(this, "请输入支付宝账户名称！", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		DoTiXian(MySession.getUserId(),TiXiaMoney,TiXiaAlipayAccount,TiXiaAlipayName);
        	}
        } else {
        	Toast.makeText(this, "没有登陆，请先登陆！", Toast.LENGTH_SHORT).show();
        }
	}

	
	/*
	 * 方法说明：执行提现
	 * ** */
	private void DoTiXian(String UserID,String TiXiaMoney,String TiXiaAlipayAccount,String TiXiaAlipayName){
			
		
		// appendQueryParameter percent-encodes each value, so spaces or non-ASCII text in the
		// account fields reach the server intact.
		String WebUrl =Uri.parse(TiXianUrl).buildUpon()
				.appendQueryParameter("act","TiXian")
				.appendQueryParameter("TiXiaMoney", TiXiaMoney)
				.appendQueryParameter("TiXiaAlipayAccount", TiXiaAlipayAccount)
				.appendQueryParameter("TiXiaAlipayName", TiXiaAlipayName)
				.appendQueryParameter("MemberID", UserID)
				.build().toString();
				BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
				bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(Object data) {
					
					
						// The reply is trimmed and split on the pipe. "1|ok" gives Info[0] "1" and
						// succeeds; "0|reason" fails and shows "reason"; a reply with no pipe,
						// such as "error", fails and shows the whole trimmed text. An empty reply
						// splits to one empty element, so Info[0] always exists.
						String[] Info=data.toString().trim().split("\\|");
						if(Info[0].equals("1"))
							{
							
							//显示提现成功框
								Intent intent = new Intent(MoneyTiXian.this,FloatDialog.class);
								Bundle bundle = new Bundle();
								bundle.putString("act", "MoneyTiXianSuccess");
								bundle.putString("Title", "提现成功");
								bundle.putString("CancelFlag", "0");
								bundle.putString("Msg", "提现成功，将在1-2个工作日内到账！");
								intent.putExtras(bundle);
								startActivity(intent);
								// Finishing after the success dialog starts takes the form off the
								// back stack; on failure the activity stays so the user can
								// correct the inputs.
								MoneyTiXian.this.finish();
							}
							else
							{
								Intent intent = new Intent(MoneyTiXian.this,FloatDialog.class);
								Bundle bundle = new Bundle();
								bundle.putString("act", "MoneyTiXianFailure");
								bundle.putString("Title", "提现失败");
								bundle.putString("CancelFlag", "0");
								bundle.putString("Msg", Info.length > 1 ? Info[1] : data.toString().trim());
								intent.putExtras(bundle);
								startActivity(intent);
							
				       			}
						}
	  				});
				bReadCode.execute(new String[] { WebUrl });//异步提交提现请求
	
	}
	
	/*
	 * 方法说明：获取账户余额
	 * 参数说明：
	 * UserID:用户id, UserName:用户名称
	 * ** */
	private void getUserMoney(String UserID,String UserName)
	{
		// Sends both the nick and the user ID; the trimmed reply goes through MySet.FormartStr
		// before it is shown as the balance.
		String WebUrl =Uri.parse(MemberUrl).buildUpon().appendQueryParameter("act","GetUeserbackMoney")
												.appendQueryParameter("MemberUser", UserName)
												.appendQueryParameter("MemberID", UserID)
												.build().toString();
		BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
		bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
			
			@Override
			public void dataFinishSuccessfully(Object data) {
				
				mshow_moneytixian_AccountMoney.setText(MySet.FormartStr(data.toString().trim()));
				}
		});
		
		bReadCode.execute(new String[] { WebUrl });//异步读取账户余额

		
		
	}
	
}

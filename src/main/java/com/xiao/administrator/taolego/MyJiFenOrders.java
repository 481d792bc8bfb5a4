/*
 * Shows the member's JiFen exchange orders in a list that loads the next page whenever it is
 * pulled up from the bottom, fetched from the URL that ConfigSet's GetJiFenItemUrl returns.
 * BindOrderList requests page CPage for the logged-in member, and the completion callback sends
 * the reply to DoJson. DoJson appends the parsed rows to myItemslist, refreshes the SimpleAdapter
 * and advances CPage. The title bar is set up before the list, and the first page loads at the end
 * of onCreate.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.Member;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJiFenOrders extends Activity {
	ConfigSet MySet=new ConfigSet();
	Member MyMember=new Member();
	SimpleAdapter mSchedule;
	String JiFenItemUrl;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request, starting at 1; raised only after a non-empty page is parsed.
	 */
	private int CPage=1;
	ArrayList<HashMap<String, Object>>  myItemslist=new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycenter_myjifenorders);
		JiFenItemUrl=MySet.GetJiFenItemUrl();
		BindBarEvent();
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.MyJiFenOrders_list);
		// Only pulling from the bottom is enabled, so each pull-up triggers BindOrderList and the
		// pull-down handler stays empty.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				BindOrderList();
			}
		});
		// Binds OrderID, SpTitle, SpJiFen, phoneNumber and OrderState to the five row views in
		// matching order; the two arrays must stay paired one to one.
		mSchedule=new SimpleAdapter(this,
				myItemslist,// 数据源
				R.layout.mycenter_myjifenorders_line,//显示布局
				new String[] {"OrderID","SpTitle","SpJiFen","phoneNumber","OrderState"},
				new int[] {R.id.MyJifenOrders_line_orderID,R.id.MyJifenOrders_line_SpTitle,R.id.MyJifenOrders_line_SPJifen,
						R.id.MyJifenOrders_line_PhoneNumber,R.id.MyJifenOrders_line_State}
		);
		mListView.setAdapter(mSchedule);
		BindOrderList();
	}
	/**
	 * With a logged-in session, sends act=GetJiFenOrders with CPage and MemberID and shows a
	 * progress dialog until the reply arrives; otherwise it only ends the pull indicator so it
	 * does not keep spinning.
	 */
	public void BindOrderList(){
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		Session MySession = loginService.getSession();
		if(MySession.isLogin()){
			String  UserID=MySession.getUserId();
			String WebUrl=Uri.parse(JiFenItemUrl)
					.buildUpon()
					.appendQueryParameter("act", "GetJiFenOrders")
					.appendQueryParameter("CPage", CPage+"")
					.appendQueryParameter("MemberID", UserID)
					.build().toString();
			final ProgressDialog mProgressBarDialog = ProgressDialog.show(
					this, null, "加载中...");
			BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
			bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(Object data) {
					// Parsing comes before dismissing the indicator and dialog, so the new rows
					// are already in the adapter when they close.
					DoJson((data+"").trim());
					mPullToRefreshListView.onRefreshComplete();
					mProgressBarDialog.dismiss();
				}
			});
			bReadCode.execute(WebUrl);
		}else{
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	/**
	 * Expects {"dataList":[...]} with seven string fields per entry. Rows are gathered in
	 * PageItems first, so a JSONException on any entry discards the whole page and leaves
	 * myItemslist and CPage untouched.
	 */
	private void DoJson(String JsonStr) {
		// A null or empty reply returns with no toast and no page change.
		if(JsonStr==null||JsonStr.length()<=0)
			return;
		try {
			JSONObject jsonObj = new JSONObject(JsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("dataList");
			if(jsonArray.length()>0) {
				ArrayList<HashMap<String, Object>> PageItems = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject oj = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("OrderID", oj.getString("OrderID"));
					map.put("SpTitle", oj.getString("SpTitle"));
					map.put("SpPic", oj.getString("SpPic"));
					map.put("SpJiFen", oj.getString("SpJiFen"));
					map.put("OrderDate", oj.getString("OrderDate"));
					map.put("OrderState", oj.getString("OrderState"));
					map.put("phoneNumber", oj.getString("phoneNumber"));
					PageItems.add(map);
				}
				myItemslist.addAll(PageItems);
				mSchedule.notifyDataSetChanged();
				// Advances only here, so an empty page leaves CPage unchanged and the next pull
				// asks for it again.
				CPage+=1;
			}else{
				Toast.makeText(this, "亲，已经没有数据了，到底了", Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		return;
	}
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so MobclickAgent pairs
		// the two.
		MobclickAgent.onPageStart("MyJiFenOrders"); //统计页面
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyJiFenOrders");
		MobclickAgent.onPause(this);
	}
	private void BindBarEvent(){
		TextView title_view=(TextView)findViewById(R.id.MenuBar_Title);
		title_view.setText("我的积分兑换订单");
		ImageView MenuBar_BackBtn=(ImageView)  findViewById(R.id.MenuBar_Back);
		MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}

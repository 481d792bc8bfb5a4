/*
 * Lists the member's JiFen change records page by page from the orders URL that ConfigSet returns,
 * loading more each time the list is pulled up from the bottom. BindJiFenList builds the request
 * for page CPage, and its completion callback passes the reply to DoJson. DoJson appends rows to
 * myItemslist, refreshes the adapter and advances CPage, and a plain SimpleAdapter binds four text
 * fields per row.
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

public class MyJiFenJiLu extends Activity {
	ConfigSet MySet=new ConfigSet();
	Member MyMember=new Member();
	SimpleAdapter mSchedule;
	String OrderUrl,AlimamaCode;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request, starting at 1; raised only after a non-empty page is parsed, so an
	 * empty or failed page is asked for again on the next pull.
	 */
	private int CPage=1;
	ArrayList<HashMap<String, Object>>  myItemslist=new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_myjifenjilu);
		OrderUrl=MySet.GetOrdersurl();
		AlimamaCode=MySet.GetAlimamaCode();
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.MyJiFenJiLu_list);
		// Only pulling from the bottom is enabled, so the empty onPullDownToRefresh is never
		// needed and each pull-up loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				BindJiFenList();
			}
		});
		BindBarEvent();
		// Maps TradeType, JiFen, NewJiFen and ChangeDate, in that order, to the four views of the
		// row layout; the key and id arrays must stay the same length and order.
		mSchedule=new SimpleAdapter(this,
									myItemslist,// 数据源
									R.layout.show_myjifenjilu_line,//显示布局
									new String[] {"TradeType","JiFen","NewJiFen","ChangeDate"},
									new int[] {R.id.MyJiFenJiLu_list_line_TradeType,R.id.myfangxianOrder_line_JiFen,
											R.id.myfangxianOrder_line_newJiFen,R.id.myfangxianOrder_line_Date}
									);
		mListView.setAdapter(mSchedule);
		BindJiFenList();
	}
	/**
	 * Login is checked on the Alibaba session; without a login no request is sent and the pull
	 * indicator is stopped so it does not keep spinning.
	 */
	private void BindJiFenList(){
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		Session MySession = loginService.getSession();
		if(MySession.isLogin()){
			String  UserID=MySession.getUserId();
			// Resulting query: act=GetMyJiFenJilu, CPage=<page>, MemberID=<user id>.
			String WebUrl=Uri.parse(OrderUrl)
					.buildUpon()
					.appendQueryParameter("act", "GetMyJiFenJilu")
					.appendQueryParameter("CPage", CPage+"")
					.appendQueryParameter("MemberID", UserID)
					.build().toString();
			final ProgressDialog mProgressBarDialog = ProgressDialog.show(
					this, null, "加载中...");
			BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
			bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(Object data) {
					// DoJson runs first, so the rows are in place before the pull indicator and
					// progress dialog are dismissed.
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
	 * Expects {"dataList":[...]}; a missing dataList or a missing field in any entry throws before
	 * addAll, so the whole page is dropped and the failure toast is shown.
	 */
	private void DoJson(String JsonStr) {
		// An empty reply is ignored without a toast and without advancing the page.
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
					map.put("TradeType", oj.getString("TradeType"));
					map.put("JiFen", oj.getString("JiFen"));
					map.put("NewJiFen", oj.getString("NewJiFen"));
					map.put("ChangeDate", oj.getString("ChangeDate"));
					PageItems.add(map);
				}
				myItemslist.addAll(PageItems);
				mSchedule.notifyDataSetChanged();
				CPage+=1;
			}else{
				// An empty dataList means the last page was passed; CPage stays the same.
				Toast.makeText(this, "亲，已经没有数据了，到底了", Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		return;
	}
	private void BindBarEvent(){
		TextView title_view=(TextView)findViewById(R.id.MenuBar_Title);
		title_view.setText("我的返现记录");
		ImageView MenuBar_BackBtn=(ImageView)  findViewById(R.id.MenuBar_Back);
		MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to MobclickAgent here must match the one in onPause so the start
		// and end events pair up.
		MobclickAgent.onPageStart("MyJiFengJilu"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyJiFengJilu");
		MobclickAgent.onPause(this);
	}
}

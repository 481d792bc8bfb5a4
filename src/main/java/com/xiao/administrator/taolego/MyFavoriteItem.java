/*
 * Shows the signed-in user's favorited items in a list that loads the next page each time it is
 * pulled up from the bottom, fetched from the favorites URL that ConfigSet returns. onCreate sets
 * up the list, and FindInFirst attaches the adapter and loads page 1. After that, each pull calls
 * GetDataList, whose completion callback hands the reply to DoJson; DoJson appends rows to
 * myItemslist and advances CPage. In each row, the picture and title open the item detail through
 * ItemTaoBaoKe, and the cancel button sends a remove request, then clears the list and reloads
 * from page 1. myItemslist and CPage are shared by the loader, the adapter and the cancel path.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.xiao.administrator.myuseclass.ItemCommissionInfo;
import com.xiao.administrator.myuseclass.ItemTaoBaoKe;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteItem extends Activity {
	ItemTaoBaoKe myTaBaoke=new ItemTaoBaoKe();
	ConfigSet MySet=new ConfigSet();
	Member MyMember=new Member();
	/**
	 * MyFavoriteUrl is the base for both the list request and the remove request; it is read once
	 * in onCreate.
	 */
	String MyFavoriteUrl,AlimamaCode;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page number to request, starting at 1; DoJson raises it only after a non-empty page
	 * arrives, and canceltheFavorate resets it to 1.
	 */
	private int CPage=1;
	FavoriteItemsAdapter mSchedule;
	/**
	 * Rows shown by the list; the adapter is built on this same list and its getView reads it
	 * directly, so every change here is followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>>  myItemslist=new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycenter_myfavoriteitems);
		MyFavoriteUrl=MySet.GetItemFavoriteUrl();
		AlimamaCode=MySet.GetAlimamaCode();
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.MyFavoriteItem_list);
		// Only pulling from the bottom is enabled, so onPullDownToRefresh below stays empty and
		// each pull-up loads the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GetDataList();
			}
		});
		// FindInFirst needs mListView from above, since it attaches the adapter to it and starts
		// the first load.
		FindInFirst();
		BindBarEvent();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyFavoriteItem"); //统计页面
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFavoriteItem");
		MobclickAgent.onPause(this);
	}
	private void BindBarEvent(){
		TextView title_view=(TextView)findViewById(R.id.MenuBar_Title);
		title_view.setText("我收藏的宝贝");
		ImageView MenuBar_BackBtn=(ImageView)  findViewById(R.id.MenuBar_Back);
		MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Builds the adapter over myItemslist and requests page 1; called once from onCreate.
	 */
	private void FindInFirst(){
		mSchedule=new FavoriteItemsAdapter(this,
				myItemslist,// 数据源
				R.layout.mycenter_myfavoriteitem_line,//显示布局
				new String[] {"SpPic","SpTitle"},
				new int[] {R.id.MyFavoriteItem_list_Pic,R.id.MyFavoriteItem_list_Title}
		);
		mListView.setAdapter(mSchedule);
		GetDataList();
	}
	/**
	 * Requests page CPage for the current member and shows a progress dialog until the reply comes
	 * back. When no user is logged in it sends nothing and only ends the pull indicator, which
	 * would otherwise keep spinning.
	 */
	public void GetDataList()//获取收藏的宝贝
	{
		if(MyMember.CheckUserLogin()){
			LoginService loginService = AlibabaSDK.getService(LoginService.class);
			Session MySession = loginService.getSession();
			final String UserID=MySession.getUserId();
			// Resulting query: act=GetMyFavorite, CPage=<page>, MemberID=<user id>, each value
			// encoded by Uri.Builder.
			String WebUrl=Uri.parse(MyFavoriteUrl)
					.buildUpon()
					.appendQueryParameter("act", "GetMyFavorite")
					.appendQueryParameter("CPage", CPage+"")
					.appendQueryParameter("MemberID", UserID)
					.build().toString();
			final ProgressDialog mProgressBarDialog = ProgressDialog.show(
					this, null, "加载中...");
			BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
			bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(Object data) {
					// If data is null, +"" yields the text "null", which fails JSON parsing in
					// DoJson and shows the failure toast; the parse runs before the indicator and
					// dialog are dismissed.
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
	 * Parses a reply of the form {"dataList":[...]} and appends one map per entry. Entries are
	 * collected in PageItems first, so a missing field in any entry throws before addAll and the
	 * whole page is dropped, leaving myItemslist and CPage unchanged for the next pull.
	 */
	private void DoJson(String JsonStr) {
		// An empty reply is ignored silently: no toast and no page advance.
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
					map.put("ID", oj.getString("ID"));
					map.put("SpID", oj.getString("SpID"));
					// A size suffix is appended to the picture URL, e.g. ".../a.jpg" becomes
					// ".../a.jpg_220x220.jpg"; getView loads this value.
					map.put("SpPic", oj.getString("SpPic")+"_220x220.jpg");
					map.put("SpTitle", oj.getString("SpTitle"));
					map.put("AddDate", oj.getString("AddDate"));
					map.put("SpType", oj.getString("SpType"));
					PageItems.add(map);
				}
				myItemslist.addAll(PageItems);
				mSchedule.notifyDataSetChanged();
				// Advances only after a page with rows, so an empty page (toast below) leaves
				// CPage as it is and the next pull asks for the same page again.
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
	public void showTaokeItemDetail(ItemCommissionInfo ItemInfo){
		myTaBaoke.showTaokeItemDetail(this,ItemInfo);
	}
	/**
	 * getView here does the row binding itself: it inflates or reuses the row view, fills the
	 * title and date from the row map, and sets click handlers for the picture, title and cancel
	 * button.
	 */
	private class FavoriteItemsAdapter extends SimpleAdapter {
		private static final String TAG = "FavoriteItemsAdapter";
		private LayoutInflater mInflater;

		public FavoriteItemsAdapter(Context context, List<? extends Map<String, ?>> data,
									int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater=LayoutInflater.from(context);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			if(convertView==null){
				view=mInflater.inflate(R.layout.mycenter_myfavoriteitem_line, parent, false);
			}else{
				view=convertView;
			}
			ListView listView=(ListView)parent;
			// Reads the activity's list directly; it is the same list object handed to the
			// constructor, so positions line up with the adapter's count.
			HashMap<String, Object> map=myItemslist.get(position);
			if (map != null) {
				ImageView PicView=(ImageView)view.findViewById(R.id.MyFavoriteItem_list_Pic);
				TextView TitleTview=(TextView)view.findViewById(R.id.MyFavoriteItem_list_Title);
				TextView AddTimeTview=(TextView)view.findViewById(R.id.MyFavoriteItem_list_AddTime);
				Button cancelFavoratebtn=(Button)view.findViewById(R.id.CencelFavoriteBtn);
				// The placeholder is set first, so a reused row does not keep showing the previous
				// item's picture while the new one loads.
				PicView.setImageResource(R.drawable.itemunoad);
				TitleTview.setText(map.get("SpTitle").toString());
				AddTimeTview.setText("收藏时间："+map.get("AddDate").toString());
				// SpID is captured per row, so each click handler acts on its own item even after
				// the view is recycled for another position.
				final String OpenID=map.get("SpID").toString();
				final  ItemCommissionInfo ItemInfo=new ItemCommissionInfo();
				ItemInfo.OpenID=map.get("SpID").toString();
				ItemInfo.ShopType="1";
				PicView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						showTaokeItemDetail(ItemInfo);
					}
				});
				TitleTview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						showTaokeItemDetail(ItemInfo);
					}
				});
				cancelFavoratebtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						canceltheFavorate(OpenID);
					}
				});
				imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("SpPic").toString(), PicView);
			}
			return view;
		}
	}
	/**
	 * Sends a remove request for one item (act=RemoveMyFavorite, OpenID, MemberID). When it
	 * completes, the list is emptied, CPage is reset to 1 and GetDataList reloads from the start,
	 * so the removed item drops out and page numbers match the server's shortened list.
	 */
	private void canceltheFavorate(final String OpenID) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		Session MySession = loginService.getSession();
			final String UserID=MySession.getUserId();
			String WebUrl=Uri.parse(MyFavoriteUrl)
					.buildUpon()
					.appendQueryParameter("act", "RemoveMyFavorite")
					.appendQueryParameter("OpenID", OpenID)
					.appendQueryParameter("MemberID", UserID)
					.build().toString();
			final ProgressDialog mProgressBarDialog = ProgressDialog.show(
					this, null, "取消中...");
			BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
			bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(Object data) {
					mProgressBarDialog.dismiss();
					// Clearing before the reload keeps the fresh first page from being appended
					// after the old rows.
					myItemslist.clear();
					mSchedule.notifyDataSetChanged();
					CPage = 1;
					GetDataList();
				}
			});
			bReadCode.execute(WebUrl);
	}
}

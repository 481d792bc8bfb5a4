/*
 * Shows the signed-in user's cash-back orders as a list that grows by one server page at a time.
 * onCreate sets up a pull-to-refresh list that reacts only to pulling from the end, binds a
 * SimpleAdapter to myItemslist and loads the first page. BindOrderList requests page CPage for the
 * logged-in user, and its listener passes the reply to DoJson. DoJson appends the rows, refreshes
 * the adapter and moves CPage forward. Tapping a row opens that order's detail page through the
 * SDK's ItemService.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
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

public class MyFangXianOrders extends Activity {
	ConfigSet MySet = new ConfigSet();
	Member MyMember = new Member();
	
	String OrderUrl;
	String AlimamaCode;
	
	private PullToRefreshListView mPullToRefreshListView;
	private   ListView mListView;
	/**
	 * Maps keys to row views by index: OrderID, PaidFee, OrderStatus and JiFengStatus fill the
	 * four views. pubDate is stored in each row but never shown.
	 */
	SimpleAdapter mSchedule;
	
	/**
	 * Next page to request. It starts at 1 and advances only after a page with at least one row is
	 * appended, so an empty page or a failed parse makes the next pull ask for the same page
	 * again.
	 */
	private int CPage =1;
    /**
     * Backing list shared by the adapter and DoJson; rows are only appended, never cleared.
     */
    ArrayList<HashMap<String, Object>> myItemslist = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_myfangxian_orders);
		
		OrderUrl = MySet.GetOrdersurl();
		AlimamaCode = MySet.GetAlimamaCode();
		
		//初始化
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.MyFangXianOrder_list);
		// With PULL_FROM_END only the pull-up callback fires, so the empty pull-down handler is
		// never reached.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		//上拉加载更多
				mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						//下拉不处理
						
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						//上拉加载下一页
						BindOrderList();
					}
				});
		
		//绑定事件
		BindBarEvent();
		
		//Item和动态数组对应元素
        mSchedule = new SimpleAdapter(this,
        								  myItemslist,//数据来源 
        								  R.layout.show_myfangxian_order_line,//每行的布局
        								  
        	        //动态数组中对应的键        
        	        new String[] {"OrderID", "PaidFee", "OrderStatus","JiFengStatus"},
        	        
        	        //每行布局中对应的控件ID        
        	        new int[] {R.id.myfangxianOrder_line_orderID, R.id.myfangxianOrder_line_PayFee, 
        	        					R.id.myfangxianOrder_line_State,R.id.myfangxianOrder_line_JiFenState}
        					);
		//添加并且显示
		mListView.setAdapter(mSchedule);  
		

		  //添加单击事件
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			           public void onItemClick(
			                        AdapterView<?> parent, 
			                        View v,
			                                int position, 
			                                 long id) {

			              ListView listView = (ListView) parent;
			   // Rows are stored as HashMap<String,Object> but read back as
			   // HashMap<String,String>; this works because every value DoJson stores is a String.
			   @SuppressWarnings("unchecked")
			    HashMap<String,String> map =  (HashMap<String,String>)listView.getItemAtPosition(position);
			    //获取订单ID
			    String OrderID = map.get("OrderID");
			    // Builds the order-detail address from the tapped row's OrderID and hands it to
			    // ViewPage.
			    String  PageUrl = "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId="+OrderID+"&archive=false";
			             //展现出来
					ViewPage(PageUrl);
			            }
			                  });
		// Loads the first page; later pages come from the pull-up listener.
		BindOrderList();
		
		
	}
	
	public void onResume() {
	    super.onResume();
	    //友盟统计
	    MobclickAgent.onPageStart("MyFangXianOrders");
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    //友盟统计
	    MobclickAgent.onPageEnd("MyFangXianOrders");
	    MobclickAgent.onPause(this);
	}
	
	private void BindOrderList(){
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		final Session MySession = loginService.getSession();
		

	 	//如果已经登陆，显示，不登陆不管它
		if (MySession.isLogin()){
			//读取用户ID
			String UserID  = MySession.getUserId();
			//读取数据
			String WebUrl =Uri.parse(OrderUrl).buildUpon()
						.appendQueryParameter("act","GetMyFangXianOrder")
						.appendQueryParameter("CPage",""+this.CPage)
						.appendQueryParameter("MemberID",UserID)
						.build().toString();
				
				// Dismissed in the listener only after DoJson and onRefreshComplete have run.
				final ProgressDialog mProgressBarDialog = ProgressDialog.show(MyFangXianOrders.this, null, "加载中...");
				//载入JSON数据
					BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
					bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
						@Override
					public void dataFinishSuccessfully(Object data) {
							// If data were null, this would pass the text "null", which new
							// JSONObject rejects, so the user would see the load-failure toast.
							DoJson((data+"").trim());
							mPullToRefreshListView.onRefreshComplete();
							mProgressBarDialog.dismiss();
									}
								});
							//异步去读取数据
						bReadCode.execute(new String[] { WebUrl });

	  	} else {
			// When nobody is logged in, this only stops the pull-up spinner; no request is sent
			// and no message is shown.
			mPullToRefreshListView.onRefreshComplete();
		}
		
	}
	
	/*
	* 处理获取到的Json
	* 参数说明：
	* JsonStr:获取到的Json
	* ** */
	private void DoJson(String JsonStr)
	{
		// An empty reply is ignored: no rows are added, no toast appears and CPage does not
		// change.
		if (JsonStr != null&& JsonStr.length() > 0) {
			try {
				//生成json
				JSONObject jsonObject = new JSONObject(JsonStr);
				//获取节点
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				// Expects an object whose dataList array holds entries with OrderID, OrderStatus,
				// PaidFee, pubDate and JiFengStatus. A missing dataList key throws and ends in the
				// catch.
				if(jsonArray.length()>0){
					// Rows are gathered locally and appended only after the loop. If any entry
					// lacks a key, getString throws and none of that page's rows are shown.
					ArrayList<HashMap<String,Object>> PageItems = new ArrayList<HashMap<String, Object>>();
					//输出数据
					for (int i = 0; i < jsonArray.length(); i++) {
						 JSONObject oj = jsonArray.getJSONObject(i);    
                        //添加到动态数组中
						 HashMap<String,Object> map = new HashMap<String, Object>();
						 map.put("OrderID", oj.getString("OrderID"));
						 map.put("OrderStatus", oj.getString("OrderStatus"));
                         // Adds the ￥ sign in front of the fee as text, so "12.50" becomes
                         // "￥12.50"; the value is never parsed as a number.
                         map.put("PaidFee", "￥"+oj.getString("PaidFee"));
                         map.put("pubDate", oj.getString("pubDate"));
                         map.put("JiFengStatus", oj.getString("JiFengStatus"));
                         
                         PageItems.add(map);
						
						}
					this.myItemslist.addAll(PageItems);
					mSchedule.notifyDataSetChanged();
					this.CPage+=1;
				}
				else
				{
					// An empty dataList is treated as the end of the list, and CPage stays where
					// it is.
					Toast.makeText(this, "亲，已经没有数据了，到底了",Toast.LENGTH_SHORT).show();
				}
			    }
			catch (JSONException e) {
				  e.printStackTrace();
				  Toast.makeText(this, "数据加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
  						}
		}
					
	}
	
	/*
	 * 方法说明：绑定事件
	 * ** */
	private void BindBarEvent() {
	TextView MenuBar_title=(TextView) findViewById(R.id.MenuBar_Title);
	MenuBar_title.setText("我的返现订单");	
	ImageView MenuBar_BackBtn = (ImageView)findViewById(R.id.MenuBar_Back);
	MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			MyFangXianOrders.this.finish();
			}
		});
	}
	
	/**
	 * Opens the given URL in the SDK's trade page; the success callback does nothing.
	 */
	public void ViewPage(String PathUrl) {
		ItemService itemService = AlibabaSDK.getService(ItemService.class);
		
		// 打开订单详情页
		itemService.showPage(this, new TradeProcessCallback() {
			
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
					// 查询订单结果异常，不做处理
				}
			}
		}, null, PathUrl);
	}
}

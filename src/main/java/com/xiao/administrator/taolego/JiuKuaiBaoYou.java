/*
 * Shows a grid of items capped at a top price, paged by pulling up, with a row of category tabs
 * above it and two buttons that switch the cap between 10 and 20. onCreate wires the views,
 * attaches the item adapter to the shared myItemslist, starts the first ReadCodeTask and loads the
 * category strip through BackThreadReadWebCode. Each ReadCodeTask builds its query from the fields
 * CPage, SearchOrderBy, SearchKey, SearchCid and maxPrice as they are when it runs. Its result
 * appends one page to myItemslist and advances CPage. Category clicks and price-button clicks
 * reset CPage to 1, empty the list and request again. Item cells open item details or toggle a
 * favorite through the login and favorite services.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.ui.support.WebViewActivitySupport;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.GetWebCode;
import com.xiao.administrator.myuseclass.ItemCommissionInfo;
import com.xiao.administrator.myuseclass.ItemFavorite;
import com.xiao.administrator.myuseclass.ItemTaoBaoKe;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.clcom;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiuKuaiBaoYou extends Activity {
	private static final String TAG = "JiuKuaiBaoYou";
	String TeiJieFenLeiUrl;
	String GetTieJiaItemsUrl;
	/**
	 * 1-based page number sent as the CPage parameter. It rises by one only after a page parses,
	 * and resets to 1 on a category or price switch.
	 */
	private int CPage = 1;
	Button JiuKuaiBtn;
	Button ershiKuaiBtn;
	/**
	 * At most one of these two flags is true. Tapping the button whose flag is already true does
	 * nothing.
	 */
	boolean JiuKuaiBtnFlag = true;
	boolean ershiKuaiBtnFlag = false;
	/**
	 * Sent unchanged as the OrderBy parameter; nothing here reassigns it.
	 */
	String SearchOrderBy = "defalut";			
	/**
	 * Sent as EndPrice. It starts at "10" and the two buttons set it to "10" or "20".
	 */
	String maxPrice = "10";
	String SearchKey = "";
	String SearchCid = "";
	String AlimamaCode;
	ImageView mTieJiaSearchimgBtn;
	LinearLayout mTieJiaSearchlayout;
	boolean searchlayoutflag = false;
	ConfigSet MySet = new ConfigSet();
	ItemTaoBaoKe MyItemTaoBaoKe = new ItemTaoBaoKe();
	Member MyMember = new Member();
	/**
	 * Backing list shared with mSchedule, whose getView reads rows from this list by position.
	 * Every clear or add here must be followed by notifyDataSetChanged so the grid matches.
	 */
	ArrayList<HashMap<String, Object>> myItemslist = new ArrayList<HashMap<String,Object>>();
	TieJiaItemsAdapter mSchedule;
	private GridView mGridView;	
	private PullToRefreshGridView mPullToRefreshGridView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showjiukuaibaoyou);
        BindSearchEvent();
        TeiJieFenLeiUrl = MySet.GetTeiJieFenLeiUrl();
        GetTieJiaItemsUrl = MySet.GetTieJiaItemsUrl();
        AlimamaCode = MySet.GetAlimamaCode();
        BindQieHuanBtnEvent();
        // BindGridView has to run before the adapter is set, because it is what assigns mGridView.
        BindGridView();
        mSchedule = new TieJiaItemsAdapter(this,myItemslist,R.layout.search_show_item,
				new String[] {"ItemPic","ItemTitle","ItemCouponPrice","ItemVolume","ItemCommission"},
				new int[] {R.id.SearchItem_Pic,R.id.SearchItem_Title,R.id.SearchItem_CoupePrice,
				R.id.SearchItem_XiaoLiang,R.id.SearchItem_ItemCommission});
				mGridView.setAdapter(mSchedule);
		// First page request: CPage is 1, SearchCid is empty and maxPrice is "10".
		new ReadCodeTask().execute(GetTieJiaItemsUrl);
		// CPage is still 1 here, because the task's onPostExecute runs on this main thread only
		// after onCreate returns, so the category URL always carries CPage=1.
		BindJiuKuaiFenLeiList();
    }
    
    //绑定导航搜索条代码
    private void BindSearchEvent() {
		mTieJiaSearchimgBtn = (ImageView) findViewById(R.id.TieJiaSearchimgBtn);
		mTieJiaSearchlayout= (LinearLayout) findViewById(R.id.TieJiaSearchlayout);
		// Both the search layout and its magnifier button are hidden, so this screen offers no
		// keyword search and SearchKey stays empty.
		mTieJiaSearchlayout.setVisibility(View.GONE);
		BindGoSearchBarEvent();
		//隐藏放大镜
		mTieJiaSearchimgBtn.setVisibility(View.GONE);
    }
    
    //绑定GridView
    private void BindGridView()
    {
    	//绑定网格
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.JiuKuaiTeMaiItems_list);
		// Only a pull at the bottom edge fires onPullUpToRefresh, so the empty pull-down handler
		// is never reached.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Requests the page numbered by the current CPage; its rows are appended below the
				// ones already shown.
				new ReadCodeTask().execute(GetTieJiaItemsUrl);
			}
			});
    }
    
    private void BindGoSearchBarEvent()
    {
    	ImageView imgBtn;
    	imgBtn = (ImageView) findViewById(R.id.MainSearchbarFengLei); 
    	// INVISIBLE hides the category icon but keeps its space in the bar.
    	imgBtn.setVisibility(View.INVISIBLE);
    	imgBtn = (ImageView) findViewById(R.id.MainSearchBtn); 
    }
    
    private void BindJiuKuaiFenLeiList()
	{
		//要传递的数值
		String WebUrl;
		// Appends act=getlist and CPage to the category base URL, for example
		// base?act=getlist&CPage=1.
		Uri.Builder uriBuilder = Uri.parse(TeiJieFenLeiUrl).buildUpon();
    	uriBuilder.appendQueryParameter("act", "getlist");
    	uriBuilder.appendQueryParameter("CPage", "" + CPage);
    	WebUrl = uriBuilder.build().toString();
    	
		// The dialog is dismissed inside the success callback, after the strip has been built.
		final ProgressDialog mProgressBarDialog = ProgressDialog.show(JiuKuaiBaoYou.this, null,"加载中...");
		BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
		bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
			@Override
			public void dataFinishSuccessfully(Object data) {
				// String concatenation turns a null result into the text "null". That fails JSON
				// parsing below, and the exception is caught, so the strip stays empty.
				DoJiuKuaifenLeiJson((""+data).trim());
				mProgressBarDialog.dismiss();
			}				
		});
        bReadCode.execute(WebUrl);
	}
    //开始处理主页面分类JSON
	public void DoJiuKuaifenLeiJson(String JsonStr)
	{
		if(JsonStr!= null && JsonStr.length() > 0)
		{
			GridView TheFenLeiGridView = (GridView)findViewById(R.id.jiukuaibaoyou_fenlei_GridView);
			try {
				JSONObject jsonObject = new JSONObject(JsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("FengLeiMenus");
				final ArrayList<HashMap<String, Object>> myFenLeiMenulist = new ArrayList<HashMap<String,Object>>();
				// One column per menu entry, so all categories sit in a single row.
				TheFenLeiGridView.setNumColumns(jsonArray.length());
				//得到需要的布局
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(jsonArray.length() * 150, LinearLayout.LayoutParams.WRAP_CONTENT);
				TheFenLeiGridView.setLayoutParams(params);
				for(int i = 0;i < jsonArray.length();i++)
				{
					JSONObject oj = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("MenuName", oj.getString("MenuName"));
						map.put("MenuID", oj.getString("MenuID"));
						myFenLeiMenulist.add(map);
				}
				// This local adapter shares its name with the activity's item adapter. Inside the
				// click listener, JiuKuaiBaoYou.this.mSchedule is needed to reach the item grid.
				final FenLeiMenuAdapter mSchedule = new FenLeiMenuAdapter(this,myFenLeiMenulist,R.layout.show_jiukuaibaoyou_fenlei_line,
						new String[] {"MenuName"},new int[] {R.id.show_jiukuaibaoyou_fenlei_line_Title});
						TheFenLeiGridView.setAdapter(mSchedule);
				//去掉GridView点击后的黄色背景
				TheFenLeiGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				TheFenLeiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				       // Records the tapped position so getView draws it highlighted, then redraws
				       // the strip.
				       mSchedule.setSeclection(position);
				       mSchedule.notifyDataSetChanged();	
				       // Restarts paging for the new category. maxPrice is kept, so the current
				       // price cap still applies.
				       CPage = 1;
				       SearchKey = "";
					   myItemslist.clear();
					   JiuKuaiBaoYou.this.mSchedule.notifyDataSetChanged();
				       HashMap<String, Object> map = myFenLeiMenulist.get(position);
				       SearchCid = map.get("MenuID").toString();
				       //提交读取代码
					   new ReadCodeTask().execute(GetTieJiaItemsUrl);
				    }
				});				
			} catch (JSONException e) {
				// If parsing fails partway, the column count and width may already be set, but no
				// adapter or click listener is attached.
				e.printStackTrace();
			}
		}
	}
	//显示淘客商品
	public void showTaokeItemDetail(ItemCommissionInfo ItemInfo)
	{
		MyItemTaoBaoKe.showTaokeItemDetail(this,ItemInfo);
	}
	//填充淘客网格
	private void BindToPullUpGridView(String JsonStr)
	{
		if(JsonStr != null && JsonStr.length() > 0)
		{
			try {
				JSONObject jsonObject = new JSONObject(JsonStr);
				// "items" is read as text and parsed again, so it may arrive either as a nested
				// object or as a string holding one.
				JSONObject SearchItemsObject = new JSONObject(jsonObject.getString("items"));
				JSONArray AllItemsArray = SearchItemsObject.getJSONArray("aitaobao_item");
				// A missing required key (title, price, open_iid, volume, commission_rate,
				// favoriteFlag) throws partway through the loop. No row of that page is added, and
				// notifyDataSetChanged and CPage++ are skipped.
				ArrayList<HashMap<String, Object>> PageItems = new ArrayList<HashMap<String,Object>>();
				for(int i = 0; i < AllItemsArray.length(); i++)
				{
					JSONObject oj = AllItemsArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The grid shows a thumbnail URL made by adding a size suffix. The unmodified
					// URL is kept as ItemRealPic for the detail and favorite data.
					map.put("ItemPic", oj.getString("pic_url")+ "_220x220.jpg");
					// The displayed title goes through ShowTextTitle; the full title is kept as
					// ItemRealTitle.
					map.put("ItemTitle", ShowTextTitle(oj.getString("title")));
					map.put("ItemRealTitle", oj.getString("title"));				
					map.put("ItemRealPic", oj.getString("pic_url"));
					map.put("ItemPrice", oj.getString("price"));	
					String SoldPrice;
					// A promotion price wins for both the shown price and the commission base.
					// With price 12.00 and promotion_price 9.90, both the label and the commission
					// use 9.90.
					if(oj.has("promotion_price")){
						map.put("ItemCouponPrice", oj.getString("promotion_price"));
						SoldPrice = oj.getString("promotion_price");
					}else{
						map.put("ItemCouponPrice", oj.getString("price"));
						SoldPrice = oj.getString("price");
					}
					map.put("ItemOpenIid", oj.getString("open_iid"));					
					map.put("ItemVolume", "销量:" + oj.getString("volume"));
					if(oj.has("shop_type")){
						map.put("ShopType", oj.getString("shop_type"));
					}else{
						// Items with no shop_type are stored as "C".
						map.put("ShopType", "C");
					}
					map.put("ItemCommission", MySet.GetMySetCommission(SoldPrice, oj.getString("commission_rate")));
					map.put("ItemCommissionRate", oj.getString("commission_rate"));
					map.put("favoriteFlag", oj.getString("favoriteFlag"));
					PageItems.add(map);
				}
				// Rows are gathered first and added in one step, so a page is either shown whole
				// or not at all.
				myItemslist.addAll(PageItems);
				mSchedule.notifyDataSetChanged();	
				// Advancing only after a full parse means a failed page is requested again on the
				// next pull.
				CPage++;
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	@Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; onPageStart here and onPageEnd in onPause use the same page name so
        // each visit is paired.
        MobclickAgent.onPageStart("JiuKuaiBaoYou"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("JiuKuaiBaoYou"); //统计页面
            MobclickAgent.onPause(this);
    }
    
    private void BindQieHuanBtnEvent() {
    	JiuKuaiBtn = (Button) findViewById(R.id.jiuKuaiBaoYouBtn);
    	ershiKuaiBtn = (Button) findViewById(R.id.ershiYuanBaoYouBtn);
        JiuKuaiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching from 20 to 10 sets EndPrice=10 and CPage=1, clears the grid and
				// refetches. SearchCid is kept, so the chosen category stays in force.
				if(!JiuKuaiBtnFlag)
				{
				    CPage = 1;
				    maxPrice = "10";
				    SearchKey = "";
					myItemslist.clear();
					mSchedule.notifyDataSetChanged();
					//提交读取代码
					new ReadCodeTask().execute(GetTieJiaItemsUrl);
					JiuKuaiBtnFlag = true;
					ershiKuaiBtnFlag = false;
					JiuKuaiBtn.setTextColor(Color.parseColor("#ffffff"));
					JiuKuaiBtn.setBackgroundResource(R.drawable.left_red_rodio);
					ershiKuaiBtn.setTextColor(Color.parseColor("#000000"));
					ershiKuaiBtn.setBackgroundResource(R.drawable.right_bai_rodio);
				}
			}
        });
        
        ershiKuaiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirror of the 10 button: it sets maxPrice to "20" before the task runs, because
				// doInBackground reads it when it builds the URL.
				if(!ershiKuaiBtnFlag)
				{
				    CPage = 1;
				    maxPrice = "20";
				    SearchKey = "";
					myItemslist.clear();
					mSchedule.notifyDataSetChanged();
					//提交读取代码
					new ReadCodeTask().execute(GetTieJiaItemsUrl);
					ershiKuaiBtnFlag = true;
					JiuKuaiBtnFlag = false;
					ershiKuaiBtn.setTextColor(Color.parseColor("#ffffff"));
					ershiKuaiBtn.setBackgroundResource(R.drawable.right_red_rodio);
					JiuKuaiBtn.setTextColor(Color.parseColor("#000000"));
					JiuKuaiBtn.setBackgroundResource(R.drawable.left_bai_rodio);
				}
			}
        });    
    }
    
    //显示文字标题
  	private String ShowTextTitle(String StrTitle)
    {
    	clcom Myclcom = new clcom();
    	// Cuts the title using subStringCN with a limit of 21.
    	return Myclcom.subStringCN(StrTitle,21);
    }
  	
  //添加收藏
	private void AddItemToFavorite(ImageView Tv,ItemCommissionInfo iteInfo)
	{
		// When logged in, the icon is marked and the item is saved under the session user id. When
		// logged out, only the login screen is shown and nothing is saved.
		if(MyMember.CheckUserLogin())
		{
			Tv.setImageResource(R.drawable.favorite_icon_yes_in);
			LoginService loginService = AlibabaSDK.getService(LoginService.class);
		    final Session MySession = loginService.getSession();
		    ItemFavorite ItemFav = new ItemFavorite();
		    ItemFav.AddItemFavorite(this,MySession.getUserId(), iteInfo,"OpenID");
		}else{
			 LoginService loginService = AlibabaSDK.getService(LoginService.class);
			 loginService.showLogin(this, new LoginCallback() {
				 @Override
			     public void onSuccess(Session session) {
					 Member MyMember = new Member();
					 // After login, records the member by user id and nickname before copying
					 // cookies.
					 MyMember.CheckInsertOrUpdateMember(session.getUserId(),session.getUser().nick);
					  //同步cookie
				      CookieSyncManager.getInstance().sync();
				      // Copies every cookie value of every domain from the SDK's web support into
				      // the WebView CookieManager, so later web pages see the login.
				      Map<String, String[]> m = WebViewActivitySupport.getInstance().getCookies();
				      for (Map.Entry<String, String[]> e : m.entrySet()) {
				      for (String s : e.getValue()) {
				       CookieManager.getInstance().setCookie(e.getKey(), s);
				      }
				      }
				    
				 }
				@Override
				public void onFailure(int code, String message) {
				}
				    
			   });
		}
	}
	//删除收藏
	public void RemoveItemToFavorite(ItemCommissionInfo iteInfo)
	{
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
	    final Session MySession = loginService.getSession();
	    // Removal is skipped silently when the session is not logged in; the cell has already
	    // shown the unfavorited icon by then.
	    if(MySession.isLogin())
		{
	    	//删除收藏的网络代码
	    	ItemFavorite ItemFav = new ItemFavorite();
			ItemFav.RemoveItemFavorite(MySession.getUserId(),iteInfo);
		}	
	}
  	// 返回时调用方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Hands activity results to the Alibaba SDK so its login screen can deliver its outcome to
	    // LoginCallback.
	    CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//返回WEB代码
	public String BackGetWebCode(String Url)
	{
		// Any read failure returns this empty string, which BindToPullUpGridView treats as nothing
		// to add.
		String WebCode = "";
		GetWebCode code = new GetWebCode();
   		try {
   			WebCode = code.readParse(Url);
   		} catch (Exception e) {
   		   e.printStackTrace();
   		}
   		return WebCode;
	}
	
		//提交网页
		public class ReadCodeTask extends AsyncTask<String, Integer, String> {
			private ProgressDialog  mProgressBarDialog;  
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Each task shows its own dialog, so overlapping requests stack dialogs that each
				// close when their own task finishes.
				mProgressBarDialog = ProgressDialog.show(JiuKuaiBaoYou.this, null,"加载中...");
			}
			@Override
			protected String doInBackground(String... params) {
				// Despite the label, this logs the base items URL, not the page number.
				Log.i(TAG,"back get webcode started; CPage=" + GetTieJiaItemsUrl);
				//要传递的数值
				String WebUrl;
				// The query is built from live fields at this moment, for example
				// base?OrderBy=defalut&CPage=1&SearchKey=&SearchCid=&EndPrice=10.
				Uri.Builder uriBuilder = Uri.parse(GetTieJiaItemsUrl).buildUpon();
		    	uriBuilder.appendQueryParameter("OrderBy", SearchOrderBy);
		    	uriBuilder.appendQueryParameter("CPage", "" + CPage);
		    	uriBuilder.appendQueryParameter("SearchKey", SearchKey + "");
		    	uriBuilder.appendQueryParameter("SearchCid", SearchCid + "");
		    	uriBuilder.appendQueryParameter("EndPrice", maxPrice);
		    	WebUrl = uriBuilder.build().toString();
		    	return BackGetWebCode(WebUrl);
			}
			@Override
			protected void onProgressUpdate(Integer... progress) {
			}
			@Override
			protected void onPostExecute(String result) {		      
				// Appends the page, closes this task's dialog and stops the pull indicator even
				// when parsing added nothing.
				BindToPullUpGridView(result);
				mProgressBarDialog.dismiss();
				mPullToRefreshGridView.onRefreshComplete();
			}	
		}
	   

    //淘客网格适配器
	private class TieJiaItemsAdapter extends SimpleAdapter {
		private static final String TAG = "TieJiaItemsAdapter";
		private LayoutInflater mInflater;	
		public TieJiaItemsAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Cells are reused, so every view below is reset on each bind; the placeholder image
			// is set first to hide the previous row's picture.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_show_item, parent, false);
			}
			GridView view = (GridView) parent;
			// Reads from myItemslist directly, which is the same list passed to the constructor.
			final HashMap<String, Object> map = myItemslist.get(position);
			ImageView PicView =  (ImageView)convertView.findViewById(R.id.SearchItem_Pic); 
			TextView TitleTview = (TextView)convertView.findViewById(R.id.SearchItem_Title);
			TextView CoupePriceTview = (TextView)convertView.findViewById(R.id.SearchItem_CoupePrice);
			TextView XiaoLiangTview = (TextView)convertView.findViewById(R.id.SearchItem_XiaoLiang);
			TextView CommissionTview = (TextView)convertView.findViewById(R.id.SearchItem_ItemCommission);
			final ImageView FavoriteTview = (ImageView)convertView.findViewById(R.id.SearchItem_Favorite);
			PicView.setImageResource(R.drawable.itemunoad);	
    		TitleTview.setText(map.get("ItemTitle").toString());		
    		CoupePriceTview.setText("￥" + map.get("ItemCouponPrice").toString());		
    		XiaoLiangTview.setText(map.get("ItemVolume").toString());	
    		CommissionTview.setText(map.get("ItemCommission").toString());
    		//1表示已收藏
    		if(map.get("favoriteFlag").toString().equals("1"))
			{
				FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
			}else{
				FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
			}
    		map.get("ItemOpenIid").toString();
    		//读取信息
    		final ItemCommissionInfo iteInfo = new ItemCommissionInfo();
    		iteInfo.OpenID = map.get("ItemOpenIid").toString();
    		iteInfo.SpTitle = map.get("ItemRealTitle").toString();
    		iteInfo.SpPic = map.get("ItemRealPic").toString();
    		iteInfo.Price= map.get("ItemCouponPrice").toString();
    		iteInfo.ShopType = map.get("ShopType").toString();
    		iteInfo.Commission= map.get("ItemCommission").toString();
    		iteInfo.CommissionRate = map.get("ItemCommissionRate").toString();
    		iteInfo.JiFeng = map.get("ItemCommission").toString();
    		//满意后点击立即购买
    		PicView .setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showTaokeItemDetail(iteInfo);
						}
					});
    		//点击进入购买
    		TitleTview .setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showTaokeItemDetail(iteInfo);
						}
					});
    		
    		FavoriteTview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unfavoriting updates the row and icon at once, before the removal request.
					if(map.get("favoriteFlag").toString().equals("1"))
					{
						map.put("favoriteFlag", "0");
						FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);	
						RemoveItemToFavorite(iteInfo);
					}else{
						// Logged out, only the login screen opens and nothing is saved.
						if(MyMember.CheckUserLogin())
						{
							map.put("favoriteFlag", "1");
							FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);	
						}
						AddItemToFavorite(FavoriteTview,iteInfo);
					}
					// The map is the list's own row object, so the flag change above is already
					// what later binds of this position will show.
					myItemslist.set(position, map);
				}
		    });
    		//显示图像网络
    		imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("ItemPic").toString(), PicView);
			return convertView;
		}
	}

	//分类导航网格
	private class  FenLeiMenuAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		/**
		 * -1 means no category is highlighted until the first tap.
		 */
		private int clickTemp = -1;//标识选择的Item
		public  FenLeiMenuAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
		}
		
		public void setSeclection(int position) {
			clickTemp = position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.show_jiukuaibaoyou_fenlei_line, parent, false);
			}
			GridView gridView = (GridView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>)gridView.getItemAtPosition(position);
			TextView TitleTview = (TextView)convertView.findViewById(R.id.show_jiukuaibaoyou_fenlei_line_Title);
			LinearLayout BgLayOut = (LinearLayout)convertView.findViewById(R.id.show_jiukuaibaoyou_fenlei_line_Bg);
    		TitleTview.setText(map.get("MenuName"));
    		// The selected category is drawn as black text on light grey, the others as grey text
    		// on white.
    		if(clickTemp == position)
    		{
    			TitleTview.setTextColor(Color.parseColor("#000000"));
    			BgLayOut.setBackgroundColor(Color.parseColor("#f6f6f6"));
    		}else{
    			TitleTview.setTextColor(Color.parseColor("#666666"));
    			BgLayOut.setBackgroundColor(Color.parseColor("#ffffff"));
    		}
			return convertView;
		}
	}
}

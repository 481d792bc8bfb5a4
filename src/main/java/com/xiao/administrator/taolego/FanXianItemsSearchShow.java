/*
 * Shows paged search results for a keyword or category and lets the user sort them, open item
 * details and toggle favorites. onCreate reads SubMenuID and SearchKey from the intent, sets up
 * the pull-up list and the sort grid, then loads page one. BindItemList builds the request URL
 * from the current sort, login ID and CPage, then fetches it in the background. DoItemsJson
 * appends the parsed page to Itemsmylist and advances CPage. Itemsmylist is the shared state:
 * SearchSchedule draws rows from it, a sort change clears it, and favorite clicks change its row
 * maps in place.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.ItemCommissionInfo;
import com.xiao.administrator.myuseclass.ItemFavorite;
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

public class FanXianItemsSearchShow extends Activity {
    private static final String TAG = "FanXianItemsSearchShow";
    /**
     * Base address for item requests, read from ConfigSet in onCreate before the first load.
     */
    String GetItemsUrl ;
    ConfigSet MySet = new ConfigSet();
    /**
     * One map per product row, each holding the keys set in DoItemsJson. Pages are appended in
     * load order and the whole list is cleared on a sort change.
     */
    ArrayList<HashMap<String, String>> Itemsmylist = new ArrayList<HashMap<String, String>>();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    SearchSchedule mSearchSchedule;
    /**
     * Next page to request. It advances only after a page parses, and a sort click resets it to 1.
     * For example, after two pages load it is 3.
     */
    private int CPage = 1;//当前页
    String SubMenuID;
    String SearchKey;
    /**
     * Empty until a sort cell is clicked, so the first load sends an empty OrderBy even though
     * "默认" is highlighted.
     */
    String SearchOrderBy="";
    /**
     * PaiXuMenu and PaiXuStr run in parallel and must keep the same length and order. The clicked
     * cell's position picks both, so position 1 shows "销量" and sends OrderBy=commissionNum_desc.
     */
    String[] PaiXuMenu = {"默认","销量","积分","信用"};
    String[] PaiXuStr = {"default","commissionNum_desc","commissionRate_desc","credit_desc"};
    ItemTaoBaoKe  MyItemTaoBaoKe = new ItemTaoBaoKe();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_fanxianitemssearch_show);
        //------------------接口地址------------------------
        GetItemsUrl = MySet.GetItemsUrl();
        //-------------获取传递过来的参数-------------------------------
        Bundle bundle = this.getIntent().getExtras();
        // The search screen passes "" here, which is sent as an empty Cid.
        SubMenuID =bundle.getString("SubMenuID");
        SearchKey =bundle.getString("SearchKey");
        //-------------初始化“下啦刷新”控件--------------------------------
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.show_fangxianitemssearch_show_ListView);
        // Only pulling up at the list's end fires a refresh. The pull-down handler below is empty,
        // so new data comes only from loading the next page.
        mPullToRefreshListView .setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //----绑定下拉刷新，上拉加载--------------------------
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-up asks for page CPage with the current sort and appends the result.
                BindItemList();
            }
        });
        // The from/to arrays given here are dropped by the SearchSchedule constructor. Rows are
        // bound by hand in its getView.
        mSearchSchedule = new SearchSchedule(
                this,
                Itemsmylist,
                R.layout.show_fanxianitemssearch_show_line,
                new String[] {
                        "ItemRealTitle"
                }, new int[] {
                R.id.show_fangxianitemssearch_show_line_title,//第一个文本控件
        });
        mListView.setAdapter(mSearchSchedule);


        //--------------绑定搜索框事件---------------------
        BindSearchBarEvent();
        //--------------绑定排序菜单---------------------
        BindPaiXuMenu();
        //----------------绑定数据---------------
        BindItemList();
    }
    private void BindSearchBarEvent(){
        ImageView SearchbarFengLeiBtn = (ImageView)findViewById(R.id.show_fangxianitemssearch_show_MenuBar_Back);
        SearchbarFengLeiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                FanXianItemsSearchShow.this.finish();

            }
        });
    }
    /**
     * Builds one map per sort label, shows them in the grid, and starts with cell 0 highlighted
     * without making a request.
     */
    private void BindPaiXuMenu(){
        final GridView ThePaiXuGridView = (GridView)findViewById(R.id.show_fangxianitemssearch_show_PaiXuGridView);
        final ArrayList<HashMap<String, Object>> mypaiXuMenulist = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < PaiXuMenu.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("MenuName", PaiXuMenu[i]);
            mypaiXuMenulist.add(map);
        }
        final PaiXuMenuAdapter mSchedule = new PaiXuMenuAdapter(this,
                mypaiXuMenulist,
                R.layout.search_show_paixu,
                new String[] {"MenuName"},
                new int[] {R.id.Search_show_paixu_Title});

        ThePaiXuGridView.setAdapter(mSchedule);
        ThePaiXuGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ThePaiXuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private LayoutInflater mInflater;

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Moves the highlight to the tapped cell. notifyDataSetChanged redraws the grid so
                // only that cell keeps the selected style.
                mSchedule.setSeclection(position);
                mSchedule.notifyDataSetChanged();
                //-----------更新排序规则------------------------
                CPage = 1;
                // The old rows are cleared and the list redrawn before the request, so results
                // under the old sort are not mixed with the new page 1.
                Itemsmylist.clear();
                mSearchSchedule.notifyDataSetChanged();
                SearchOrderBy = PaiXuStr[position];
                BindItemList();
            }
        });
        // Highlights the default cell at start. No request is sent here, and SearchOrderBy stays
        // empty.
        mSchedule.setSeclection(0);
        mSchedule.notifyDataSetChanged();
    }
    //---------------绑定数据列表-------------
    public void BindItemList() {
        //----------------------确定用户ID-----------------------------------------
        String UserID ="";
        // UserID stays "" when the login service is missing or nobody is logged in, and is then
        // sent as an empty MemberID.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        if (loginService != null) {
            Session MySession = loginService.getSession();
            if (MySession.isLogin()) {
                UserID =  MySession.getUserId();
            }
        }
        //---------拼接url-------------------
        String WebUrl = Uri.parse(GetItemsUrl).buildUpon().appendQueryParameter("Cid",SubMenuID)
                .appendQueryParameter("SearchKey", SearchKey)
                .appendQueryParameter("OrderBy",SearchOrderBy)
                .appendQueryParameter("MemberID",UserID)
                .appendQueryParameter("CPage", ""+this.CPage).build().toString();
        //--------------请求数据------------------
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        // Shown before the request starts and dismissed only in the finish listener, after the
        // page has been parsed.
        final ProgressDialog mProgressBarDialog = ProgressDialog.show(FanXianItemsSearchShow.this,null,"加载中...");
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // A null result becomes the text "null". It fails to parse as a JSON object, the
                // JSONException is caught, and no rows are added.
                String TheResult = ("" + data).trim();
                FanXianItemsSearchShow.this.DoItemsJson(TheResult);
                //---------------关闭刷新-----------
                FanXianItemsSearchShow.this.mPullToRefreshListView.onRefreshComplete();
                mProgressBarDialog.dismiss();//关闭等待层
            }
        });
        bReadCode.execute(WebUrl);//开始读取数据
    }
    /**
     * Parses one page. It expects "items" to hold an object whose "aitaobao_item" array lists the
     * products. A missing required field throws: no row of that page is added and CPage does not
     * advance.
     */
    private void DoItemsJson(String JsonStr){
        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(JsonStr);
                // "items" is read as text and parsed again, so it may be given as a nested object
                // or as a string that holds JSON.
                JSONObject jsonItems = new JSONObject(jsonObject.getString("items"));
                JSONArray jsonArray = jsonItems.getJSONArray("aitaobao_item");
                ArrayList<HashMap<String, String>> PageItems = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemOpenIid", oj.getString("open_iid"));
                    // The thumbnail URL is pic_url with "_220x220.jpg" added, so ".../a.jpg"
                    // becomes ".../a.jpg_220x220.jpg". ItemRealPic keeps the plain URL for the
                    // detail view.
                    map.put("ItemPic", oj.getString("pic_url")+"_220x220.jpg");
                    map.put("ItemRealPic", oj.getString("pic_url"));
                    map.put("ItemRealTitle", oj.getString("title"));
                    map.put("ItemPrice", oj.getString("price"));//原价
                    map.put("ItemNick", oj.getString("nick"));
                    map.put("ItemCouponPrice", oj.getString("promotion_price"));
                    if(oj.has("shop_type")){//没有这个字段时值为C
                        // getView treats "B" as a Tmall shop; every other value, including this
                        // default, is shown as Taobao.
                        map.put("ShopType", oj.getString("shop_type"));
                    }else {
                        map.put("ShopType", "C");
                    }
                    // Commission is worked out by ConfigSet from the promotion price and
                    // commission rate, not read from the response.
                    map.put("ItemCommission",MySet.GetMySetCommission(oj.getString("promotion_price"),oj.getString("commission_rate")));
                    map.put("ItemJiFeng",oj.getString("ItemJiFeng"));
                    map.put("ItemCommissionRate",oj.getString("commission_rate"));
                    map.put("favoriteFlag",oj.getString("favoriteFlag"));
                    PageItems.add(map);
                }
                // The page is added and the list redrawn before CPage moves on, so the next pull
                // asks for the page after this one.
                Itemsmylist.addAll(PageItems);
                mSearchSchedule.notifyDataSetChanged();
                CPage++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------添加收藏-----用于更新标签----------------------
    private void AddItemToFavorite(final ImageView Tv,final ItemCommissionInfo iteInfo,final HashMap<String, String> map){
        // When logged in, the icon switches and the favorite is added at once. Otherwise the login
        // screen is shown, and the same steps run only in onSuccess; a failed login turns the
        // row's flag and icon back.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        // The session is taken before the branch; a login started below returns its own session to
        // onSuccess.
        final Session MySession = loginService.getSession();

        if (MySession.isLogin()) {
            //----更新图标--------------------
            Tv.setImageResource(R.drawable.favorite_icon_yes_in);
            ItemFavorite ItemFav = new ItemFavorite();
            // Items are saved under their open ID, marked by the "OpenID" argument.
            ItemFav.AddItemFavorite(this, MySession.getUserId(),iteInfo,"OpenID");
        }else{
            loginService.showLogin(this, new LoginCallback(){
                @Override
                public void onSuccess(Session session) {
                    Member MyMember = new Member();
                    // The member record is written for the new login before the favorite is saved
                    // under that user ID.
                    MyMember.CheckInsertOrUpdateMember(session.getUserId(),session.getUser().nick);

                    //----更新图标--------------------
                    Tv.setImageResource(R.drawable.favorite_icon_yes_in);
                    ItemFavorite ItemFav = new ItemFavorite();
                    ItemFav.AddItemFavorite(FanXianItemsSearchShow.this, session.getUserId(), iteInfo, "OpenID");
                }
                @Override
                public void onFailure(int code, String message) {
                    // The click handler had already set the flag to "1" before asking for login,
                    // so it is reset here.
                    map.put("favoriteFlag","0");
                    Tv.setImageResource(R.drawable.favorite_icon_no_in);
                }
            });
        }
    }
    //取消收藏
    public void RemoveItemToFavorite(ItemCommissionInfo iteInfo){
        final LoginService loginService = AlibabaSDK.getService(LoginService.class);
        final Session MySession = loginService.getSession();

        if (MySession.isLogin()) {
            //------取消收藏--------------
            ItemFavorite ItemFav = new ItemFavorite();
            ItemFav.RemoveItemFavorite(MySession.getUserId(),iteInfo);
        }
    }
    /**
     * Used by a row's title, picture and buy button, all with the same item info.
     */
    public void showTaokeItemDetail(ItemCommissionInfo ItemInfo){
        MyItemTaoBaoKe.showTaokeItemDetail(FanXianItemsSearchShow.this,ItemInfo);
    }
    //=============================================排序菜单=======================================================
    private class PaiXuMenuAdapter extends SimpleAdapter {
        private int clickTemp = -1;
        private LayoutInflater mInflater;
        //点击选项
        public void setSeclection(int position) {
            clickTemp = position;
        }

        public PaiXuMenuAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.search_show_paixu, parent, false);
            }
            // The cast needs this adapter to be attached only to a GridView. The cell's map is
            // read back through the grid.
            GridView gridView = (GridView) parent;
            HashMap<String, String> map = (HashMap<String, String>) gridView
                    .getItemAtPosition(position);
            LinearLayout BgLayOut = (LinearLayout)view.findViewById(R.id.Search_show_paixu_Bg);
            TextView TitleTview = (TextView)view.findViewById(R.id.Search_show_paixu_Title);
            ImageView PicView = (ImageView)view.findViewById(R.id.Search_show_paixu_Pic);
            TitleTview.setText( map.get("MenuName"));
            // The selected cell gets black text, a light grey background and a down arrow; the
            // other cells are grey on white with no arrow.
            if (clickTemp == position) {
                TitleTview.setTextColor(Color.parseColor("#000000"));//文字变为黑色
                BgLayOut.setBackgroundColor(Color.parseColor("#f6f6f6"));
                PicView.setImageResource(R.drawable.downjiantou);
            } else {
                TitleTview.setTextColor(Color.parseColor("#666666"));
                BgLayOut.setBackgroundColor(Color.parseColor("#ffffff"));
                PicView.setImageResource(R.drawable.none_jiantou);
            }
            return view;
        }
    }

    //=============================================生成适配器的Item和动态数组对应的元素================================
    private class SearchSchedule extends SimpleAdapter {
        private LayoutInflater mInflater;
        public SearchSchedule(Context context,
                              List<? extends Map<String, ?>> data,int resource, String[] from,
                              int[] to) {
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.show_fanxianitemssearch_show_line, parent, false);
            }
            final HashMap<String, String> map = Itemsmylist.get(position);
            // Built again on each getView. DoItemsJson sets every key read here, so none of the
            // toString calls gets a null.
            final ItemCommissionInfo iteInfo = new ItemCommissionInfo();
            iteInfo.OpenID = map.get("ItemOpenIid").toString();
            iteInfo.SpTitle = map.get("ItemRealTitle").toString();
            iteInfo.SpPic = map.get("ItemRealPic").toString();
            iteInfo.Price = map.get("ItemCouponPrice").toString();
            iteInfo.ShopType = map.get("ShopType").toString();
            iteInfo.Commission = map.get("ItemCommission").toString();
            iteInfo.CommissionRate = map.get("ItemCommissionRate").toString();
            iteInfo.JiFeng = map.get("ItemJiFeng").toString();
            //--------------标题
            TextView TitleView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_title);
            TitleView.setText(map.get("ItemRealTitle"));
            TitleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            //---------产品图片
            final ImageView PicView = (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_SpPic);
            // Recycled views would show the last row's picture until the new one loads, so the
            // placeholder is set first.
            PicView.setImageResource(R.drawable.itemunoad);
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("ItemPic"), PicView);
            PicView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });

            //---------卷后价
            TextView ItemCouponPriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_CouponPrice);
            ItemCouponPriceView.setText("￥"+map.get("ItemCouponPrice"));
            //----------原价----------------------------

            TextView PriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Price);
            PriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            PriceView.setText("￥" + map.get("ItemPrice"));
            //--------积分----------
            TextView JiFenPriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_JiFenPrice);
            JiFenPriceView.setText(map.get("ItemJiFeng"));

            //----------店铺类型----------------------------
            ImageView ShopTypeView =  (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_ShopType);
            TextView BuyBtnText =  (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtnText);
            LinearLayout BuyBtn =  (LinearLayout)view.findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtn);
            BuyBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            // Only "B" shows the Tmall badge and the Tmall-styled button; any other shop type gets
            // the yellow Taobao button.
            if (map.get("ShopType").toString().equals("B")){//天猫
                ShopTypeView.setVisibility(View.VISIBLE);
                BuyBtn.setBackgroundResource(R.drawable.smll_corners_btn);
                BuyBtnText.setText("去天猫购买");
            }else {
                ShopTypeView.setVisibility(View.GONE);
                BuyBtn.setBackgroundResource(R.drawable.small_corners_btn_yellow);//黄色
                BuyBtnText.setText("去淘宝购买");
            }
            //--------------收藏
            final ImageView FavoriteTview = (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite);
            TextView FavoriteTextTview = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite_text);

            String favoriteFlag = map.get("favoriteFlag").toString();
            // A flag of "1" means favorited; any other value shows the empty icon.
            if (favoriteFlag.equals("1")){
                FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
            }else {
                FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
            }
            // The icon and its text share the same toggle. The map flag and the icon change before
            // the remote call, and AddItemToFavorite turns them back if login fails.
            FavoriteTview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (map.get("favoriteFlag").toString().equals("1")){
                        //------取消收藏
                        map.put("favoriteFlag","0");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
                        RemoveItemToFavorite(iteInfo);
                    }else {
                        //加入收藏
                        map.put("favoriteFlag","1");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
                        AddItemToFavorite(FavoriteTview,iteInfo,map);
                    }
                    //------更新列表数据------------------------
                    Itemsmylist.set(position,map);
                }
            });
            FavoriteTextTview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (map.get("favoriteFlag").toString().equals("1")){
                        //------取消收藏
                        map.put("favoriteFlag","0");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
                        RemoveItemToFavorite(iteInfo);
                    }else {
                        //加入收藏
                        map.put("favoriteFlag","1");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
                        AddItemToFavorite(FavoriteTview,iteInfo,map);
                    }
                    //------更新列表数据------------------------
                    Itemsmylist.set(position,map);
                }
            });
            return view;
        }
    }

    // 在需要进行登录的Activity页面中，调用onActivityResult将请求结果回传给Sdk
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}

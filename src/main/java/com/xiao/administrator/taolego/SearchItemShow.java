/*
 * Activity that shows search results as a paged, pull-to-refresh grid of items that can be opened
 * or marked as favorites. onCreate reads the request URLs from ConfigSet and the SubMenuID and
 * SearchKey extras, then BindFirstIn attaches the grid adapter and starts the first ReadCodeTask.
 * Each task builds a query URL from the current fields off the UI thread, then
 * BindToPullUpGridView parses the JSON reply, appends rows to myItemslist and advances CPage.
 * Pulling up from the grid's end fetches the next page. Picking a sort tab resets CPage, clears
 * the list and fetches again, so CPage, SearchOrderBy and myItemslist are shared by the tasks, the
 * adapter and the click handlers.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.PromotionService;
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

public class SearchItemShow extends Activity {
    static final int MENU_SET_MODE = 0;
    private static final String TAG = "SearchItemShow";
    private GridView mGridView;
    private PullToRefreshGridView mPullToRefreshGridView;
    SearchItemsAdapter mSchedule;

    /**
     * Page number sent with the next request. It starts at 1, grows only after a page parses, and
     * is reset to 1 when a sort tab is picked.
     */
    private int CPage=1;
    String GetItemsUrl;
    String ItemDetailUrl;
    String SubMenuID;
    String SearchKey;
    String AlimamaCode;

    /**
     * Message panel that starts hidden; its close button only hides it again.
     */
    RelativeLayout   mSearch_show_item_list_Message;
    ImageView mSearch_show_item_list_close_btn;

    String SearchOrderBy;
    /**
     * PaiXuMenu and PaiXuStr are parallel arrays indexed by sort tab position, so they must keep
     * the same length and order. For example, position 2 shows "返现" and sends
     * "commissionRate_desc" as OrderBy.
     */
    String[] PaiXuMenu={"默认","销量","返现","信用"};
    String[] PaiXuStr={"default","commissionNum_desc","commissionRate_desc","credit_desc"};

    ConfigSet MySet=new ConfigSet();
    Member MyMember=new Member();
    ItemTaoBaoKe MyItemTaoBaoKe=new ItemTaoBaoKe();

    /**
     * Backing list for the result grid. It is filled by BindToPullUpGridView, read by
     * SearchItemsAdapter.getView, and its maps are changed in place by the favorite toggle.
     */
    ArrayList<HashMap<String, Object>> myItemslist = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_show_item_list);

        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.expand_list);
        mSearch_show_item_list_close_btn=(ImageView)findViewById(R.id.Search_show_item_list_close_btn);
        mSearch_show_item_list_Message=(RelativeLayout)findViewById(R.id.Search_show_item_list_Message);
        mSearch_show_item_list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mSearch_show_item_list_Message.setVisibility(View.GONE);
            }
        });
        mSearch_show_item_list_Message.setVisibility(View.GONE);

        // Only the end of the grid can be pulled, so onPullDownToRefresh is left empty and every
        // load comes from a pull-up, a tab click or the first bind.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Each pull-up requests page CPage. The argument is ignored because
                        // doInBackground rebuilds the URL from the fields.
                        new ReadCodeTask().execute(GetItemsUrl);
                    }

                });

        // These fields must be set before BindFirstIn, because its task reads GetItemsUrl when it
        // builds the request.
        GetItemsUrl=MySet.GetItemsUrl();
        ItemDetailUrl=MySet.GetItemDetailUrl();
        AlimamaCode=MySet.GetAlimamaCode();

        // The starting intent must carry an extras bundle; otherwise getString is called on null.
        Bundle bundle=this.getIntent().getExtras();
        SubMenuID=bundle.getString("SubMenuID");
        SearchKey=bundle.getString("SearchKey");

        // BindFirstIn needs mGridView (set above) and the URL fields. SearchOrderBy is not
        // assigned until a sort tab is clicked, even though tab 0 is drawn as selected.
        BindFirstIn();

        BindPaiXuMenu();
        BindSearchBarEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchItemShow"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchItemShow");
        MobclickAgent.onPause(this);
    }

    /**
     * Both the search button and the search text open SearchItemsPage. The category icon is
     * repurposed as a back arrow that closes this screen.
     */
    private void BindSearchBarEvent(){
        ImageView SearchBtn=(ImageView)findViewById(R.id.MainSearchBtn);
        RelativeLayout SearchText=(RelativeLayout)findViewById(R.id.MainSearchText);

        SearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(SearchItemShow.this, SearchItemsPage.class);
                startActivity(intent);
            }
        });

        SearchText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(SearchItemShow.this, SearchItemsPage.class);
                startActivity(intent);
            }
        });

        ImageView SearchbarFengLeiBtn=(ImageView)findViewById(R.id.MainSearchbarFengLei);
        SearchbarFengLeiBtn.setImageResource(R.drawable.back_left_row);
        SearchbarFengLeiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchItemShow.this.finish();
            }
        });

    }

    /**
     * Builds the sort tab strip from PaiXuMenu. The local mSchedule shadows the field of the same
     * name, which is why the listener below reaches the result adapter through
     * SearchItemShow.this.
     */
    private void BindPaiXuMenu(){
        GridView ThePaiXuGridView=(GridView)findViewById(R.id.SearchItemPaiXuGridView);

        ArrayList<HashMap<String, Object>> mypaiXuMenulist = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < PaiXuMenu.length; i++) {
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("MenuName", PaiXuMenu[i]);
            mypaiXuMenulist.add(map);
        }
        final PaiXuMenuAdapter mSchedule=new PaiXuMenuAdapter(
                this,
                mypaiXuMenulist,
                R.layout.search_show_paixu,
                new String[] { "MenuName" },
                new int[] { R.id.Search_show_paixu_Title});

        ThePaiXuGridView.setAdapter(mSchedule);
        ThePaiXuGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ThePaiXuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private LayoutInflater mInflater;

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                // Marks the clicked tab and redraws the strip so only that tab shows the selected
                // colors and arrow.
                mSchedule.setSeclection(position);
                mSchedule.notifyDataSetChanged();

                // Resetting the page and clearing the rows before fetching makes the new order
                // start at page 1 instead of appending to rows in the old order.
                CPage=1;
                myItemslist.clear();
                SearchItemShow.this.mSchedule.notifyDataSetChanged();
                SearchOrderBy=PaiXuStr[position];
                new ReadCodeTask().execute(GetItemsUrl);
            }
        });
        // Tab 0 is highlighted at start. No order string is set for it.
        mSchedule.setSeclection(0);
        mSchedule.notifyDataSetChanged();

    }

    /**
     * Sort tab adapter that draws one tab as selected. clickTemp is -1, meaning none, until
     * setSeclection is called.
     */
    private class PaiXuMenuAdapter extends SimpleAdapter {
        private int clickTemp = -1;
        private LayoutInflater mInflater;

        public PaiXuMenuAdapter(Context context,
                                List<? extends Map<String, ?>> data, int resource,
                                String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater=LayoutInflater.from(context);
        }

        public void setSeclection(int position){
            clickTemp = position;
        }

        /**
         * Recycled views keep their old look, so both branches set the text color, background and
         * arrow icon on every call.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                //转换xml为view
                convertView = mInflater.inflate(
                        R.layout.search_show_paixu, parent, false);
            }

            GridView gridView = (GridView) parent;
            // getItemAtPosition returns the map built in BindPaiXuMenu, so MenuName holds the tab
            // label.
            HashMap<String, String> map = (HashMap<String, String>) gridView.getItemAtPosition(position);

            LinearLayout BgLayOut =(LinearLayout)convertView.findViewById(R.id.Search_show_paixu_Bg);
            TextView TitleTview=(TextView)convertView.findViewById(R.id.Search_show_paixu_Title);
            ImageView PicView=(ImageView)convertView.findViewById(R.id.Search_show_paixu_Pic);

            TitleTview.setText(map.get("MenuName"));
            if(clickTemp ==position){
                TitleTview.setTextColor(Color.parseColor("#000000"));
                BgLayOut.setBackgroundColor(Color.parseColor("#f6f6f6"));
                PicView.setImageResource(R.drawable.downjiantou);
            }else{
                TitleTview.setTextColor(Color.parseColor("#666666"));
                BgLayOut.setBackgroundColor(Color.parseColor("#ffffff"));
                PicView.setImageResource(R.drawable.none_jiantou);
            }

            return convertView;
        }
    }

    public void showTaokeItemDetail(ItemCommissionInfo ItemInfo) {
        MyItemTaoBaoKe.showTaokeItemDetail(this, ItemInfo);
    }

    /**
     * The result adapter shares myItemslist with the parsing code. Its getView binds every view
     * itself and does not call the SimpleAdapter binding, so these key-to-view pairs do not fill
     * the rows.
     */
    private void BindFirstIn() {
        mSchedule = new SearchItemsAdapter(
                this,
                myItemslist,//数据来源
                R.layout.search_show_item,

                //动态数组与ImageItem对应的子项
                new String[]{"ItemPic", "ItemTitle", "ItemCouponPrice","ItemVolume","ItemCommission"},

                new int[]{R.id.SearchItem_Pic, R.id.SearchItem_Title , R.id.SearchItem_CoupePrice,R.id.SearchItem_XiaoLiang,R.id.SearchItem_ItemCommission}
        );
        mGridView.setAdapter(mSchedule);      //添加并且显示

        new ReadCodeTask().execute(GetItemsUrl);
    }

    /**
     * A null or empty reply, such as the empty string BackGetWebCode returns on failure, changes
     * nothing, so the next pull asks for the same page again. The reply is read as an object whose
     * items value, given as an object or as a JSON string, holds the aitaobao_item array.
     */
    private void BindToPullUpGridView(String JsonStr) {


        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(JsonStr);
                JSONObject ItemDataob=new JSONObject(jsonObject.getString("items"));

                JSONArray jsonArray = ItemDataob.getJSONArray("aitaobao_item");
                // getString throws if any listed key is missing. One bad item then ends the loop:
                // no row of that page is added and CPage is not advanced.
                ArrayList<HashMap<String, Object>> PageItems = new ArrayList<HashMap<String, Object>>();
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    // The thumbnail URL gets a size suffix, for example "a/b.jpg" becomes
                    // "a/b.jpg_220x220.jpg". The plain URL is kept in ItemRealPic for detail and
                    // favorites.
                    map.put("ItemPic", oj.getString("pic_url")+"_220x220.jpg");
                    map.put("ItemRealTitle",oj.getString("title"));
                    map.put("ItemRealPic", oj.getString("pic_url"));
                    // The grid shows a title cut by subStringCN with limit 21. The full title is
                    // kept in ItemRealTitle.
                    map.put("ItemTitle",ShowTextTitle(oj.getString("title")));
                    map.put("ItemPrice",oj.getString("price"));
                    map.put("ItemNick",oj.getString("nick"));
                    // Commission is computed from the promotion price when one exists, otherwise
                    // from the list price. For example, price 100 with promotion_price 80 gives a
                    // commission based on 80, and 80 is also the shown price.
                    String SoldPrice=oj.getString("price");
                    if(oj.has("promotion_price")){
                        map.put("ItemCouponPrice",oj.getString("promotion_price"));
                        SoldPrice=oj.getString("promotion_price");
                    }else{
                        map.put("ItemCouponPrice",oj.getString("price"));
                    }
                    map.put("ItemOpenIid",oj.getString("open_iid"));
                    map.put("ItemVolume","销量:"+oj.getString("volume"));
                    if(oj.has("shop_type")) {
                        map.put("ShopType", oj.getString("shop_type"));
                    }else{
                        // Items without a shop_type are stored as type "C".
                        map.put("ShopType", "C");
                    }
                    map.put("ItemCommission",MySet.GetMySetCommission(SoldPrice,oj.getString("commission_rate")));
                    map.put("ItemJiFeng",oj.getString("ItemJiFeng"));
                    map.put("ItemCommissionRate",oj.getString("commission_rate"));
                    map.put("favoriteFlag", oj.getString("favoriteFlag"));

                    PageItems.add(map);
                }
                myItemslist.addAll(PageItems);
                mSchedule.notifyDataSetChanged();      //添加并且显示

                // Advanced only after the whole page has been added, so a failed page is requested
                // again.
                CPage++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void CheckYouHuiCode(String UserNick,final LinearLayout Btn) {
        Log.i("abc:",UserNick);

        String WebUrl = Uri.parse(ItemDetailUrl).buildUpon()
                .appendQueryParameter("act", "GetItemYouHuiCode")
                .appendQueryParameter("UserNick", UserNick)
                .build().toString();

        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                String YouHuiFlag=""+data;
                if(YouHuiFlag.trim().equals("1")){
                    Btn.setVisibility(View.VISIBLE);
                }else{
                    Btn.setVisibility(View.GONE);
                }
            }
        });
        bReadCode.execute(WebUrl);

    }

    private void ViewYouHuoCode(String UserNick){
        //加载优惠，形参为容器上下文，卖家nick，错误时回调
        PromotionService promotionService = AlibabaSDK.getService(PromotionService.class);
        promotionService.showPromotions(this, "shop", UserNick, new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(SearchItemShow.this, "失败 " + code + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When logged in, the icon is set and the item is stored under the session user ID. When
     * logged out, the login screen opens and a successful login creates or updates the member
     * record. The item itself is not stored, so the user must tap again.
     */
    private void AddItemToFavorite(final ImageView Tv,final ItemCommissionInfo iteInfo){
        if(MyMember.CheckUserLogin()){
            Tv.setImageResource(R.drawable.favorite_icon_yes_in);

            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session MySession=loginService.getSession();
            ItemFavorite ItemFav=new ItemFavorite();

            ItemFav.AddItemFavorite(this, MySession.getUserId(), iteInfo, "OpenID");
        }else{
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                @Override
                public void onSuccess(Session session) {
                    // A new local Member, separate from the field MyMember.
                    Member MyMember=new Member();
                    MyMember.CheckInsertOrUpdateMember(session.getUserId(), session.getUser().nick);
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });

        }
    }

    /**
     * Removes the favorite only while the session is logged in. Otherwise it does nothing,
     * although the caller has already cleared the flag and icon.
     */
    public void RemoveItemToFavorite(ItemCommissionInfo iteInfo){


        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession=loginService.getSession();
        if(MySession.isLogin()){
            ItemFavorite ItemFav=new ItemFavorite();
            ItemFav.RemoveItemFavorite(MySession.getUserId(),iteInfo);
        }
    }

    /**
     * Hands activity results to the Alibaba SDK CallbackContext so SDK screens started from here,
     * such as login, receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Result grid adapter. It reads rows straight from myItemslist by position, which is the same
     * list object passed to the constructor in BindFirstIn.
     */
    private class SearchItemsAdapter extends SimpleAdapter {
        private static final String TAG = "SearchItemsAdapter";
        private LayoutInflater mInflater;

        public SearchItemsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                //转换xml为view
                convertView = mInflater.inflate(
                        R.layout.search_show_item, parent, false);
            }

            GridView gridView = (GridView) parent;

            final  HashMap<String, Object> map = myItemslist.get(position);

            ImageView PicView=(ImageView)convertView.findViewById(R.id.SearchItem_Pic);
            TextView TitleTview=(TextView)convertView.findViewById(R.id.SearchItem_Title);
            TextView CoupePriceTview=(TextView)convertView.findViewById(R.id.SearchItem_CoupePrice);
            TextView XiaoLiangTview=(TextView)convertView.findViewById(R.id.SearchItem_XiaoLiang);
            TextView CommissionTview=(TextView)convertView.findViewById(R.id.SearchItem_ItemCommission);
            final ImageView FavoriteTview=(ImageView)convertView.findViewById(R.id.SearchItem_Favorite);

            // A placeholder image is set first so a recycled view does not show the previous row's
            // picture while the new one loads.
            PicView.setImageResource(R.drawable.itemunoad);
            TitleTview.setText(map.get("ItemTitle").toString());
            CoupePriceTview.setText("￥"+map.get("ItemCouponPrice").toString());
            // The commission label shows ItemJiFeng formatted by FormartStr, not the
            // ItemCommission value computed during parsing.
            CommissionTview.setText("￥"+MySet.FormartStr(map.get("ItemJiFeng").toString()));
            XiaoLiangTview.setText(map.get("ItemVolume").toString());

            final String ItemRealTitle=map.get("ItemRealTitle").toString();
            final String ItemRealPic= map.get("ItemRealPic").toString();
            final String ItemOpenIid=map.get("ItemOpenIid").toString();
            final String ItemShopType=map.get("ShopType").toString();
            final String FavoriteFlag=map.get("favoriteFlag").toString();
            final String ItemNick=map.get("ItemNick").toString();

            // The favorite icon comes from the server's favoriteFlag, or from the value the toggle
            // below has written into the map.
            if(FavoriteFlag.equals("1")){
                FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
            }else{
                FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
            }

            // A fresh ItemCommissionInfo is built on every bind and captured by this row's
            // listeners, so detail and favorite actions always use this row's data.
            final ItemCommissionInfo iteInfo=new ItemCommissionInfo();
            iteInfo.OpenID =ItemOpenIid;
            iteInfo.SpTitle =ItemRealTitle;
            iteInfo.SpPic =ItemRealPic;
            iteInfo.Price =map.get("ItemCouponPrice").toString();
            iteInfo.ShopType =ItemShopType;
            iteInfo.Commission =map.get("ItemCommission").toString();
            iteInfo.CommissionRate =map.get("ItemCommissionRate").toString();
            iteInfo.JiFeng =map.get("ItemJiFeng").toString();

            // Tapping the picture or the title opens the item detail page for this row.
            PicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });

            TitleTview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });

            FavoriteTview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0 ) {
                    // The flag is read from the map at click time, not from FavoriteFlag captured
                    // at bind, so repeated taps alternate between remove and add.
                    if( map.get("favoriteFlag").toString().equals("1")){
                        map.put("favoriteFlag", "0");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
                        RemoveItemToFavorite(iteInfo);
                    }else{
                        // Logged out, only the login screen opens and nothing is stored.
                        if(MyMember.CheckUserLogin()){
                            map.put("favoriteFlag", "1");
                            FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
                        }
                        AddItemToFavorite(FavoriteTview,iteInfo);
                    }

                    // Stores the same map object back at its position, which it already occupies.
                    myItemslist.set(position, map);
                }
            });

            // Loads the 220x220 thumbnail URL into PicView through the shared imageLoader
            // instance.
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("ItemPic").toString(),PicView);

            return convertView;
        }
    }

    private String ShowTextTitle(String StrTitle){
        clcom myclcom=new clcom();
        return myclcom.subStringCN (StrTitle,21);
    }

    /**
     * Fetches the reply text synchronously, so it must run off the UI thread, as in ReadCodeTask.
     * Any exception is printed and "" is returned, which BindToPullUpGridView treats as no data.
     */
    public String BackGetWebCode(String Url){
        GetWebCode code=new GetWebCode();
        String WebCode="";
        try {
            WebCode=code.readParse(Url);
        }catch(Exception e){
            e.printStackTrace();
        }
        return WebCode;

    }

    /**
     * One task per page load. Each task shows its own modal progress dialog and dismisses it in
     * onPostExecute.
     */
    public class ReadCodeTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog mProgressBarDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.mProgressBarDialog = ProgressDialog.show(SearchItemShow.this, null, "加载中...");
        }
        @Override
        protected String doInBackground(String... params) {
            // MemberID is sent empty when the session is not logged in.
            String UserID="";
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session MySession=loginService.getSession();
            if(MySession.isLogin()){
                UserID=MySession.getUserId();
            }

            // Built from the fields at run time. For example, with CPage 2 after the 信用 tab, it
            // sends OrderBy=credit_desc and CPage=2 together with Cid, SearchKey and MemberID.
            String WebUrl = Uri.parse(GetItemsUrl).buildUpon()
                    .appendQueryParameter("Cid", SubMenuID)
                    .appendQueryParameter("SearchKey", SearchKey)
                    .appendQueryParameter("OrderBy", SearchOrderBy)
                    .appendQueryParameter("MemberID",UserID)
                    .appendQueryParameter("CPage",""+CPage)
                    .build().toString();
            return BackGetWebCode(WebUrl);
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
        @Override
        protected void onPostExecute(String result) {

            BindToPullUpGridView(result);
            mProgressBarDialog.dismiss();
            mPullToRefreshGridView.onRefreshComplete();
        }
    }

}

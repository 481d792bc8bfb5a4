/*
 * Builds a home-screen Activity that wires its search and menu views to other screens or to tabs
 * of the parent TabHost, then starts three independent network loads: a banner feed, a ZhuanTi
 * list and an item list. Each reply is parsed from JSON into lists of string maps that feed a
 * view. The banner path runs from ReadhomeBannerCode through FengXiBannerCode to BindBanner, which
 * builds a ViewPager, a dot row and a thread that steps the shared atomicInteger and posts it to
 * viewHandler every three seconds. Two SimpleAdapter subclasses draw the item and ZhuanTi rows and
 * toggle favorites in the shared maps, using the Alibaba login session and showing its login
 * screen when no user is logged in.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.GetWebCode;
import com.xiao.administrator.myuseclass.ItemCommissionInfo;
import com.xiao.administrator.myuseclass.ItemFavorite;
import com.xiao.administrator.myuseclass.ItemTaoBaoKe;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.MyListView;
import com.xiao.administrator.myuseclass.MyZhuanTi;
import com.xiao.administrator.myuseclass.clcom;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTab extends Activity {
 private static final String TAG = "HomeTab";
    /**
     * Supplies the endpoint URLs read in onCreate and elsewhere, plus the commission and number
     * formatting used for item rows.
     */
    ConfigSet MySet = new ConfigSet();
    ItemTaoBaoKe MyItemTaoBaoKe = new ItemTaoBaoKe();
    Member MyMember = new Member();
    clcom Myclcom = new clcom();
    String ItemGetUrl;
    MyListView mMyListView;
    ZhuanTiAdapter ZhuanTiSchedule;
    GetWebCode webCode = new GetWebCode();
    /**
     * Rows parsed by DoItemsJson, one map per item. HomeItemListAdapter reads rows by position
     * straight from this list, and favorite taps change the flag in these maps. Each DoItemsJson
     * call appends to it and nothing in this class clears it.
     */
    ArrayList<HashMap<String,String>> Itemsmylist = new ArrayList<>();
    /**
     * Rows parsed by DoZhuanTiJson. ZhuanTiAdapter edits the count and flag in these maps when the
     * favorite icon is tapped, so a redrawn row shows the updated values.
     */
    ArrayList<HashMap<String,String>> ZhuanTimylist = new ArrayList<>();
    String ZhuantTiUrl;
    String AlimamaCode;
    LinearLayout mhome_index_GOFenLei;
    LinearLayout mhome_index_GOZhuanTi;
    LinearLayout mhome_index_GOJiFenShop;
    LinearLayout mhome_index_GOJiuKuai;
/*------------------------------顶部轮播控制----------------------------------------------*/
    private LinearLayout pagerLayout;
    private ViewPager mViewPage;
    /**
     * Collects every page ImageView the banner adapter creates.
     */
    private List<ImageView> mImages = new ArrayList<>();
    /**
     * One dot per banner, sized in initCirclePoint. Its length sets the point where atomicOption
     * wraps the auto-advance index back to zero.
     */
    private ImageView[] FocuseimageViews;
    private ImageView FocuseImageView;
    /**
     * Holds 0..n-1 for n banners. Only its length is used, to size the dot row.
     */
    private int[] mImgIds;//轮播图片
    private ImageView imageView;
    /**
     * Current banner index, shared by the auto-advance thread, which reads and advances it, and
     * onPageSelected, which resets it to the page the user swiped to.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Checked on every pass of the auto-advance loop. A pass posts a page change only while this
     * is true.
     */
    private boolean isContinue = true;
    String HomeBannerUrl;
    /**
     * One map per banner from FengXiBannerCode. The pager adapter's count and pages come from this
     * list, so it must be filled before BindBanner runs.
     */
    private ArrayList<HashMap<String, String>> mBannerlist;
/*--------------------------------------------------------------------------------------*/

    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPage.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    /** 首次启动调用 **///----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, including the ones inside
        // BindSearchEvent and BindMenuClick.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_index);
        BindSearchEvent();
        // Endpoint URLs are read before the loads below start, since each load builds its request
        // from them.
        ItemGetUrl = MySet.GetItemsUrl();
        AlimamaCode = MySet.GetAlimamaCode();
        HomeBannerUrl = MySet.GetHomeBanner();
        mhome_index_GOFenLei = (LinearLayout)findViewById(R.id.home_index_GOFenLei);
        mhome_index_GOZhuanTi = (LinearLayout)findViewById(R.id.home_index_GOZhuanTi);
        mhome_index_GOJiFenShop = (LinearLayout)findViewById(R.id.home_index_GOJiFenShop);
        mhome_index_GOJiuKuai = (LinearLayout) findViewById(R.id.home_index_GOJiuKuai);
        mMyListView = (MyListView) findViewById(R.id.home_index_itemlist);

        // A transparent selector means a tapped row shows no highlight.
        mMyListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mMyListView.setFocusable(false);
        BindMenuClick();
        // Starts the banner download on an AsyncTask. The three loads started here run at the same
        // time and may finish in any order, and each one binds only its own view.
        new ReadhomeBannerCode().execute(HomeBannerUrl);
        BindHomeZhuanTi();
        HomeItemList();
    }

//----------------------------------------------------------------
    public void HomeItemList() {
        // Stays empty when the login service is missing or no user is logged in. The empty value
        // is still sent as MemberID.
        String UserID = "";
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        if (loginService != null) {
            Session MySession = loginService.getSession();
            if (MySession.isLogin()) {
                UserID = MySession.getUserId();
            }
        }

        // Requests only the first page of category 16. appendQueryParameter encodes each value, so
        // a logged-out request ends in Cid=16&SearchKey=&OrderBy=&MemberID=&CPage=1.
        Uri uri = Uri.parse(ItemGetUrl).buildUpon()
                .appendQueryParameter("Cid", "16")
                .appendQueryParameter("SearchKey", "")
                .appendQueryParameter("OrderBy", "")
                .appendQueryParameter("MemberID", UserID)
                .appendQueryParameter("CPage", "1")
                .build();
        String  WebUrl = uri.toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // Prefixing with an empty string turns a null result into the text null. That text
                // fails JSON parsing, and DoItemsJson's catch swallows the error.
                DoItemsJson(("" + data).trim());
            }
        });
        bReadCode.execute(WebUrl);
    }
    /*-------------------------------*/
    private void DoItemsJson(String JsonStr){
        // An empty reply adds no rows and sets no adapter.
        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(JsonStr);
                // Reading items with getString and parsing it again accepts either a nested object
                // or a string that holds JSON, because getString returns an object's text form.
                JSONObject itemsObj = new JSONObject(jsonObject.getString("items"));
                JSONArray jsonArray = itemsObj.getJSONArray("aitaobao_item");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("ItemOpenIid", oj.getString("open_iid"));
                    // The list shows a thumbnail URL made by appending a size suffix to pic_url.
                    // The unsuffixed URL is kept separately as ItemRealPic, and the adapter passes
                    // it on as the item's picture.
                    map.put("ItemPic", oj.getString("pic_url") + "_220x220.jpg");
                    map.put("ItemRealPic", oj.getString("pic_url"));
                    map.put("ItemRealTitle", oj.getString("title"));
                    map.put("ItemPrice", oj.getString("price"));
                    map.put("ItemNick", oj.getString("nick"));
                    map.put("ItemCouponPrice", oj.getString("promotion_price"));
                    // A missing shop_type defaults to C. The adapter draws every value other than
                    // B in the same way.
                    if(oj.has("shop_type")){
                        map.put("ShopType", oj.getString("shop_type"));
                    }else{
                        map.put("ShopType", "C");
                    }
                    map.put("ItemCommission", MySet.GetMySetCommission(oj.getString("promotion_price"),oj.getString("commission_rate")));
                    // getString throws JSONException for any missing key. That ends the loop,
                    // leaves the rows added so far in Itemsmylist, and skips the setAdapter call
                    // below.
                    map.put("ItemJiFeng",oj.getString("ItemJiFeng"));
                    map.put("ItemCommissionRate",oj.getString("commission_rate"));
                    map.put("favoriteFlag", oj.getString("favoriteFlag"));
                    Itemsmylist.add(map);
                }
                // The from and to arrays are discarded by the constructor. Rows are drawn entirely
                // in HomeItemListAdapter.getView.
                HomeItemListAdapter ItemsSchedule = new HomeItemListAdapter(
                        this,//当前全局活动空间
                        Itemsmylist,
                        R.layout.show_fanxianitemssearch_show_line,//添加项视图文档
                        new String[]{"ItemRealTitle"},
                        new int[] {R.id.show_fangxianitemssearch_show_line_title});
                mMyListView.setAdapter(ItemsSchedule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*--------------------------------------------------------------*/
    private void BindMenuClick() {
        mhome_index_GOFenLei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getParent() is the activity hosting this one as a tab. It switches the parent
                // TabHost to index 1, the same tab the search bar's MainSearchbarFengLei icon
                // opens.
                TabHost tabHost  = (TabHost)getParent().findViewById(R.id.tabhost);
                tabHost.setCurrentTab(1);
            }
        });
        mhome_index_GOZhuanTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabhost);
                tabHost.setCurrentTab(3);
            }
        });

        mhome_index_GOJiFenShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The GOJiFenShop entry and the meilibaida entry below both open ItemsDaPei.
                Intent intent = new Intent(HomeTab.this,ItemsDaPei.class);
                startActivity(intent);
            }
        });
        LinearLayout mhome_index_meilibaida = (LinearLayout)findViewById(R.id.home_index_meilibaida);
        mhome_index_meilibaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeTab.this,ItemsDaPei.class);
                startActivity(intent);
            }
        });

        LinearLayout mhome_index_baicaijia = (LinearLayout)findViewById(R.id.home_index_baicaijia);
        mhome_index_baicaijia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeTab.this,ShowZhuanTiList.class);
                Bundle bundle = new Bundle();
                // ShowZhuanTiList reads the ZhuanTiTypeID extra. This entry always opens type 25.
                bundle.putString("ZhuanTiTypeID","25");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        mhome_index_GOJiuKuai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens JiuKuaiBaoYou with no extras.
                Intent intent = new Intent(HomeTab.this,JiuKuaiBaoYou.class);
                startActivity(intent);
            }
        });

    }

    /*--------------------------------------------------------------*/
    public void BindHomeZhuanTi(){
        ZhuantTiUrl = MySet.GetZhuanTiUrl();

        String UserID = "";
        LoginService loginService = AlibabaSDK.getService(com.alibaba.sdk.android.login.LoginService.class);
        // Reads the session straight from the login service. A logged-out user sends an empty
        // UserID.
        Session MySession = loginService.getSession();
        if (MySession.isLogin()) {
            UserID = MySession.getUserId();
        }

        // The act parameter selects the list action on the ZhuanTi endpoint. The same endpoint is
        // reached through MyZhuanTi for favorite changes.
        Uri uri = Uri.parse(ZhuantTiUrl).buildUpon()
                .appendQueryParameter("UserID", UserID)
                .appendQueryParameter("act", "getZhuantilist")
                .build();
        String  WebUrl = uri.toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                DoZhuanTiJson(("" + data).trim());
            }
        });
        bReadCode.execute(WebUrl);



    }
    /*--------------------------------------------------------*/
    public void DoZhuanTiJson(String JsonStr) {
        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                // The ZhuanTi list view is looked up only when data arrives, and gets the same
                // no-highlight, non-focusable setup as the item list.
                MyListView ThelistView = (MyListView) findViewById(R.id.home_index_ZhuanTi);
                ThelistView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ThelistView.setFocusable(false);
                JSONObject jsonObject = new JSONObject(JsonStr);
                // Expects a top-level dataList array. Every entry needs all seven keys, or the
                // JSONException leaves the list unbound.
                JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ID", oj.getString("ID"));
                    map.put("ZTTitle", oj.getString("ZTTitle"));
                    map.put("ZTPic", oj.getString("ZTPic"));
                    map.put("ZTDate", oj.getString("ZTDate"));
                    map.put("ViewCount", oj.getString("ViewCount"));
                    map.put("FavoriteCount", oj.getString("FavoriteCount"));
                    map.put("FavoriteFlag", oj.getString("FavoriteFlag"));
                    ZhuanTimylist.add(map);
                }

                // Kept in a field. As with the item adapter, from and to are ignored and getView
                // draws each row.
                ZhuanTiSchedule = new ZhuanTiAdapter(
                        this,
                        ZhuanTimylist,
                        R.layout.home_index_zhuanti,
                        new String[]{"ZTTitle", "ZTPic", "ZTDate"},
                        new int[]{R.id.Home_index_ZhuanTi_Title, R.id.Home_index_ZhuanTi_Image, R.id.Home_index_ZhuanTi_Date});

                ThelistView.setAdapter(ZhuanTiSchedule);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
/*--------------------------------------------------------------*/
    public void actFavoriteZhuanTi(String sctType, final String ZhuanTiID) {
        LoginService loginService = AlibabaSDK.getService(com.alibaba.sdk.android.login.LoginService.class);
        final Session MySession = loginService.getSession();
        if (MySession.isLogin()) {
            //判断为登录状态时，执行此处代码
            String Uid = MySession.getUserId();
            MyZhuanTi ZT = new MyZhuanTi();
            ZT.ActFavoriteZhuanT(sctType, ZhuanTiID,Uid);
        }else{
            //判断为未登录状态时，执行此处代码
            loginService.showLogin(HomeTab.this, new LoginCallback() {
                @Override
                public void onSuccess(Session session) {
                    Member MyMember = new Member();
                    MyMember.CheckInsertOrUpdateMember(session.getUserId(),session.getUser().nick);
                    MyZhuanTi ZT = new MyZhuanTi();
                    ZT.ActFavoriteZhuanT(sctType, ZhuanTiID,session.getUserId());
                }
                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }
/*---------------------------------------------------------------------*/
    public void ViewZhuanTiclick(String ID){
        Intent intent = new Intent(HomeTab.this,ViewZhuanTi.class);
        Bundle bundle = new Bundle();
        // ViewZhuanTi reads the ID extra. The banner's ViewZhuanTi click uses the same key with
        // BannerCID.
        bundle.putString("ID", ID);
        intent.putExtras(bundle);
        startActivity(intent);
    }
/*---------------------------------------------------------------------*/
    public class ReadhomeBannerCode extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG,"back get webcode started;");
            String WebUrl = params[0];
            // BackGetWebCode returns an empty string on any failure, which FengXiBannerCode then
            // ignores.
            return BackGetWebCode(WebUrl);
        }
        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }
        @Override
        protected void onPostExecute(String result) {
            FengXiBannerCode(result);
        }
    }
    public void onResume(){
        super.onResume();
        // Umeng page and duration tracking. Each start here is paired with the end calls in
        // onPause.
        MobclickAgent.onPageStart("HomeTab"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("HomeTab");
        MobclickAgent.onPause(this);
    }

    public void BindSearchEvent(){
        ImageView SearchBtn = (ImageView)findViewById(R.id.MainSearchBtn);
        RelativeLayout SearchText = (RelativeLayout)findViewById(R.id.MainSearchText);
        // The search icon and the search text area both open SearchItemsPage.
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeTab.this,SearchItemsPage.class);
                startActivity(intent);
            }
        });
        SearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeTab.this,SearchItemsPage.class);
                startActivity(intent);
            }
        });

        ImageView SearchbarFengLeiBtn = (ImageView)findViewById(R.id.MainSearchbarFengLei);
        SearchbarFengLeiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabHost tabHost  = (TabHost)getParent().findViewById(R.id.tabhost);
                tabHost.setCurrentTab(1);
            }
        });



    }

    public void  showTaokeItemDetail(final ItemCommissionInfo ItemInfo){
        // Used by each item row's title, picture and buy button. It hands this activity and the
        // row's item info to ItemTaoBaoKe.
        MyItemTaoBaoKe.showTaokeItemDetail(HomeTab.this,ItemInfo);

    }

    /**
     * Tv is the row's favorite icon. A logged-in user's icon turns on and ItemFavorite records the
     * item under the current user id. Otherwise the login screen opens, and on success the member
     * is recorded before the icon turns on and the favorite is added for the new session's user.
     */
    private void AddItemToFavorite(final ImageView Tv, final ItemCommissionInfo iteInfo){
        LoginService loginService = AlibabaSDK.getService(com.alibaba.sdk.android.login.LoginService.class);
        final Session MySession = loginService.getSession();
    if (MySession.isLogin()) {
        Tv.setImageResource(R.drawable.favorite_icon_yes_in);

        ItemFavorite ItemFav = new ItemFavorite();
        ItemFav.AddItemFavorite(HomeTab.this,MySession.getUserId(),iteInfo,"OpenID");

    }else{
        //判断为未登录状态时，执行此处代码
        loginService.showLogin(HomeTab.this, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                Member MyMember = new Member();
                MyMember.CheckInsertOrUpdateMember(session.getUserId(),session.getUser().nick);
                Tv.setImageResource(R.drawable.favorite_icon_yes_in);

                ItemFavorite ItemFav = new ItemFavorite();
                ItemFav.AddItemFavorite(HomeTab.this,session.getUserId(),iteInfo,"OpenID");

            }
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }
    }

    /**
     * Sends the removal only when a session is logged in. When logged out it does nothing, and no
     * login is offered.
     */
    public void RemoveItemToFavorite(final ItemCommissionInfo iteInfo){
        LoginService loginService = AlibabaSDK.getService(com.alibaba.sdk.android.login.LoginService.class);
        final Session MySession = loginService.getSession();
        if (MySession.isLogin()) {
            ItemFavorite ItemFav = new ItemFavorite();
            ItemFav.RemoveItemFavorite(MySession.getUserId(),iteInfo);
        }
    }

    /**
     * The Alibaba SDK's login and trade screens return through here. Forwarding the result lets
     * their callbacks, such as the LoginCallback instances above, run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**接入SDK提供的CallbackContext.onActivityResult代码，将requestCode、resultCode和data作为参数传给SDK**/
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
/*-------------------------------检查我的收藏夹--------------------------------*/
    private void CheckMyFavorite(final ImageView Tv,String OpenID ){
        if(MyMember.CheckUserLogin() == true){
            Log.i("abcABC","OpenID: "+OpenID);
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session MySession = loginService.getSession();
            String UserID = MySession.getUserId();
            String FavoriteUrl = MySet.GetItemFavoriteUrl();
            Uri uri = Uri.parse(FavoriteUrl).buildUpon()
                    .appendQueryParameter("act","CheckFavorite")
                    .appendQueryParameter("OpenID", OpenID)
                    .appendQueryParameter("MemberID", UserID)
                    .build();
            String  WebUrl = uri.toString();
            BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
            bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(Object data) {
                    String IsFavorite = ("" + data).trim();
                    if("1".equals(IsFavorite)){
                        Tv.setImageResource(R.drawable.favorite_icon_yes_in);
                    }else{
                        Tv.setImageResource(R.drawable.favorite_icon_no_in);
                    }
                }
            });
            bReadCode.execute(WebUrl);
        }

    }
    private String ShowTextTitle(String StrTitle){
        clcom Myclcom = new clcom();
        // Passes the title and 21 to clcom.subStringCN and returns its result.
        StrTitle = Myclcom.subStringCN(StrTitle, 21);
        return StrTitle;
    }
    /*------------------跳转到搜索结果页面------------------*/
    private void goToSearchItems(String MenuID,String SearchKey ){
        if(MenuID.equals("MoreFengLei")){
            TabHost tabHost  = (TabHost)getParent().findViewById(R.id.tabhost);
            tabHost.setCurrentTab(1);
        }else{
            Intent intent = new Intent(HomeTab.this,SearchItemShow.class);
            Bundle bundle = new Bundle();
            bundle.putString("SubMenuID", MenuID);
            bundle.putString("SearchKey", SearchKey);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
/*---------------------------------------------------------------------------------*/
    public String BackGetWebCode(String Url){
        String WebCode;
        GetWebCode code = new GetWebCode();
        try {
            WebCode = code.readParse(Url);
        } catch (Exception e) {
            e.printStackTrace();
            WebCode = "";
        }
        return WebCode;
    }
    public void ViewPage(String PathUrl){
        // Opens PathUrl through the Alibaba trade ItemService. Neither callback acts on its
        // result.
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        itemService.showPage(HomeTab.this, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                    //服务端异常，请自行查询订单
                }
            }
        }, null, PathUrl);
    }
/*------------------------------------------顶部轮播------------------------------------------------*/
    public void FengXiBannerCode(String JsonStr) {
        // Expects a HomeIndexBanner array in which every entry has all six keys. A parse error
        // logs and returns without calling BindBanner, so no pager is built.
        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(JsonStr);
                //输出存放描述的数组
                JSONArray jsonArray = jsonObject.getJSONArray("HomeIndexBanner");

                mBannerlist = new ArrayList<HashMap<String, String>>();

                mImgIds = new int[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {

                    // Only the length of mImgIds matters. Storing the index fills it as a side
                    // effect of the loop.
                    mImgIds[i] = i;
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("BannerName", oj.getString("BannerName"));
                    map.put("BannerClickType",oj.getString("BannerClickType"));
                    map.put("BannerClickUrl", oj.getString("BannerClickUrl"));
                    map.put("BannerCID",oj.getString("BannerCID"));
                    map.put("SearchKey", oj.getString("SearchKey"));
                    map.put("BannerPic",oj.getString("BannerPic"));
                    mBannerlist.add(map);
                }
                // BindBanner runs only after every entry parsed, so the pager count, dot count and
                // mBannerlist all hold the same n.
                BindBanner();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public  void  BindBanner(){
            pagerLayout = (LinearLayout)findViewById(R.id.view_pager_content);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The height reduction below depends on screen width in pixels. Widths in 541..820
            // take 150, exactly 540 takes 120, below 540 takes 100, and widths above 820 keep 250.
            int screenWidth = dm.widthPixels;

        /*------------------------控件自适应-----------------------------*/
        int jianHeight = 250;
        if(screenWidth > 740 && screenWidth <= 820){
            jianHeight = 150;
        }

        if(screenWidth > 540 && screenWidth <=740){
            jianHeight = 150;
        }
        if(screenWidth == 540){
            jianHeight = 120;
        }
        if(screenWidth < 540){
            jianHeight = 100;
        }
        final int bannerWidth = dm.widthPixels;
        // Banner height is two fifths of the screen height minus the reduction. For example,
        // 720x1280 gives 1280*2/5 = 512, minus 150, which is 362 px. A 1080x1920 screen keeps 250,
        // so 768 - 250 = 518 px.
        final int bannerHeight = dm.heightPixels*2/5 - jianHeight;
        // The pager is created in code, sized to the full width and computed height, and appended
        // to view_pager_content.
        mViewPage = new ViewPager(this);
        mViewPage.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels*2/5 - jianHeight));
        pagerLayout.addView(mViewPage);

        mViewPage.setAdapter(new PagerAdapter(){



            //setAdapter是通过调用下面的方法instantiateItem、destroyItem，来显示和销毁对象
            //instantiateItem是要显示的对象,位置是position
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // position indexes mBannerlist directly, so getCount must match the list size.
                final HashMap<String, String> map = mBannerlist.get(position);
                ImageView  imageview = new ImageView(HomeTab.this);
                // A placeholder bitmap is shown until the banner image is set.
                imageview.setImageBitmap(webCode.readBitMap(HomeTab.this, R.drawable.itemunoad));

                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageview);
                mImages.add(imageview);
               // Requests BannerPic for this view, passing the banner's width and height as the
               // target size.
               imageLoader.getInstance(3, imageLoader.Type.LIFO)
                        .loadImage(map.get("BannerPic"),imageview,bannerWidth,bannerHeight);

                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("HomeTab","banner click position : "+position);
                        // BannerClickType chooses the action. ViewHtml opens BannerClickUrl
                        // through ViewPage. ViewZhuanTi opens that screen with BannerCID as ID.
                        // Any other value opens SearchItemShow with BannerCID as SubMenuID and the
                        // banner's SearchKey.
                        if(map.get("BannerClickType").equals("ViewHtml")){
                            ViewPage(map.get("BannerClickUrl"));
                        }else if(map.get("BannerClickType").equals("ViewZhuanTi")){
                            Intent intent = new Intent(HomeTab.this,ViewZhuanTi.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", map.get("BannerCID"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(HomeTab.this,SearchItemShow.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("SubMenuID", map.get("BannerCID"));
                            bundle.putString("SearchKey", map.get("SearchKey"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });

                // Returning the view itself is what lets isViewFromObject match pages by identity.
                return imageview;
            }
            //销毁对象
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
            //返回要滑动VIEW的个数
            @Override
            public int getCount() {
                return mBannerlist.size();
            }

        });
        // Manual swipes go through this listener, which keeps the dots and the shared index in
        // step with the page shown.
        mViewPage.setOnPageChangeListener(new AdPageChangeListener());
        //线程每隔3秒定义当前ViewPage的位置，直到Activity销毁
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()) {
                    if (isContinue) {
                        // 保证滑动动作和变化view和点之间同步，所以mHandler整合成atomicInteger
                        viewHandler.sendEmptyMessage(atomicInteger.get());
                        try {
                            atomicOption();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
        // Builds the dots after the pager and thread are started. Dot 0 starts focused, matching
        // the first page.
        initCirclePoint();
    }

    /**
     * Increments first, then wraps. With 3 dots, index 2 becomes 3, which is greater than 2, so it
     * resets to 0. The thread's next pass then posts page 0. An interrupted sleep is ignored.
     */
    private void atomicOption() {
    	// 获取ViewPage当前的位置，并且长加1然后完成加1位置的变化
        atomicInteger.incrementAndGet();
        if (atomicInteger.get()>FocuseimageViews.length-1) {
        	// 点滑到最后一个点后回到第一个
            atomicInteger.set(0);
        }
        // 线程3秒滑动一次
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Adds one 20x20 px dot per banner to viewGroup. The imageView field is reused as a scratch
     * variable for each new dot.
     */
    private void initCirclePoint() {
        ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
        FocuseimageViews = new ImageView[mImgIds.length];
        // 循环加入新建的点
        for ( int  i = 0; i < mImgIds.length; i++) {
        	// new ImageView并且设置为全局变量
            imageView = new ImageView(this);
            // 改变点的大小
            android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(20,
                    20);
            imageView.setLayoutParams(layoutParams);
            FocuseimageViews[i] = imageView;
            if (i == 0) {
                FocuseimageViews[i].setBackgroundResource(R.drawable.point_focused);
            } else {
                FocuseimageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            // 将点放入viewGroup组中
            group.addView(FocuseimageViews[i]);
        }
    }

    /**
     * 点的事件监听类
     *
     */
    private final class AdPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        // 效果是页面滑动时，页面效果的调用
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        // 页面滑动变化的时候，点也做想用的变化，但是要考虑循环时候的处理,重新回到第一个时候去考虑点的变化位置
        @Override
        public void onPageSelected(int arg0) {
            // Storing the selected page makes auto-advance continue from where the user swiped.
            atomicInteger.getAndSet(arg0);
            // Every pass re-marks the selected dot as focused and unfocuses each other dot. For
            // page 1 of 3, dot 1 ends focused and dots 0 and 2 unfocused.
            for (int i = 0; i < FocuseimageViews.length; i++) {
                FocuseimageViews[arg0]
                        .setBackgroundResource(R.drawable.point_focused);
                if (arg0 != i) {
                    FocuseimageViews[i]
                            .setBackgroundResource(R.drawable.point_unfocused);
                }
            }

        }
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds non-negative
     * results to the nearest pixel. For example, 15 dp at density 1.5 gives 22.5 + 0.5, which is
     * 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * The inverse of dip2px, rounded the same way. For example, 45 px at density 3.0 gives 15 +
     * 0.5, which is 15 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
/*----------------------------AdapterForList------------------------------*/
    private class HomeFengLeiAdapter extends SimpleAdapter {
        private static final String TAG = "HomeFengLeiAdapter";
        private LayoutInflater mInflater;
        public HomeFengLeiAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to) {
            // from and to are replaced with nulls, so SimpleAdapter binds nothing itself and
            // getView sets every field.
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.home_eight_fenglei, parent, false);
            } else {
                view = convertView;
            }
            GridView gridView = (GridView)parent;
            HashMap<String, String> map =
                    (HashMap<String, String>)gridView.getItemAtPosition(position);
            ImageView PicView = (ImageView)view.findViewById(R.id.Home_FengLei_Pic);
            TextView TitleTview = (TextView)view.findViewById(R.id.Home_FengLei_Title);
            // The placeholder is set before each load, so a recycled cell does not keep the
            // previous item's picture while the new one arrives.
            PicView.setImageResource(R.drawable.itemunoad);
            TitleTview.setText(map.get("MenuName"));
            imageLoader.getInstance(3, imageLoader.Type.LIFO)
                    .loadImage(map.get("MenuPic"),PicView);
            return view;
        }
    }
/*-------------------------------HomeItemListAdapterForList--------------------------------*/
    private class HomeItemListAdapter extends SimpleAdapter {
        private static final String TAG = "HomeItemListAdapter";
        private LayoutInflater mInflater;
        public HomeItemListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                               String[] from, int[] to) {
            // Like the other adapters, from and to are dropped, and getView fills every view of
            // the row by hand.
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                // Reuses convertView when given. Every view property below is therefore set on
                // each call, so nothing carries over from the row that used the view before.
                view = mInflater.inflate(R.layout.show_fanxianitemssearch_show_line, parent, false);
            } else {
                view = convertView;
            }
            // Reads from Itemsmylist rather than the adapter's own data. The two are the same
            // list, passed in by DoItemsJson.
            final HashMap<String, String> map =
                    Itemsmylist.get(position);
        /*-----------------------整理参数----------------------*/
            final ItemCommissionInfo iteInfo = new ItemCommissionInfo();
            // Each key is put by DoItemsJson, so these toString calls find values. The
            // ItemCommissionInfo built here is what the detail and favorite actions receive.
            iteInfo.OpenID = map.get("ItemOpenIid").toString();
            iteInfo.SpTitle = map.get("ItemRealTitle").toString();
            iteInfo.SpPic = map.get("ItemRealPic").toString();
            iteInfo.Price = map.get("ItemCouponPrice").toString();
            iteInfo.ShopType = map.get("ShopType").toString();
            iteInfo.Commission = map.get("ItemCommission").toString();
            iteInfo.CommissionRate = map.get("ItemCommissionRate").toString();
            iteInfo.JiFeng = map.get("ItemJiFeng").toString();
        /*---------------------------------------------------*/
            TextView TitleView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_title);
            TitleView.setText(map.get("ItemRealTitle").toString());
            TitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            ImageView PicView = (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_SpPic);
            PicView.setImageResource(R.drawable.itemunoad);
            imageLoader.getInstance(3, imageLoader.Type.LIFO)
                    .loadImage(map.get("ItemPic"),PicView);
            PicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            TextView ItemCouponPriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_CouponPrice);
            ItemCouponPriceView.setText("￥"+map.get("ItemCouponPrice"));
            TextView PriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Price);
            // Draws the original price struck through, next to the promotion price.
            PriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            PriceView.setText("￥"+map.get("ItemPrice"));
            TextView JiFenPriceView = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_JiFenPrice);
            // The JiFeng value is shown after formatting by MySet.FormartStr.
            JiFenPriceView.setText("￥"+MySet.FormartStr(map.get("ItemJiFeng")));
        /*---------------Buybutton----------------*/
            ImageView ShopTypeView = (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_ShopType);
            final TextView BuyBtnText = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtnText);
            LinearLayout BuyBtn = (LinearLayout)view.findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtn);
            BuyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            // Shop type B shows the ShopType icon, the first button style and the first label.
            // Every other value, including the default C, hides the icon and uses the yellow style
            // and the second label. Both branches set all three properties because rows are
            // recycled.
            if(map.get("ShopType").toString().equals("B")) {
                ShopTypeView.setVisibility(View.VISIBLE);
                BuyBtn.setBackgroundResource(R.drawable.smll_corners_btn);
                BuyBtnText.setText("去天猫购买");
            } else {
                ShopTypeView.setVisibility(View.GONE);
                BuyBtn.setBackgroundResource(R.drawable.small_corners_btn_yellow);
                BuyBtnText.setText("去淘宝购买");
            }

            final ImageView FavoriteTview = (ImageView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite);
            final TextView FavoriteTextTview = (TextView)view.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite_text);
            String favoriteFlag = map.get("favoriteFlag").toString();
            // The icon starts from the map's favoriteFlag, so a redrawn row reflects earlier taps.
            if(favoriteFlag.equals("1")){
                FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
            }else{
                FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
            }
            // Flips the flag and icon at once, then sends the change. AddItemToFavorite may open
            // the login screen first. RemoveItemToFavorite sends nothing when no one is logged in.
            FavoriteTview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(map.get("favoriteFlag").toString().equals("1")){
                        map.put("favoriteFlag","0");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
                        RemoveItemToFavorite(iteInfo);

                    }else{
                        map.put("favoriteFlag","1");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
                        AddItemToFavorite(FavoriteTview,iteInfo);
                    }
                    Itemsmylist.set(position,map);
                }
            });
            // The text label toggles favorites exactly as the icon does, and updates the same
            // icon.
            FavoriteTextTview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(map.get("favoriteFlag").toString().equals("1")){
                        map.put("favoriteFlag","0");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_no_in);
                        RemoveItemToFavorite(iteInfo);

                    }else{
                        map.put("favoriteFlag","1");
                        FavoriteTview.setImageResource(R.drawable.favorite_icon_yes_in);
                        AddItemToFavorite(FavoriteTview,iteInfo);
                    }
                    Itemsmylist.set(position,map);

                }
            });

            return view;
        }
    }
/*------------------------------------------ZhuanTiAdapter----------------------------------*/
    private class ZhuanTiAdapter extends SimpleAdapter {
        private static final String TAG = "ZhuanTiAdapter";
        private LayoutInflater mInflater;
        public ZhuanTiAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to) {
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.home_index_zhuanti, parent, false);
            } else {
                view = convertView;
            }
            ListView listView = (ListView)parent;
            final HashMap<String, String> map =
                    (HashMap<String, String>)listView.getItemAtPosition(position);
            // Display metrics are read for each row to size the picture.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigth= dm.heightPixels;
            TextView TitleView = (TextView)view.findViewById(R.id.Home_index_ZhuanTi_Title);
            TextView DateTView = (TextView)view.findViewById(R.id.Home_index_ZhuanTi_Date);
            final TextView FavoriteCount = (TextView)view.findViewById(R.id.Home_index_ZhuanTi_Favorite_Count);
            ImageView PicView = (ImageView)view.findViewById(R.id.Home_index_ZhuanTi_Image);
            final ImageView FavoriteView = (ImageView)view.findViewById(R.id.Home_index_ZhuanTi_Favorite);
            /*------------------------控件自适应-----------------------------*/
            int jianHeight = 200;
            if(screenWidth > 740 && screenWidth <= 820){
                jianHeight = 165;
            }

            if(screenWidth > 540 && screenWidth <=740){
                jianHeight = 180;
            }
            if(screenWidth == 540){
                jianHeight = 140;
            }else{
                if(screenWidth < 540){
                    jianHeight = 110;
                }
            }
            PicView.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels - 10, dm.heightPixels*2/5 - jianHeight));
            /*---------------------------------------------------------*/
            TitleView.setText(map.get("ZTTitle"));
            // The ZTDate value is shown after formatting by clcom.getNowDateShort.
            DateTView.setText(clcom.getNowDateShort(map.get("ZTDate")));
            FavoriteCount.setText(map.get("FavoriteCount"));
            // Placeholder first, then the loader below is asked for ZTPic, so a recycled row does
            // not keep the old picture while the new one arrives.
            PicView.setImageBitmap(webCode.readBitMap(HomeTab.this, R.drawable.itemunoad));
            if(map.get("FavoriteFlag").equals("1")){
                FavoriteView.setImageResource(R.drawable.favorite_icon_yes_in);
            }else{
                FavoriteView.setImageResource(R.drawable.favorite_icon_no_in);
            }
            // Captured so the picture tap opens this row's ZhuanTi through ViewZhuanTiclick.
            final String ID = map.get("ID");
            PicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ViewZhuanTiclick(ID);
                }
            });
                FavoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Integer.parseInt throws NumberFormatException if the shown count is not
                        // a plain integer.
                        int OldFavoriteCount = Integer.parseInt(FavoriteCount.getText().toString());

                        // Updates the text, map and icon before the network call, so the row
                        // changes at once. A count of 7 with flag 0 becomes 8 with flag 1 and
                        // sends add, and tapping again returns to 7 and sends remove.
                        if (map.get("FavoriteFlag").equals("1")) {
                            int NewCount = OldFavoriteCount - 1;
                            FavoriteCount.setText("" + NewCount);
                            map.put("FavoriteCount", "" + NewCount);
                            map.put("FavoriteFlag", "0");
                            FavoriteView.setImageResource(R.drawable.favorite_icon_no_in);
                            actFavoriteZhuanTi("remove", map.get("ID"));
                        } else {
                            int NewCount = OldFavoriteCount + 1;
                            FavoriteCount.setText("" + NewCount);
                            map.put("FavoriteCount", "" + NewCount);
                            map.put("FavoriteFlag", "1");
                            FavoriteView.setImageResource(R.drawable.favorite_icon_yes_in);
                            actFavoriteZhuanTi("add", map.get("ID"));

                        }
                        // Stores the edited map back at this row's position, so the list keeps the
                        // new count and flag for later redraws.
                        ZhuanTimylist.set(position, map);

                    }
                });
            imageLoader.getInstance(3, imageLoader.Type.LIFO)
                    .loadImage(map.get("ZTPic"),PicView);


            return view;
        }
    }
    /*-------------------------------------------------------------------*/
}

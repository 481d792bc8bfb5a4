/*
 * Lists topic entries from a remote JSON service in a pull-to-refresh list, with a horizontal grid
 * of categories above it that filters the list. onCreate reads an optional category ID from the
 * intent and wires the list adapter to the shared ZhuanTimylist. It then starts two background
 * requests: one fills the category grid and one loads the first page of topics. CPage and CType
 * hold the paging state: each successful parse appends rows and advances CPage, pulling up at the
 * end fetches the next page, and picking a category clears the list and restarts at page 1. A
 * favorite tap updates the row at once and then sends the change, asking the user to log in first
 * when there is no session.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.MyZhuanTi;
import com.xiao.administrator.myuseclass.clcom;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowZhuanTiList extends Activity {
    private static final String TAG = "ShowZhuanTiList";

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Adapter for the topic list; it reads rows straight from ZhuanTimylist, so every change to
     * that list here is followed by notifyDataSetChanged to redraw it.
     */
    ZhuanTiAdapter ZhuanTiSchedule;
    ConfigSet MySet = new ConfigSet();
    String ZhuantTiUrl;
    /**
     * Next page to request; starts at 1, goes up by one after each parsed response and goes back
     * to 1 when a category is picked.
     */
    public int CPage = 1;
    /**
     * Category filter sent as CType; it stays empty unless the intent carried ZhuanTiTypeID or a
     * category is tapped.
     */
    public String CType ="";

    /**
     * Rows shared by the adapter, the JSON parser and the favorite handlers; each map holds ID,
     * ZTTitle, ZTPic, ZTDate, ViewCount, FavoriteCount and FavoriteFlag as strings.
     */
    ArrayList<HashMap<String, String>> ZhuanTimylist = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.show_zhuanti_list);

        ZhuantTiUrl = MySet.GetZhuanTiUrl();

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle && null != bundle.getString("ZhuanTiTypeID")) {
            CType = bundle.getString("ZhuanTiTypeID");
        }
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.Show_ZhuanTi_List);
        // Only a pull up at the end of the list triggers a load, which is how further pages are
        // fetched; onPullDownToRefresh is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                BindZhuanTiList();
            }
        });
        // The from/to arrays are passed here, but ZhuanTiAdapter drops them and binds each row
        // itself in getView.
        ZhuanTiSchedule = new ZhuanTiAdapter(ShowZhuanTiList.this, ZhuanTimylist,
                R.layout.home_index_zhuanti, new String[]{"ZTTitle", "ZTPic", "ZTDate"}, new int[]{R.id.Home_index_ZhuanTi_Title, R.id.Home_index_ZhuanTi_Image, R.id.Home_index_ZhuanTi_Date}
        );
        mListView.setAdapter(ZhuanTiSchedule);

        //绑定专题分类列表
        this.BindZhuanTiFenLeiList();
        //绑定专题列表
        this.BindZhuanTiList();
    }

    //专题分类列表
    private void BindZhuanTiFenLeiList() {
        // Same base URL as the topic list, told apart by the act parameter.
        Uri.Builder UrlBuild = Uri.parse(ZhuantTiUrl).buildUpon();
        UrlBuild.appendQueryParameter("act", "getZhuantiCatalog");
        String WebUrl = UrlBuild.build().toString();
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // Concatenating with an empty string turns a null result into the text "null"
                // instead of throwing here.
                String JsonStr = "" + data;
                JsonStr = JsonStr.trim();
                DoZhuanTiFenLeiJson(JsonStr);
            }
        });
        bReadCode.execute(WebUrl);
    }

    //解析专题分类
    public void DoZhuanTiFenLeiJson(String JsonStr) {
        if (null != JsonStr && JsonStr.length() > 0) {
            GridView TheFenLeiGridView = (GridView) findViewById(R.id.ZhuanTi_fenlei_GridView);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(JsonStr);
                JSONArray jsonArray = jsonObj.getJSONArray("dataList");
                ArrayList<HashMap<String, Object>> myFenLeiMenulist = new ArrayList<HashMap<String, Object>>();
                // One column per category so all of them sit in a single row; the grid's width is
                // set below to match.
                TheFenLeiGridView.setNumColumns(jsonArray.length());

                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                // Width of each category column, chosen from the screen width: 240 px above 720,
                // 160 at 720 or less, and 120 at exactly 540 because that test runs last. For
                // example, 6 categories on a 1080-px screen make the grid 1440 px wide.
                int JianGeWidth=240;
                if(screenWidth<=720)JianGeWidth=160;
                if(screenWidth==540)JianGeWidth=120;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        jsonArray.length() * JianGeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                TheFenLeiGridView.setLayoutParams(params);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("MenuName", oj.getString("CatalogName"));
                    map.put("MenuID", oj.getString("ID"));
                    map.put("MenuPic", oj.getString("CPic"));
                    myFenLeiMenulist.add(map);
                }
                final FenLeiMenuAdapter mSchedule = new FenLeiMenuAdapter(this, myFenLeiMenulist,
                        R.layout.zhuantilist_fenlei_line, new String[]{"MenuName"}, new int[]{R.id.zhuanttilist_fenlei_line_Title}
                );
                TheFenLeiGridView.setAdapter(mSchedule);
                TheFenLeiGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

                // Tapping a category highlights it, empties the list and reloads from page 1 with
                // the new CType; the list is cleared and redrawn before the request so old rows
                // are not shown while loading.
                TheFenLeiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    private LayoutInflater mInflater;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
                        mSchedule.setSeclection(position);
                        mSchedule.notifyDataSetChanged();
                        CPage = 1;
                        ZhuanTimylist.clear();
                        ZhuanTiSchedule.notifyDataSetChanged();
                        // MenuID holds the category ID that was read from the ID field of the JSON
                        // entry.
                        HashMap<String, Object> map = myFenLeiMenulist.get(position);
                        CType = map.get("MenuID").toString();

                        BindZhuanTiList();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

        /**
         * Requests page CPage of topics for CType and hands the response to DoZhuanTiJson; called
         * at startup, on pull-up and after a category change.
         */
        public void BindZhuanTiList() {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session MySession = loginService.getSession();
        // Stays empty when there is no session or the user is not logged in, so the request is
        // then sent with an empty UserID.
        String UserID = "";
            if (null == MySession || !MySession.isLogin()) {
            } else {
                UserID = MySession.getUserId();
            }


        Uri.Builder UrlBuild = Uri.parse(ZhuantTiUrl).buildUpon();
        UrlBuild.appendQueryParameter("UserID", UserID);
        UrlBuild.appendQueryParameter("CPage", "" + CPage);
        UrlBuild.appendQueryParameter("CType", "" + CType);
        UrlBuild.appendQueryParameter("act", "getZhuantilist");
        String WebUrl = UrlBuild.build().toString();
        // Shown for every page load and dismissed in the success callback, right after the
        // pull-to-refresh indicator is ended.
        final ProgressDialog mProgressBarDialog = ProgressDialog.show(ShowZhuanTiList.this, null, "加载中...");
        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                String JsonStr = "" + data;
                JsonStr = JsonStr.trim();
                DoZhuanTiJson(JsonStr);
                mPullToRefreshListView.onRefreshComplete();
                mProgressBarDialog.dismiss();
            }
        });
        bReadCode.execute(WebUrl);
    }

    //生成所有专题内容
    public void DoZhuanTiJson(String JsonStr) {
        if (null != JsonStr && JsonStr.length() > 0) {
            JSONObject jsonObj;
            try {
                // Rows are appended rather than replaced, so pages accumulate; a missing field
                // throws JSONException, which keeps the rows already added in this loop but skips
                // both the redraw and the page increment.
                jsonObj = new JSONObject(JsonStr);
                JSONArray jsonArray = jsonObj.getJSONArray("dataList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", oj.getString("ID"));
                    map.put("ZTTitle", oj.getString("ZTTitle"));
                    map.put("ZTPic", oj.getString("ZTPic"));
                    map.put("ZTDate", oj.getString("ZTDate"));
                    map.put("ViewCount", oj.getString("ViewCount"));
                    map.put("FavoriteCount", oj.getString("FavoriteCount"));
                    map.put("FavoriteFlag", oj.getString("FavoriteFlag"));
                    Log.i("title:", oj.getString("ZTTitle"));
                    ZhuanTimylist.add(map);
                }
                ZhuanTiSchedule.notifyDataSetChanged();
                // Advances only after a parse succeeds, even when dataList was empty, so the next
                // pull-up asks for the following page.
                CPage += 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //收藏与取消收藏
    public void actFavoriteZhuanTi(String sctType, final String ZhuanTiID) {

        // Sends an add or remove for one topic; the caller has already updated the row, so this
        // method handles only the request and the login path.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();

        final String Uid;
        // show login
        if (MySession.isLogin()) {
            Uid = MySession.getUserId();
            MyZhuanTi ZT=new MyZhuanTi();
            ZT.ActFavoriteZhuanT(sctType,ZhuanTiID,Uid);

        } else {
            // Without a login, the login screen is shown and the request is sent from its success
            // callback under the new session's user ID.
            loginService.showLogin(ShowZhuanTiList.this, new LoginCallback() {
                @Override
                public void onSuccess(Session session) {
                    Member MyMember = new Member();
                    // Records the member's user ID and nickname before the favorite is sent.
                    MyMember.CheckInsertOrUpdateMember(session.getUserId(), session.getUser().nick);
                    MyZhuanTi ZT=new MyZhuanTi();
                    ZT.ActFavoriteZhuanT(sctType,ZhuanTiID,session.getUserId());
                }

                @Override
                public void onFailure(int i, String s) {
                    // Nothing was sent, so the row's count and flag go back.
                    for (HashMap<String, String> map : ZhuanTimylist) {
                        if (map.get("ID").equals(ZhuanTiID)) {
                            // Undoes the caller's change: after a failed add on a row that went
                            // from 5 to 6, the count returns to 5 and the flag to 0; a failed
                            // remove adds one back and sets the flag to 1.
                            map.put("FavoriteCount", Integer.parseInt(map.get("FavoriteCount")) + (sctType.equals("add") ? -1 : 1) + "");
                            map.put("FavoriteFlag", sctType.equals("add") ? "0" : "1");
                        }
                    }
                    ZhuanTiSchedule.notifyDataSetChanged();
                }
            });
        }
    }


    //进入专题详情
    public void ViewZhuanTiclick(String ID){
        // Opens ViewZhuanTi with the topic ID in the ID extra.
        Intent intent = new Intent(ShowZhuanTiList.this, ViewZhuanTi.class);
        Bundle bundle = new Bundle();
        bundle.putString("ID", ID);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Category grid adapter that shows each name and highlights the selected cell.
     */
    private class FenLeiMenuAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        /**
         * Index of the highlighted category; -1 means none is highlighted, which is the state
         * until the first tap.
         */
        private int clickTemp = -1;
        public FenLeiMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
        }

        public void  setSeclection(int position) {
            clickTemp = position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.zhuantilist_fenlei_line, parent, false);
            }
            // The row is read through the grid rather than the adapter's own list, and only
            // MenuName is taken from it.
            GridView gridView = (GridView) parent;
            HashMap<String, String> map = (HashMap<String, String>) gridView.getItemAtPosition(position);

            TextView TitleTview =
                    (TextView) convertView.findViewById(R.id.zhuanttilist_fenlei_line_Title);

            LinearLayout BgLayOut=(LinearLayout) convertView.findViewById(R.id.zhuanttilist_fenlei_line_Bg);

            TitleTview.setText(map.get("MenuName"));

            // The selected cell gets black text on light grey and every other cell is reset to
            // grey on white; both branches are needed because a recycled view keeps the colours it
            // had before.
            if(clickTemp == position){
                TitleTview.setTextColor(Color.parseColor("#000000"));
                BgLayOut.setBackgroundColor(Color.parseColor("#f6f6f6"));
            }else{
                TitleTview.setTextColor(Color.parseColor("#666666"));
                BgLayOut.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }
    }


    /**
     * Topic row adapter that bypasses SimpleAdapter's binding and fills each row by hand from
     * ZhuanTimylist.
     */
    private class ZhuanTiAdapter extends SimpleAdapter {
        private static final String TAG = "ZhuanTiAdapter";
        private LayoutInflater mInflater;

        public ZhuanTiAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            // Passing null for from/to turns off SimpleAdapter's own binding; getView does all of
            // it.
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_index_zhuanti, parent, false);
            }
            HashMap<String, String> map = ZhuanTimylist.get(position);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
            TextView TitleView = (TextView) convertView.findViewById(R.id.Home_index_ZhuanTi_Title);
            TextView DateTView = (TextView) convertView.findViewById(R.id.Home_index_ZhuanTi_Date);
            final TextView FavoriteCount = (TextView) convertView.findViewById(R.id.Home_index_ZhuanTi_Favorite_Count);
            ImageView PicView = (ImageView) convertView.findViewById(R.id.Home_index_ZhuanTi_Image);
            final ImageView FavoriteView = (ImageView) convertView.findViewById(R.id.Home_index_ZhuanTi_Favorite);
            // Amount taken off the image height, picked from the screen width: 200 by default and
            // above 820 px, 165 for 741 to 820, 180 for 541 to 740, 140 at exactly 540 and 110
            // below 540.
            int jianHeight=200;
            if(screenWidth>740 && screenWidth<=820)jianHeight=165;

            if(screenWidth>540 && screenWidth <= 740)jianHeight=180;
            else if(screenWidth==540) jianHeight=140;
            else if(screenWidth<540) jianHeight=110;

            // The image spans the screen width minus 10 px and is two fifths of the screen height
            // minus jianHeight tall; on a 720x1280 screen that is 710 by 512 - 180 = 332 px.
            PicView.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels-10, dm.heightPixels*2/5-jianHeight));
            TitleView.setText(map.get("ZTTitle"));
            DateTView.setText(clcom.getNowDateShort(map.get("ZTDate")));
            FavoriteCount.setText(map.get("FavoriteCount"));
            // The placeholder is set first so a recycled view does not keep showing the previous
            // row's picture before the loader is called.
            PicView.setImageResource(R.drawable.itemunoad);
            if (map.get("FavoriteFlag").equals("1")) {
                FavoriteView.setImageResource(R.drawable.favorite_icon_yes_in);
            } else {
                FavoriteView.setImageResource(R.drawable.favorite_icon_no_in);
            }
            final String ID = map.get("ID");
            PicView.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View arg0) {
                                                  ViewZhuanTiclick(ID); //选择某一个专题进入专题详情页
                                              }
                                          }
            );
            FavoriteView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    // Counts from the text on screen, writes the new
                                                    // count and flag into the row map so a redraw keeps
                                                    // them, and only then sends the request;
                                                    // actFavoriteZhuanTi reverts the map if the login
                                                    // fails.
                                                    int OldFavoriteCount = Integer.parseInt(FavoriteCount.getText().toString());
                                                    if (map.get("FavoriteFlag").equals("1")) {
                                                        int NewCount = OldFavoriteCount - 1;
                                                        FavoriteCount.setText(NewCount + "");
                                                        map.put("FavoriteCount",NewCount + "");
                                                        map.put("FavoriteFlag", "0");
                                                        FavoriteView.setImageResource(R.drawable.favorite_icon_no_in);
                                                        actFavoriteZhuanTi("remove", map.get("ID"));
                                                    } else {
                                                        int NewCount = OldFavoriteCount + 1;
                                                        FavoriteCount.setText(NewCount + "");
                                                        map.put("FavoriteCount",NewCount + "");
                                                        map.put("FavoriteFlag", "1");
                                                        FavoriteView.setImageResource(R.drawable.favorite_icon_yes_in);
                                                        actFavoriteZhuanTi("add", map.get("ID"));
                                                    }
                                                    // Puts the same map object back at its position; the
                                                    // map was already changed in place above.
                                                    ZhuanTimylist.set(position, map);
                                                }
                                            }
            );

            // The row's ZTPic URL and the image view are handed to the shared loader after the
            // placeholder is in place.
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("ZTPic"), PicView);

            return convertView;
        }
    }



    /**
     * Umeng page and session tracking starts here and ends in onPause, which keeps the two calls
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShowZhuanTiList"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowZhuanTiList");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Alibaba SDK's CallbackContext;
        // super.onActivityResult is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }


}

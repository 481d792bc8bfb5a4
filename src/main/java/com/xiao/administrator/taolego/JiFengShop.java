/*
 * Lists items fetched page by page from the JiFenItemUrl address in a pull-up list, and lets the
 * user open a buy screen for any row. onCreate sets the list to load more only when pulled from
 * the end, binds JiFenItemsAdapter to myItemslist and loads page 1 through BindJiFenItemsList.
 * That method shows a progress dialog, fetches the page with BackThreadReadWebCode and passes the
 * reply to DoJson, which appends a whole page at a time and advances CPage. Each row's button
 * either opens JifenbuyHuaFei with the item's ID, title and JiFen value, or first runs the Alibaba
 * login and opens it on success. WXTest separately sends a fixed text message through the WeChat
 * SDK.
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
import android.util.Log;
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
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiFengShop extends Activity {

    String JiFenItemUrl;
    String AlimamaCode;

    ConfigSet MySet = new ConfigSet();
    Member MyMember = new Member();
    /**
     * Next page to request, starting at 1; it moves on only after a page with at least one item
     * has been added.
     */
    private int CPage=1;

    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    JiFenItemsAdapter mSchedule;
    /**
     * Backing list for the adapter; getView reads rows from here directly by position.
     */
    ArrayList<HashMap<String, Object>> myItemslist = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.show_jifengshop);
        JiFenItemUrl = MySet.GetJiFenItemUrl();

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.JiFenItems_list);
        // PULL_FROM_END means only a pull at the bottom of the list fires a refresh, which is why
        // onPullDownToRefresh is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullToRefreshListView.getRefreshableView();
        
        // A transparent selector removes the list's press highlight on rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //下拉事件
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //上拉事件
                        BindJiFenItemsList();
                    }
                }
        );

        // getView inflates jifenitems_list_line and fills every field itself, so the layout and
        // from/to mappings given here do not decide what a row shows.
        mSchedule = new JiFengShop.JiFenItemsAdapter(this, myItemslist,
                R.layout.show_myjifenjilu_line,
                new String[]{"SpTitle", "SpJiFen", "SpPic", "BuyCount"},

                new int[]{
                        R.id.JiFenItems_list_line_Title,
                        R.id.JiFenItems_list_line_jifen,
                        R.id.JiFenItems_list_line_Pic,
                        R.id.JiFenItems_list_line_xiaoliang}
        );

        mListView.setAdapter(mSchedule);

        BindJiFenItemsList();
    }



    /**
     * Has the (View) signature used by layout onClick handlers. It registers the app with WeChat
     * before sending, then sends a text message whose transaction is the current time in
     * milliseconds, which tags this request apart from others.
     */
    public void WXTest(View view){
        Log.i("微信测试：","测试开始！");
        String appid = "YOUR_WECHAT_APP_ID";
        IWXAPI api= WXAPIFactory.createWXAPI(getApplicationContext(), appid, true);
        api.registerApp(appid);

        String text="share our application";
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());  // transaction字段用于唯一标识一个请求
        req.message = msg;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Requests page CPage from JiFenItemUrl with act=getlist and blocks the screen with a progress
     * dialog. The dialog is dismissed, and the pull animation ended, inside the finish callback
     * after DoJson has run.
     */
    private void BindJiFenItemsList(){
        String WebUrl= Uri.parse(JiFenItemUrl).buildUpon()
                .appendQueryParameter("act", "getlist")
                .appendQueryParameter("CPage",CPage+"")
                .build()
                .toString();

        final ProgressDialog mProgressBarDialog = ProgressDialog.show(this, null, "加载中...");

        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                DoJson((data+"").trim());
                mPullToRefreshListView.onRefreshComplete();
                mProgressBarDialog.dismiss();
            }
        });

        bReadCode.execute(new String[]{WebUrl});

    }

    /**
     * Parses one page of the dataList array and appends it. Rows are first collected in PageItems,
     * so a JSONException on any item adds none of that page, shows a failure toast and leaves
     * CPage unchanged. An empty reply does nothing at all.
     */
    private void DoJson(String JsonStr){
        if (JsonStr == null || !(JsonStr.length() > 0)){
        }
        else {
            try {
                JSONObject mJSONObject = new JSONObject(JsonStr);
                JSONArray jsonArray = mJSONObject.getJSONArray("dataList");
                // An empty dataList is treated as the end of the data: a toast is shown and CPage
                // is not advanced, so another pull asks for the same page.
                if (jsonArray.length() > 0) {
                    ArrayList<HashMap<String, Object>> PageItems = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Every value is stored as a String even though the map type allows any
                        // Object; getView calls toString on them.
                        map.put("ID", oj.getString("ID"));
                        map.put("SpTitle", oj.getString("SpTitle"));
                        map.put("SpPic",  oj.getString("SpPic"));
                        map.put("SpNum",  oj.getString("SpNum"));
                        map.put("SpJiFen",  oj.getString("SpJiFen"));
                        map.put("SpDesc",  oj.getString("SpDesc"));
                        map.put("BuyCount",  oj.getString("BuyCount"));
                        PageItems.add(map);
                    }
                    myItemslist.addAll(PageItems);
                    mSchedule.notifyDataSetChanged();
                    CPage++; //数据加完后，增加当前的页数
                }
                else{
                    Toast.makeText(this, "亲，已经没有数据了，到底了", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("JiFengShop");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("JiFengShop");
        MobclickAgent.onPause(this);
    }

    /**
     * Builds list rows by hand and attaches a buy button to each; it reads rows from myItemslist,
     * not from the data list passed to its constructor.
     */
    private class JiFenItemsAdapter extends SimpleAdapter {
        private static final String TAG = "FavoriteItemsAdapter";
        private LayoutInflater mInflater;
        public JiFenItemsAdapter(Context context, List< ? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.jifenitems_list_line, parent, false);
            }

            ListView listView = (ListView) parent;
            HashMap<String, Object> map = myItemslist.get(position);
            if (map != null) {
                ImageView PicView = (ImageView) convertView.findViewById(R.id.JiFenItems_list_line_Pic);
                TextView  TitleTview = (TextView) convertView.findViewById(R.id.JiFenItems_list_line_Title);
                TextView JiFenTview = (TextView) convertView.findViewById(R.id.JiFenItems_list_line_jifen);
                TextView XiaoLiangTview = (TextView) convertView.findViewById(R.id.JiFenItems_list_line_xiaoliang);
                Button BuyBtn=(Button)convertView.findViewById(R.id.JiFenItems_list_line_BuyJiFenItemBtn);

                // Puts the placeholder image back first so a recycled row does not keep the
                // previous item's picture while the new one loads.
                PicView.setImageResource(R.drawable.itemunoad);

                TitleTview.setText(map.get("SpTitle").toString());
                JiFenTview.setText("所需积分："+map.get("SpJiFen").toString());
                XiaoLiangTview.setText("兑换量："+map.get("BuyCount").toString());

                imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("SpPic").toString(), PicView);
                // These final copies are captured by the click listener; the listener is set again
                // on every bind, so a recycled row always opens the item it now shows.
                final String SpID=map.get("ID").toString();
                final String SpTitle=map.get("SpTitle").toString();
                final String SpJiFen=map.get("SpJiFen").toString();

                //首先判断一下是否已经登录
                BuyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When signed in, it opens JifenbuyHuaFei at once; the bundle keys SpID,
                        // SpTitle and SpJiFen must match the ones that screen reads in its
                        // BindData.
                        if (MyMember.CheckUserLogin()) {
                            Intent intent = new Intent(JiFengShop.this, JifenbuyHuaFei.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("SpID", SpID);
                            bundle.putString("SpTitle", SpTitle);
                            bundle.putString("SpJiFen", SpJiFen);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else{
                            LoginService loginService = AlibabaSDK.getService(LoginService.class);
                            loginService.showLogin(JiFengShop.this, new LoginCallback() {
                                @Override
                                public void onSuccess(Session session) {
                                    // After a successful login the member record is created or
                                    // updated with the session's user ID and nickname before the
                                    // buy screen opens with the same extras.
                                    Member MyMember = new Member();
                                    MyMember.CheckInsertOrUpdateMember(session.getUserId(), session.getUser().nick);
                                    Intent intent = new Intent(JiFengShop.this, JifenbuyHuaFei.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("SpID", SpID);
                                    bundle.putString("SpTitle", SpTitle);
                                    bundle.putString("SpJiFen", SpJiFen);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                // A failed or cancelled login leaves the user on this list without
                                // opening the buy screen.
                                @Override
                                public void onFailure(int code, String msg) {
                                }
                            });
                        }
                    }
                });




            }
            return convertView;
        }
    }


}

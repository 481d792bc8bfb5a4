/*
 * Shows the logged-in member's TiXian orders in a pull-to-refresh list that loads one page per
 * request and appends it to what is already shown. onCreate sets up the title bar, the list and a
 * SimpleAdapter bound to myItemslist, then requests the first page, and each pull up from the end
 * calls BindOrderList again. BindOrderList builds a query URL from the current CPage and the
 * member ID, shows a progress dialog and hands the URL to BackThreadReadWebCode, whose finish
 * listener passes the trimmed reply to DoJson. DoJson parses the dataList array, appends the rows
 * to the shared myItemslist, notifies the adapter and advances CPage only after a non-empty page.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class MyTiXianOrders extends Activity {
    /**
     * Supplies the base request URL and the FormartStr text used for the amount column.
     */
    ConfigSet MySet = new ConfigSet();
    Member MyMember = new Member();
    String TiXianUrl;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    SimpleAdapter mSchedule;
    /**
     * Page number sent as the CPage query value. It starts at 1 and is raised only after a page
     * with rows is appended, so an empty or unparsable reply makes the next pull ask for the same
     * page again.
     */
    private int CPage = 1;
    /**
     * Backing list of the adapter; each map holds the six keys bound in onCreate. Rows are only
     * appended and never removed, so it holds every page loaded so far.
     */
    ArrayList<HashMap<String, Object>> myItemslist = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_mytixianorders);
        TiXianUrl = MySet.MoneyTiXianUrl();

        BindBarEvent();
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.MyTiXianOrders_list);
        // Only a pull from the end of the list triggers loading, which suits append-only paging,
        // so onPullDownToRefresh does nothing.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullToRefreshListView.getRefreshableView();
        // A transparent selector means tapping a row shows no highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches the next page; the pull indicator is stopped either in the success
                // listener or in the not-logged-in branch of BindOrderList.
                BindOrderList();
            }
        });

        // Binds row-map keys to row TextViews by position (OrderID to the order number, TICount to
        // the amount, and so on); the keys must match the ones DoJson puts into each map.
        mSchedule = new SimpleAdapter(this, myItemslist,
                R.layout.mycenter_mytixianorders_line,
                new String[]{"OrderID","TICount","AlipayAccount","AlipayName","TDate","OrderState"},
                new int[] {R.id.mycenter_mytixianorders_line_OrderNumber,
                        R.id.mycenter_mytixianorders_line_TiXianMoney,
                           R.id.mycenter_mytixianorders_line_AlipayAccount,
                           R.id.mycenter_mytixianorders_line_AlipayName,
                               R.id.mycenter_mytixianorders_line_Date,
                        R.id.mycenter_mytixianorders_line_State});
        mListView.setAdapter(mSchedule);
        // Loads the first page at once instead of waiting for a pull.
        BindOrderList();
    }

    public void BindOrderList(){
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();
        // Without a login session no request is made, but onRefreshComplete is still called so the
        // pull indicator does not keep spinning.
        if (MySession.isLogin()){
            String UserID = MySession.getUserId();
            // Example: with CPage 2 the MoneyTiXianUrl base gets act=GetTiXianOrders, CPage=2 and
            // MemberID=<user id> appended, each value URL-encoded by appendQueryParameter.
            String WebUrl = Uri.parse(TiXianUrl).buildUpon()
                    .appendQueryParameter("act", "GetTiXianOrders")
                    .appendQueryParameter("CPage", "" + CPage)
                    .appendQueryParameter("MemberID", UserID)
                    .build().toString();
            // The dialog is dismissed only in the success listener below.
            final ProgressDialog mProgressBarDialog = ProgressDialog.show(this, null, "加载中...");
            BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
            bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(Object data) {
                    Log.i("acg:", data + "");
                    // Trimming makes a reply of only whitespace count as empty in the length check
                    // of DoJson.
                    DoJson(("" + data).trim());
                    mPullToRefreshListView.onRefreshComplete();
                    mProgressBarDialog.dismiss();
                }
            });
            bReadCode.execute(new String[]{WebUrl});
        }else{
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Expects {"dataList":[...]} where each element has the string fields OrderID, OrderState,
     * TICount, AlipayAccount, AlipayName and TDate; a missing field makes getString throw and the
     * whole page is dropped.
     */
    private void DoJson(String JsonStr) {
        // A null or empty reply is ignored: no rows, no message, and CPage stays the same.
        if (JsonStr != null && JsonStr.length() > 0) {
            try {
                JSONObject jsonobject = new JSONObject(JsonStr);
                JSONArray jsonArray = jsonobject.getJSONArray("dataList");
                if (jsonArray.length() > 0) {
                    // Rows go into a separate list first, so an exception partway through adds
                    // nothing from this page to myItemslist.
                    ArrayList<HashMap<String, Object>> PageItems = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("OrderID", oj.getString("OrderID"));
                        map.put("OrderState", oj.getString("OrderState"));
                        // The amount is shown as a ￥ sign followed by the text returned by
                        // FormartStr.
                        map.put("TICount","￥"+MySet.FormartStr(oj.getString("TICount")));
                        map.put("AlipayAccount",oj.getString("AlipayAccount"));
                        map.put("AlipayName", oj.getString("AlipayName"));
                        map.put("TDate", oj.getString("TDate"));
                        PageItems.add(map);
                    }
                    myItemslist.addAll(PageItems);
                    mSchedule.notifyDataSetChanged();
                    CPage += 1;
                }else{
                    // An empty dataList is taken as the end of the data; CPage is not raised, so
                    // each further pull asks for the same page and shows this message again.
                    Toast.makeText(this,"亲，已经没有数据了，到底了",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this,"数据加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the shared title-bar text and makes the back image close this activity.
     */
    private void BindBarEvent(){
        TextView mMenuBar_Title = (TextView)findViewById(R.id.MenuBar_Title);
        mMenuBar_Title.setText("我的提现记录");
        ImageView MenuBar_BackBtn = (ImageView)findViewById(R.id.MenuBar_Back);
        MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Umeng page and session tracking; onPause ends what this starts.
        MobclickAgent.onPageStart("MyTiXianOrders");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("MyTiXianOrders");
        MobclickAgent.onPause(this);
    }
}

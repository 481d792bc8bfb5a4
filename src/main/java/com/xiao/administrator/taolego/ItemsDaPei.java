/*
 * Shows a two-column, endlessly scrolling feed of entries fetched page by page from the address
 * ConfigSet gives for ItemsDaPei. onCreate wires the RecyclerView to DaiPeiShowAdapter over the
 * shared Itemsmylist, then calls BindData for page 1. BindData builds the request for the current
 * CPage, sending the signed-in user's ID when there is one, and runs it on BackThreadReadWebCode.
 * The response goes to DoItemsJson, which appends rows to Itemsmylist, refreshes the adapter and
 * only then advances CPage. Scrolling to within five items of the end triggers BindData again, and
 * PageTask keeps a second page from being requested while one is still pending.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.DaiPeiShowAdapter;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsDaPei extends Activity {
    private RecyclerView mRecyclerView;
    /**
     * Holds the same Itemsmylist instance that DoItemsJson appends to, so new rows appear only
     * after notifyDataSetChanged is called on it.
     */
    private DaiPeiShowAdapter mDaiPeiShowAdapter;
    SwipeRefreshLayout mSwipeRefreshWidget;

    ConfigSet MySet = new ConfigSet();
    Member MyMember = new Member();

    String ItemsDaPeiUrl;
    /**
     * 1-based number of the next page to request; DoItemsJson increments it after each page it
     * parses.
     */
    int CPage=1;
    /**
     * The most recent page request, kept so BindData can tell whether a fetch is still running.
     */
    BackThreadReadWebCode PageTask;

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;

    ArrayList<HashMap<String, String>> Itemsmylist =
            new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_itemsdapei);

        BindBarEvent();

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.ItemsDaPei_swipe_refresh_widget);
        // Pull-to-refresh is switched off; new data comes only from the scroll-to-end check below.
        mSwipeRefreshWidget.setEnabled(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.ItemsDaPei_Recyclerlist);
        mDaiPeiShowAdapter=new DaiPeiShowAdapter(this,Itemsmylist);
        mRecyclerView.setAdapter(mDaiPeiShowAdapter);

        //两列显示
        final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Load-more trigger: when scrolling stops, it takes the further of the two columns' last
        // visible positions and fetches the next page once that position is past itemCount - 5.
        // For example, with 20 loaded items and a last visible position of 16, 16 > 15 and
        // BindData runs. The array holds two positions because the layout manager has two spans.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int[] positions = mLayoutManager.findLastVisibleItemPositions(null);
                //取两列中最后一个可见项的位置
                int lastVisibleItem = Math.max(positions[0], positions[1]);
                Log.i("ItemsDaPei", "" + lastVisibleItem);
                Log.i("ItemsDaPei:getItemCount", "" + mDaiPeiShowAdapter.getItemCount());
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem > (mDaiPeiShowAdapter.getItemCount() - 5))
                {
                    //在这里执行加载更多的事件
                    BindData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLayoutManager.findLastVisibleItemPositions(null);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemsDaPeiUrl=MySet.GetItemsDaPeiUrl();

        BindData();
    }

    /**
     * Requests page CPage and hands the reply to DoItemsJson. Calls made while an earlier request
     * is unfinished return at once, so repeated scroll events cannot fetch the same page twice.
     */
    private void BindData(){
        // One page at a time: CPage only advances when the pending page arrives.
        if (PageTask != null && PageTask.getStatus() != AsyncTask.Status.FINISHED) return;

        // Stays empty when the login service is missing or nobody is signed in, so the request is
        // still sent, with an empty MemberID.
        String UserID = "";
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        if (loginService != null) {
            Session MySession = loginService.getSession();
            if (MySession.isLogin()){
                UserID=MySession.getUserId();
            }
        }

        // Builds a query such as act=getItemsDaPei&MemberID=...&CPage=3 on top of ItemsDaPeiUrl,
        // which is read in onCreate before the first call.
        String WebUrl= Uri.parse(ItemsDaPeiUrl).buildUpon()
                .appendQueryParameter("act", "getItemsDaPei")
                .appendQueryParameter("MemberID", UserID)
                .appendQueryParameter("CPage",CPage+"")
                .build()
                .toString();



        // PageTask is set before execute so that the guard at the top of BindData sees this
        // request as pending from the start.
        BackThreadReadWebCode bReadCode = PageTask = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // The listener is named for successful completion; whatever object arrives is
                // turned into trimmed text before parsing.
                DoItemsJson((data+"").trim());
                Log.i("abc:",data.toString().trim());
            }
        });

        bReadCode.execute(new String[]{WebUrl});

    }

    private void DoItemsJson(String JsonStr){
        // An empty reply changes nothing and leaves CPage as it is, so the next trigger asks for
        // the same page again.
        if (JsonStr == null || !(JsonStr.length() > 0)){
        }
        else {
            try {
                JSONObject mJSONObject = new JSONObject(JsonStr);
                // The reply must be an object whose dataList array holds items with ID, MainPic,
                // DDesc, DDate and Favorite. A missing key throws JSONException and skips the
                // notify and the CPage increment.
                JSONArray jsonArray = mJSONObject.getJSONArray("dataList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", oj.getString("ID"));
                    map.put("MainPic", oj.getString("MainPic"));
                    map.put("DDesc", oj.getString("DDesc"));
                    map.put("DDate", oj.getString("DDate"));
                    map.put("Favorite", oj.getString("Favorite"));
                    Itemsmylist.add(map);
                }


                // An empty dataList still reaches this point, so CPage advances even when no rows
                // were added.
                mDaiPeiShowAdapter.notifyDataSetChanged();

                CPage++;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Page start here is paired with page end in onPause under the same name, so the analytics
        // count the time this screen is visible.
        MobclickAgent.onPageStart("ItemsDaPei");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("ItemsDaPei");
        MobclickAgent.onPause(this);
    }
    /**
     * Sets the shared menu bar's title and makes its back image close this activity.
     */
    private void BindBarEvent(){
        TextView MenuBarTitle= (TextView)findViewById(R.id.MenuBar_Title);
        MenuBarTitle.setText(R.string.ItemDaPei_Title);

        ImageView MenuBar_BackBtn=(ImageView)findViewById(R.id.MenuBar_Back);
        MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    DapeiSchedule mDapeiSchedule;
    /**
     * Row adapter that builds each cell by hand from show_itemsdapei_line. It passes null from/to
     * arrays to SimpleAdapter, so none of SimpleAdapter's own binding applies.
     */
    private class DapeiSchedule extends SimpleAdapter {
        private static final String TAG = "DapeiSchedule";
        private LayoutInflater mInflater;
        public DapeiSchedule(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource,  null, null);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.show_itemsdapei_line, parent, false);
            }

            // Reads the row straight from the activity's Itemsmylist by position instead of from
            // the data list given to the constructor.
            HashMap<String, String> map = Itemsmylist.get(position);
            TextView DDesc = (TextView) convertView.findViewById(R.id.show_itemsdapei_line_DaPeiDesc);
            DDesc.setText(map.get("DDesc").toString());

            ImageView MainImg = (ImageView) convertView.findViewById(R.id.show_itemsdapei_line_MainImg);
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("MainPic"), MainImg);

            return convertView;
        }

    }

}

/*
 * Shows a two-level category screen. On create it reads a URL from ConfigSet and fetches its text
 * in ReadCodeTask while a progress dialog is up. BindMainFeiLei then fills the list with the
 * top-level menus and, once per activity, fills the grid with the first menu's sub-menus. Clicking
 * a list row highlights it and rebinds the grid from that menu's SubMenu text, reparsed from the
 * saved MenuJson. Clicking a grid cell opens FanXianItemsSearchShow with that cell's IDs, and the
 * search bar opens SearchItemsPage.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.GetWebCode;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FengLei extends Activity {
    private static final String TAG = "FengLei";
    ListView ThelistView;
    GridView mGridView;
    String GetFengLeiUrl;
    /**
     * Raw response text, kept so the row click listener can reparse it on each click.
     */
    String MenuJson;
    /**
     * Cleared by FirstBinsSubmenu, so the first menu's sub-menus are bound automatically only once
     * per activity instance.
     */
    boolean FirstLoadMenu=true;
    /**
     * Held in a field so onDestroy can cancel it and reach its progress dialog.
     */
    ReadCodeTask mReadCodeTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_fenglei);
        BindSearchBarEvent();
        ConfigSet MySet=new ConfigSet();
        GetFengLeiUrl=MySet.GetFengLei();
        ThelistView=findViewById(R.id.MainFengLeiListView);
        mGridView=findViewById(R.id.SubMenuGridView);
        // A transparent selector means a pressed grid cell draws no highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // An AsyncTask instance can be executed only once, so each onCreate builds a new one.
        mReadCodeTask=new ReadCodeTask();
        mReadCodeTask.execute(GetFengLeiUrl);
    }

    @Override
    protected void onDestroy() {
        // A fetch still running ends with the screen, and its dialog closes before the window goes.
        mReadCodeTask.cancel(true);
        mReadCodeTask.mProgressBarDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the two calls pair up for each
        // visit.
        MobclickAgent.onPageStart("FengLei");
        MobclickAgent.onResume(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FengLei");
        MobclickAgent.onPause(this);

    }
    /**
     * Both the search icon and the search text area open the same SearchItemsPage with no extras.
     */
    private void BindSearchBarEvent(){
        ImageView SearchBtn=findViewById(R.id.MainSearchBtn);
        RelativeLayout SearchText=findViewById(R.id.MainSearchText);
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FengLei.this, SearchItemsPage.class);
                startActivity(intent);
            }

        });
        SearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FengLei.this, SearchItemsPage.class);
                startActivity(intent);
            }

        });
    }
    /**
     * Parses the FengLeiMenus array. Every entry must have MenuID, MenuName and SubMenu strings;
     * if any is missing, getString throws and the whole bind is abandoned and logged, leaving the
     * list as it was.
     */
    private  void BindMainFeiLei(String JsonStr) {
        if (JsonStr!="") {
            // Stored before parsing so the click listener below can look menus up by ID later.
            MenuJson=JsonStr;
            try {
                JSONObject jsonObject = new JSONObject(JsonStr);
                JSONArray jsonArray = jsonObject.getJSONArray("FengLeiMenus");
                ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
                String FistMenuID="";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("MenuID", oj.getString("MenuID"));
                    // MenuName is stored under the key MenuTitle, which MainFengLeiAdapter.getView
                    // and the click listener read.
                    map.put("MenuTitle", oj.getString("MenuName"));
                    map.put("SubMenu", oj.getString("SubMenu"));
                    mylist.add(map);
                    // Only index 0 sets FistMenuID, so an empty array leaves it as "" and the
                    // length check below skips sub-menu binding.
                    if (i == 0) {
                        FistMenuID = oj.getString("MenuID");
                    }
                }
                final MainFengLeiAdapter mSchedule = new MainFengLeiAdapter(this, mylist, R.layout.mainfengleilist,
                        new String[]{"MenuTitle"},
                        new int[]{R.id.MainMenu_Title});
                ThelistView.setAdapter(mSchedule);
                // Example: with menus whose IDs are "1" and "2", FistMenuID is "1", so the grid
                // starts with menu "1"'s sub-menus; FirstLoadMenu is false afterwards.
                if (FirstLoadMenu && FistMenuID.length() > 0) {
                    FirstBinsSubmenu(FistMenuID, JsonStr);
                }
                ThelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ListView listView = (ListView) parent;
                        // The row values were all put in as Strings from getString, so reading
                        // them back as String works.
                        HashMap<String, String> map = (HashMap<String, String>) listView
                                .getItemAtPosition(position);
                        String ItemTitle = map.get("MenuTitle");
                        String MenuID = map.get("MenuID");
                        Log.i(TAG, "MenuTitle click : " + ItemTitle);
                        // Recording the clicked position and calling notifyDataSetChanged makes
                        // getView redraw the clicked row white and every other row grey.
                        mSchedule.setSeclection(position);
                        mSchedule.notifyDataSetChanged();
                        try {
                            JSONObject jsonObject = new JSONObject(MenuJson);
                            JSONArray jsonArray = jsonObject.getJSONArray("FengLeiMenus");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject oj = jsonArray.getJSONObject(i);
                                // IDs are compared after trimming, so surrounding spaces don't
                                // stop a match; the first matching menu wins.
                                if (oj.getString("MenuID").trim().equals(MenuID.trim())) {
                                    BindSubMenu(oj.getString("SubMenu"));
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException ex) {
                Log.e(TAG, "Error Json String", ex);
                ex.printStackTrace();
            }
        }
    }
    /**
     * The flag is cleared before parsing, so a parse failure here is not retried on a later bind.
     */
    private void FirstBinsSubmenu(String FirstID,String JsonStr){
        FirstLoadMenu=false;
        try {
            JSONObject jsonObject = new JSONObject(JsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("FengLeiMenus");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oj = jsonArray.getJSONObject(i);
                if(oj.getString("MenuID").trim().equals(FirstID.trim())){
                    BindSubMenu(oj.getString("SubMenu"));
                    break;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    private void BindSubMenu(String SubJson) {
        // The SubMenu value is itself JSON array text, so it is wrapped into an object to parse
        // it. Example: "[{...}]" becomes "{SubMenu:[{...}]}"; org.json accepts the unquoted key.
        final String JsonStr="{SubMenu:"+SubJson+"}";
        try {
            final JSONObject jsonObject = new JSONObject(JsonStr);
            final JSONArray jsonArray = jsonObject.getJSONArray("SubMenu");
            ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oj = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("SubMenuID", oj.getString("SubMenuID"));
                map.put("SubMenuTitle", oj.getString("SubMenuName"));
                // A missing SearchKey or SubMenuPic makes getString throw, which abandons the
                // whole grid bind and leaves the previous grid in place.
                map.put("SearchKey", oj.getString("SearchKey"));
                map.put("SubMenuPic", oj.getString("SubMenuPic"));
                mylist.add(map);
                Log.i(TAG, "SubPic:"+oj.getString("SubMenuPic"));
            }
            FengLeiListAdapter mSchedule = new FengLeiListAdapter(FengLei.this,
                    mylist, R.layout.sub_fenglei_list,
                    new String[]{"SubMenuTitle","SubMenuPic"},
                    new int[]{R.id.SubFengLeiMenu_Title,R.id.SubFengLeiMenu_Pic});
            mGridView.setAdapter(mSchedule);
            // A fresh listener is attached on each bind; it reads everything it needs from the
            // clicked item's map.
            mGridView.setOnItemClickListener(new SubMenuClickListener());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the background thread from doInBackground. Any exception from readParse is printed
     * and turns into an empty result.
     */
    public String BackGetWebCode(String Url){
        GetWebCode code=new GetWebCode();
        String WebCode="";
        try {
            WebCode=code.readParse(Url);

        } catch (Exception e) {
            e.printStackTrace();}
        return  WebCode;
    }
    /**
     * Shows a progress dialog while fetching, and dismisses it after the result is bound or when
     * the screen is destroyed.
     */
    public class ReadCodeTask extends AsyncTask<String, Integer, String>{
        /**
         * Created in onPreExecute on the UI thread, so it is null until the task has started.
         */
        private ProgressDialog mProgressBarDialog;
        protected void onPreExecute(){
            super.onPreExecute();
            mProgressBarDialog = ProgressDialog.show(FengLei.this,null, "加载中...");
        }
        /**
         * Only the first parameter is used as the URL.
         */
        protected String doInBackground(String... params) {
            Log.i(TAG,"back get webcode started;");
            String WebUrl=params[0];
            return BackGetWebCode(WebUrl);
        }
        protected void onProgressUpdate(Integer... progress){

        }
        /**
         * Runs on the UI thread, so binding the views here is allowed. The dialog is dismissed
         * after binding whether or not parsing succeeded.
         */
        protected void onPostExecute(String result){
            BindMainFeiLei(result);
            mProgressBarDialog.dismiss();
        }
    }
    private class MainFengLeiAdapter extends SimpleAdapter {
        /**
         * -1 matches no position, so every row is grey until the first click.
         */
        private int clickTemp=-1;
        private LayoutInflater mInflater;
        public MainFengLeiAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater=LayoutInflater.from(context);
        }
        public void setSeclection(int position) {
            clickTemp = position;
        }
        /**
         * Reuses convertView when given, reads the row's map through the parent ListView and
         * paints the recorded row white and the others #efefef.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null)
                convertView=this.mInflater.inflate(R.layout.mainfengleilist, parent,false);
            // The cast holds because this adapter is only set on ThelistView.
            ListView listView = (ListView) parent;
            HashMap<String, String> map = (HashMap<String, String>) listView
                    .getItemAtPosition(position);
            LinearLayout BgLayOut= convertView.findViewById(R.id.MainfengLeiMenu_Bg);
            TextView TitleTview = convertView.findViewById(R.id.MainMenu_Title);
            TitleTview.setText(map.get("MenuTitle"));
            if (clickTemp == position) {
                BgLayOut.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                BgLayOut.setBackgroundColor(Color.parseColor("#efefef"));
            }
            return convertView;
        }
    }
    private class FengLeiListAdapter extends SimpleAdapter {
        private static final String TAG = "FengLeiListAdapter";
        private LayoutInflater mInflater;

        public FengLeiListAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater=LayoutInflater.from(context);
        }
        /**
         * Fills a grid cell with its title and starts an asynchronous load of its picture into the
         * cell's ImageView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null)
                convertView=this.mInflater.inflate(R.layout.sub_fenglei_list, parent,false);
            GridView gridView = (GridView) parent;
            HashMap<String, String> map = (HashMap<String, String>) gridView
                    .getItemAtPosition(position);
            ImageView PicView=convertView.findViewById(R.id.SubFengLeiMenu_Pic);
            TextView TitleTview = convertView.findViewById(R.id.SubFengLeiMenu_Title);
            // The placeholder is set first so a recycled cell doesn't keep showing the previous
            // item's picture while the new one loads.
            PicView.setImageResource(R.drawable.itemunoad);
            TitleTview.setText(map.get("SubMenuTitle"));
            //采用线程池加载图片
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("SubMenuPic"), PicView);
            return convertView;
        }
    }
    /**
     * Passes the clicked cell's SubMenuID and SearchKey in a Bundle to FanXianItemsSearchShow.
     */
    class SubMenuClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            GridView TGridView = (GridView) parent;
            HashMap<String, String> map = (HashMap<String, String>) TGridView.getItemAtPosition(position);
            String SubMenuID = map.get("SubMenuID");
            String SearchKey = map.get("SearchKey");
            Log.i(TAG, "SubMenuID click : " + SubMenuID);
            Intent intent=new Intent(FengLei.this,FanXianItemsSearchShow.class);
            Bundle bundle=new Bundle();
            bundle.putString("SubMenuID",SubMenuID);
            bundle.putString("SearchKey",SearchKey);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    } }

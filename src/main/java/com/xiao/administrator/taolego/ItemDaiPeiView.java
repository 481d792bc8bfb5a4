/*
 * Displays one outfit ("DaPei") record chosen by the "ID" intent extra, with its description, like
 * count, an auto-scrolling image pager with dot indicators, a list of items and a review list.
 * onCreate reads the configured URLs and the logged-in user, then BindData fetches the record in
 * the background. Its callback fills the views through bindJonsInfo and only then calls
 * BindReViewData for the reviews. Likes, new reviews and review deletions update the screen at
 * once and send their own requests. ReViewlist is shared by the review adapter and by the send and
 * delete paths, and atomicInteger is shared by the auto-scroll thread and the page listener.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.ItemCommissionInfo;
import com.xiao.administrator.myuseclass.ItemTaoBaoKe;
import com.xiao.administrator.myuseclass.MyListView;
import com.xiao.administrator.myuseclass.SendReview;
import com.xiao.administrator.myuseclass.imageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDaiPeiView extends Activity {
    TextView DescText;
    /**
     * Record id taken from the intent extra "ID"; it is sent as the ID or DaPeiID parameter of
     * every request this screen makes.
     */
    String   ID;
    /**
     * Empty string when there is no logged-in session; it is still appended to URLs, but
     * DeleteTheReView does nothing while it is empty.
     */
    String UserID;
    String ItemsDaPeiUrl;
    ConfigSet MySet=new ConfigSet();
    Session MySession;
    LoginService loginService=AlibabaSDK.getService(LoginService.class);
    TextView mDaiPeiCount;
    SendReview ReView;
    ReViewsAdapter mReViewSchedule;
    /**
     * Backing list of the review adapter: reviews written here are inserted at index 0, and
     * reviews from the server are appended after them.
     */
    ArrayList<HashMap<String,String>> ReViewlist=new ArrayList<HashMap<String,String>>();
    ItemTaoBaoKe MyItemTaoBaoKe;
    ImageView MainImageview;
    LinearLayout mzanBtn;
    TextView mzanText;
    ImageView mzanImg;
    /**
     * Like state from the server, where "1" means already liked; the like button sets it to "1"
     * after a successful local like.
     */
    String zanFlag;
    EditText ReviewText;
    MyListView itemListview;
    private ViewPager mViewPage;
    private LinearLayout pagerLayout;

    /**
     * Image URLs split from the comma-separated contentImages; its length sets the page count, the
     * number of dots and the wrap-around bound in atomicOption.
     */
    String[] Image;
    private List<ImageView> mImages=new ArrayList<ImageView>();
    private ImageView[] FocuseimageViews;
    private ImageView imageView;
    /**
     * Index of the carousel page to show next; the scroll thread advances it, and onPageSelected
     * overwrites it on the UI thread.
     */
    private AtomicInteger atomicInteger=new AtomicInteger(0);
    private boolean isContinue=true;

    //创建Handler更新ViewPager
    private final Handler viewHandler=new Handler(){
        public void handleMessage(Message msg)
        {
            mViewPage.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_itemsdapei_view);

        mzanImg=(ImageView) findViewById(R.id.show_itemsdapei_view_zanimg);
        mzanText=(TextView) findViewById(R.id.show_itemsdapei_view_zantext);

        mzanBtn=(LinearLayout) findViewById(R.id.show_itemsdapei_view_zanBtn);

        MyItemTaoBaoKe=new ItemTaoBaoKe();
        ItemsDaPeiUrl=MySet.GetItemsDaPeiUrl();
        ReViewUrl=MySet.GetReViewUrl();
        ReView=new SendReview(ItemDaiPeiView.this);
        // UserID stays "" unless a session exists and reports isLogin().
        MySession=loginService.getSession();
        UserID="";
        if (MySession!=null) {
            if (MySession.isLogin()) {
                UserID = MySession.getUserId();//得到用户ID
            }
        }
        ReviewText=(EditText) findViewById(R.id.DaPeiReviewEdit);
        ReviewText.clearFocus();
        ReviewText. setSelected(false);
        ReviewText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Panning keeps the review box visible above the soft keyboard instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口内容

        BindBarEvent();
        DescText=(TextView) findViewById(R.id.show_itemsdapei_view_Desc);
        ID=getIntent().getExtras().getString("ID");

        // Runs last because it needs both ID and UserID already set.
        BindData();
    }


    /**
     * Takes a View so it can serve as a click handler. With a logged-in session and non-empty
     * text, it clears the box, shows the review at the top at once, hides the keyboard and sends
     * it. Empty text shows a toast, and no session opens the login screen.
     */
    public void DaPeisendMyReview(View view){
        if( MySession!=null&&MySession.isLogin()){
            String Reviewcontent = ReviewText.getText().toString();
            if (Reviewcontent != null && Reviewcontent.length() > 0) {
                ReviewText.setText("");
                 Date currentTime = new Date();
                // For example, 14:07 on 5 March formats as "3月5日 14:07".
                SimpleDateFormat formatter = new SimpleDateFormat("MM月d日 HH:mm");
                String dateString = formatter.format(currentTime);
                HashMap<String, String> map = new HashMap<String, String>();
                // Local entries get ID "0" because no server id is known yet.
                map.put("ID", "0");
                map.put("UserName",MySession.getUser().nick);
                map.put("UserPic",MySession.getUser().avatarUrl);
                map.put("ReViewContent", Reviewcontent);
                map.put("ReviewDate", dateString);
                // "1" makes ReViewsAdapter show a delete button for this entry.
                map.put("DeleteFlag","1");
                ReViewlist.add(0, map);
                // mReViewSchedule is only assigned once BindReViewJson has parsed a non-empty
                // review response; without it the list isn't shown yet.
                if (mReViewSchedule!=null) mReViewSchedule.notifyDataSetChanged();
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                //强制隐藏Android输入法窗口
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                //发送
                ReView.SendReviewContent("DaPei",ID,Reviewcontent,MySession.getUserId(),MySession.getUser().nick,MySession.getUser().avatarUrl);

            }else
            {
                Toast.makeText(ItemDaiPeiView.this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
            }
        }else {
            // Both callbacks are empty, so after logging in the user has to tap send again;
            // MySession and UserID keep their old values.
            loginService.showLogin(ItemDaiPeiView.this, new LoginCallback() {

                @Override
                public void onSuccess(Session session) {
                }
                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }
    /**
     * Uses its own local service and session lookups, so it never changes the MySession field or
     * UserID; it only opens the login screen when nobody is logged in.
     */
    private void CheckLogin(){
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();
        if(MySession==null||!MySession.isLogin()){

            loginService.showLogin(ItemDaiPeiView.this, new LoginCallback() {

                @Override
                public void onSuccess(Session session) {


                }
                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }
    /////////////////////////////////////读取评论///////////////////////////////////////////
    String ReViewUrl;
    /**
     * Requests act=GetReView with FromType=DaPei for this record. It is called only from the
     * BindData callback, so reviews load after the main record has returned.
     */
    private void BindReViewData(){
        final String WebUrl= Uri.parse(ReViewUrl).buildUpon()
                .appendQueryParameter("act", "GetReView")
                .appendQueryParameter("FromType","DaPei")
                .appendQueryParameter("UserID",UserID)
                .appendQueryParameter("ID", ID)
                .build().toString();
        BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                //读取结束后的操作
                BindReViewJson(data.toString().trim());
            }
        });
        bReadCode.execute(new String[]{WebUrl});
    }
    /////////////////////////显示评论/////////////////////////////////////////////////////////////
    private void BindReViewJson(String JsonStr){
        if (JsonStr!=null&&JsonStr.length()>0)
        {
            try {
                MyListView ReviewListView=(MyListView) findViewById(R.id.show_itemsdapei_view_ReViewlist);
                ReviewListView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 取消点击item（ListView）之后的背景色
                ReviewListView.setFocusable(false);//不主动获取焦点
                JSONArray jsonArray =new JSONObject(JsonStr).getJSONArray("dataList");
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", oj.getString("ID"));
                    map.put("UserName", oj.getString("UserName"));
                    map.put("UserPic", oj.getString("UserPic"));
                    map.put("ReViewContent", oj.getString("ReViewContent"));
                    map.put("ReviewDate", oj.getString("ReviewDate"));
                    map.put("DeleteFlag", oj.getString("DeleteFlag"));

                    ReViewlist.add(map);
                    Log.i("abc:",oj.getString("UserName"));
                }
                // The from and to arrays are passed but ignored by ReViewsAdapter, which binds
                // every row itself in getView.
                mReViewSchedule = new ReViewsAdapter(this, ReViewlist,
                        R.layout.show_itemsdapei_view_review_line,
                        new String[] {"UserName","ReviewDate","ReViewContent"},
                        new int[] {R.id.show_itemsdapei_view_review_line_userNick,
                                R.id.show_itemsdapei_view_review_line_ReViewDate,
                                R.id.show_itemsdapei_view_review_line_ReViewContent});
                ReviewListView.setAdapter(mReViewSchedule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////
    private void BindData(){
        final String WebUrl= Uri.parse(ItemsDaPeiUrl).buildUpon()
                .appendQueryParameter("act", "getDaPeiView")
                .appendQueryParameter("MemberID", UserID)
                .appendQueryParameter("ID", ID)
                .build().toString();
        BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
        final ProgressDialog mProgressBarDialog = ProgressDialog.show(ItemDaiPeiView.this, null, "加载中...");
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                //读取结束后的操作
                mProgressBarDialog.dismiss();
                bindJonsInfo(data.toString().trim());
                BindReViewData();
            }
        });
        bReadCode.execute(new String[]{WebUrl});
    }

    /**
     * Only the first element of dataList is used, and an empty array leaves the views untouched.
     * zanCount must be an integer string, because the like button parses it back from the
     * TextView.
     */
    private void bindJonsInfo(String JsonStr){
        if (JsonStr!=null&&JsonStr.length()>0)
        {
            try {
                JSONArray jsonArray =new JSONObject(JsonStr).getJSONArray("dataList");
                if (jsonArray.length()>0)
                {
                    JSONObject oj = jsonArray.getJSONObject(0);
                    DescText.setText(oj.getString("DDesc"));
                    mzanText.setText(oj.getString("zanCount"));
                    zanFlag=oj.getString("zanFlag");
                    // Only "1" switches to the filled icon; any other value keeps the icon set by
                    // the layout.
                    if (zanFlag.equals("1"))
                    {
                        mzanImg.setImageResource(R.drawable.icon_zhang_yes);
                    }
                    // When zanFlag is "0", the shown count is raised at once (for example "12"
                    // becomes "13"), the request is sent and the flag is set to "1". Any value
                    // other than "0" only shows the already-liked toast.
                    mzanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (zanFlag.equals("0"))
                            {
                                int nowzanCount=Integer.parseInt(mzanText.getText().toString());
                                int newzanCount=nowzanCount+1;
                                mzanText.setText(""+newzanCount);

                                zanTheDaPei();

                                zanFlag="1";
                                mzanImg.setImageResource(R.drawable.icon_zhang_yes);
                            }else
                            {
                                Toast.makeText(ItemDaiPeiView.this, "亲，你已经赞过了！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    // A comma-separated list of image URLs for the pager.
                    String contentImages=oj.getString("contentImages");
                    binDaiPeiImages(contentImages);
                    // DaPeiItems is passed on as text and parsed again as its own JSON object.
                    BindDaPeiItems(oj.getString("DaPeiItems"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends act=AddDapeiZan with ZType=DaPei. The response is ignored, so the count already raised
     * on screen is kept whatever the server answers.
     */
    private void zanTheDaPei(){
        String WebUrl= Uri.parse(ItemsDaPeiUrl).buildUpon()
                .appendQueryParameter("act", "AddDapeiZan")
                .appendQueryParameter("MemberID", UserID)
                .appendQueryParameter("ZType", "DaPei")
                .appendQueryParameter("DaPeiID", ID)

                .build().toString();
        BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
            }
        });
        bReadCode.execute(new String[]{WebUrl});
    }
    /**
     * Parses {"ItemsList":[...]}; each entry needs OpenID, Title, Pic, Price and PromotionPrice.
     * The label counts the array, so 4 entries give "共4件搭配".
     */
    public void BindDaPeiItems(String ItemsJson){
        if (ItemsJson!=null&&ItemsJson.length()>0)
        {
        try {
                itemListview=(MyListView) findViewById(R.id.show_itemsdapei_view_Itemlist);
                itemListview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 取消点击item（ListView）之后的背景色
                itemListview.setFocusable(false);//不主动获取焦点
                ArrayList<HashMap<String,String>> itemsmylist=new ArrayList<HashMap<String,String>>();
                JSONArray jsonArray =new JSONObject(ItemsJson).getJSONArray("ItemsList");
                mDaiPeiCount=(TextView) findViewById(R.id.show_itemsdapei_view_DaiPeiCount);
                mDaiPeiCount.setText("共"+jsonArray.length()+"件搭配");
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject oj = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OpenID", oj.getString("OpenID"));
                    map.put("Title", oj.getString("Title"));
                    map.put("Pic", oj.getString("Pic"));
                    map.put("Price", oj.getString("Price"));
                    map.put("PromotionPrice", oj.getString("PromotionPrice"));

                    itemsmylist.add(map);
                }
            // The row shows PromotionPrice as the price, while Price is stored in the map but not
            // displayed.
            DaPeiItemsAdapter mSchedule = new DaPeiItemsAdapter
                        (this,itemsmylist,
                        R.layout.show_itemsdapei_view_items_line,
                        new String[] {"Title","Pic","PromotionPrice"},
                        new int[] {R.id.show_itemsdapei_items_line_Title,
                                   R.id.show_itemsdapei_items_line_Pic,
                                   R.id.show_itemsdapei_items_line_Price});
                itemListview.setAdapter(mSchedule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the pager in code and adds it to the layout container, so it must run only once per
     * activity. For "a.jpg,b.jpg,c.jpg" it gives three pages, and Java's split drops a trailing
     * empty item, so "a.jpg," gives one page.
     */
    public void binDaiPeiImages(String Images){
        if (Images!=null&&Images.length()>0)
        {
            //得到窗口管理器对象
            DisplayMetrics dm = new DisplayMetrics();
            //通过getDefaultDisplay方法获取的是手机内容的宽高(绘制区域可用区域)
            ItemDaiPeiView.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //获取到手机窗体的宽
            int WINDOW_WIDTH_WITH = dm.widthPixels;

            mViewPage = new ViewPager(this);
            pagerLayout = (LinearLayout) findViewById(R.id.show_itemdapei_view_pager_content);// 取得该LinearLayout对象
            mViewPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));// 设置宽高
            pagerLayout.addView(mViewPage);  // 把ViewPager添加进LinearLayout


            Image=Images.split(",");
            Log.i("abc:image", "" + Image.length);
            mViewPage.setAdapter(new PagerAdapter() {
                //判断当前view 和 instantiateItem返回的对象是否相等
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view==object;
                }

                //返回viewPager要显示的item数
                @Override
                public int getCount() {
                    return Image.length;
                }
                /* 获得每个item的布局对象，可以在这里对该item进行推进或者移除操作
                 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
                 *
                 */
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Log.i("position", "position;" + position);
                    //给viewpage设置ImageView对象
                    ImageView imageview = new ImageView(ItemDaiPeiView.this);
                    int dimens = 120;
                    LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(dimens, 240);
                    imageview.setLayoutParams(imgvwDimens); //设置固定的图片大小
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片的显示方式 CENTER_INSIDE:等比 CENTER_CROP:铺满
                    container.addView(imageview);
                    mImages.add(imageview);
                    // Uses the shared loader with the same arguments as the list adapters in this
                    // class.
                    imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(Image[position], imageview);
                    return imageview;
                }

                /* 移除当前的view
                 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
                 */
                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView((View) object);
                }

            });
            mViewPage.setOnPageChangeListener(new AdPageChangeListener());//设置page改变监听器
            // Auto-scroll thread. Each pass posts the current index to viewHandler and then
            // advances it. Posting comes first, so the first image is shown before any wait. After
            // that, one page is shown every 3 seconds, until the activity is destroyed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // isDestroyed() ends the loop once the activity is destroyed; until then each
                    // pass posts one page and then sleeps inside atomicOption.
                    while(!isDestroyed())
                    {
                        if(isContinue)
                        {   //获取当前的页面位置
                            viewHandler.sendEmptyMessage(atomicInteger.get());
                            try {
                                atomicOption();
                            }catch(Exception e)
                            {
                            }
                        }
                    }
                }

            }).start();
            // Runs after Image is set, because the number of dots comes from Image.length.
            initCirclePoint();
        }
    }

    /**
     * Called on the scroll thread. It advances the index and wraps past the last image: with 3
     * images, 2 becomes 3, which is greater than 2, so it resets to 0. It then waits 3000 ms, and
     * an interrupt only shortens that wait.
     */
    private void atomicOption(){
        atomicInteger.incrementAndGet();
        if(atomicInteger.get()>Image.length-1)
        {
            //超过最后一张后回到第一张
            atomicInteger.set(0);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {

        }
    }
    /**
     * Adds one 20 by 20 dot per image to the group view, with the first dot marked focused to
     * match page 0.
     */
    private void initCirclePoint(){
        ViewGroup group = (ViewGroup)findViewById(R.id.show_itemdapei_viewGroup);
        FocuseimageViews=new ImageView[Image.length];
        for (int i=0;i<Image.length;i++)
        {
            imageView=new ImageView(ItemDaiPeiView.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
            FocuseimageViews[i]=imageView;
            if (i==0)
            {
                FocuseimageViews[i].setBackgroundResource(R.drawable.point_focused);
            }
            else
            {
                FocuseimageViews[i].setBackgroundResource(R.drawable.point_unfocused); //默认选中的是第一张图片，此时第一个小圆点是选中状态，其他不是
            }
            group.addView(FocuseimageViews[i]);
        }

    }
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Storing the selected page makes auto-scroll continue from where the user swiped:
            // after a swipe to page 1, the next automatic step shows page 2. This also fires when
            // viewHandler itself changes the page.
            atomicInteger.getAndSet(arg0);

            // With 3 pages and arg0 = 1, dot 1 ends focused and dots 0 and 2 end unfocused.
            for (int i=0;i<FocuseimageViews.length;i++)
            {
                FocuseimageViews[arg0].setBackgroundResource(R.drawable.point_focused); //选中
                if (arg0!=i)
                {
                    FocuseimageViews[i].setBackgroundResource(R.drawable.point_unfocused); //其他不选中
                }
            }

        }
    }

    /**
     * Passes null from and to arrays to SimpleAdapter and binds every row in getView instead. The
     * parent must be a MyListView, because rows read their map through getItemAtPosition.
     */
    private class DaPeiItemsAdapter extends SimpleAdapter {
        private static final String TAG = "DaPeiItemsAdapter";
        private LayoutInflater mInflater;

        public DaPeiItemsAdapter(Context context,
                                 List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
            super(context, data, resource, null, null);

            mInflater = LayoutInflater.from(context);
        }
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.show_itemsdapei_view_items_line, parent, false);
            }

            MyListView listView = (MyListView) parent;
            final HashMap<String,String> map=(HashMap<String,String>)listView.getItemAtPosition (position);
            final TextView TitleTview = (TextView)convertView.findViewById(R.id.show_itemsdapei_items_line_Title);
            final TextView PriceTview = (TextView)convertView.findViewById(R.id.show_itemsdapei_items_line_Price);
            final ImageView PicView   = (ImageView)convertView.findViewById(R.id.show_itemsdapei_items_line_Pic);
            // Only the id, title, picture and promotion price are known here, so the commission
            // fields are filled with empty strings before opening the detail screen.
            final ItemCommissionInfo iteInfo=new ItemCommissionInfo();
            iteInfo.OpenID=map.get("OpenID").toString();
            iteInfo.SpTitle=map.get("Title").toString();
            iteInfo.SpPic=map.get("Pic").toString();
            iteInfo.Price=map.get("PromotionPrice").toString();
            iteInfo.ShopType="";
            iteInfo.Commission="";
            iteInfo.CommissionRate="";
            iteInfo.JiFeng="";
            // Tapping either the title or the picture opens the same item detail.
            TitleTview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            PicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaokeItemDetail(iteInfo);
                }
            });
            TitleTview.setText(map.get("Title"));
            PriceTview.setText(map.get("PromotionPrice"));

            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("Pic"), PicView);
            return convertView;
        }
    }

    /**
     * Delegates to ItemTaoBaoKe with this activity as the context.
     */
    public void showTaokeItemDetail(ItemCommissionInfo ItemInfo){

        MyItemTaoBaoKe.showTaokeItemDetail(ItemDaiPeiView.this,ItemInfo);
    }


    /**
     * Reads ReViewlist directly by position; this is the same list object the adapter was built
     * with, so notifyDataSetChanged after editing ReViewlist is enough to refresh it.
     */
    private class ReViewsAdapter extends SimpleAdapter {
        private static final String TAG = "ReViewsAdapter";
        private LayoutInflater mInflater;

        public ReViewsAdapter(Context context,
                              List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
            super(context, data, resource, null, null);
            mInflater = LayoutInflater.from(context);
        }
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.show_itemsdapei_view_review_line, parent, false);
            }
            MyListView view=(MyListView)parent;
            final HashMap<String,String > map = ReViewlist.get(position) ;
            final String ReViewID=map.get("ID");
            //set nikename
            TextView nickText = (TextView)convertView.findViewById(R.id.show_itemsdapei_view_review_line_userNick);
            nickText.setText(map.get("UserName"));
            nickText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            TextView dateText = (TextView)convertView.findViewById(R.id.show_itemsdapei_view_review_line_ReViewDate);
            dateText.setText(map.get("ReviewDate"));

            TextView ContentText = (TextView)convertView.findViewById(R.id.show_itemsdapei_view_review_line_ReViewContent);
            ContentText.setText(map.get("ReViewContent"));

            //set head pic
            ImageView picImageView = (ImageView)convertView.findViewById(R.id.show_itemsdapei_view_review_line_userPic);
            imageLoader.getInstance(3, imageLoader.Type.LIFO).loadImage(map.get("UserPic"), picImageView);
            //set delete buntton
            TextView DeleteText=(TextView) convertView.findViewById(R.id.show_itemsdapei_view_review_line_deleteReViewBtn);
            // A DeleteFlag of "1" shows a delete link that opens FloatDialog with request code 1.
            // Its reply comes back through onActivityResult as "SureDelete,<id>"; any other flag
            // leaves the link text empty.
            if (map.get("DeleteFlag").equals("1"))
            {
                DeleteText.setText("删除");
                DeleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent=new Intent(ItemDaiPeiView.this,FloatDialog.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("act","DeleteDaPeiReView");
                        bundle.putString("Title","确认删除");
                        bundle.putString("CancelFlag","1");
                        bundle.putString("Msg","确认删除此条评论？");
                        bundle.putString("DeleteID",ReViewID);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,1);

                    }
                });
            }else
            {
                DeleteText.setText("");
            }
            return convertView;
        }

    }

    /**
     * Does nothing unless UserID is non-empty. It sends the delete, then removes every entry with
     * that ID, walking backwards so a removal does not shift the next index checked: for ids [5,
     * 57, 9] and "57", index 1 is removed. It is only reached from a row's delete link, so the
     * adapter already exists.
     */
    private void DeleteTheReView(String ReViewID){
        if (UserID != null &&UserID.length() > 0) {
            ReView.DeleteReView(ReViewID,UserID);
            for(int i=ReViewlist.size()-1;i>=0;i--)
            {
                if (ReViewlist.get(i).get("ID").equals(ReViewID))
                {
                    //删除后从数据源里面也删除
                    ReViewlist.remove(i);
                }
            }
            mReViewSchedule.notifyDataSetChanged();
        }
    }
    /////////////////////
    private void BindBarEvent(){
        ImageView MenuBar_BackBtn=(ImageView) findViewById(R.id.show_itemsdapei_view_MenuBar_Back);
        MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ItemDaiPeiView.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Forwarded to the Alibaba SDK first so its login flow receives its result. Data with a
        // "result" extra is then read as a FloatDialog reply, whatever the requestCode. For example,
        // "SureDelete,57" deletes review 57.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        if (data!=null&&data.getStringExtra("result")!=null){

            String result= data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
            Log.i("onActivityResult", result);
            // info[1] must be present when info[0] is "SureDelete", because it is used as the
            // review id.
            String[] info = result.split(",");//解析返回字符
            if (info[0].equals("SureDelete")){
                DeleteTheReView(info[1]);
            }

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking opened here is closed in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onPageStart("ItemDaiPeiView"); //统计页面
        MobclickAgent.onResume(ItemDaiPeiView.this);    //统计时长
    }

    /**
     * Ends the page and session timing started in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ItemDaiPeiView");
        MobclickAgent.onPause(ItemDaiPeiView.this);
    }
}

/*
 * Hosts the app's five main screens as TabHost tabs, each embedding an activity through the
 * ActivityGroup's local activity manager, and starts an update check. updateTabBackground runs
 * after the tabs are added and again on every tab change. For each tab it sizes the icon and tab
 * height from the display width, then swaps the background, text style and icon between focused
 * and unfocused drawables.
 */
package com.xiao.administrator.taolego;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;

@SuppressWarnings("deprecation")
public class HomeMain extends ActivityGroup {
    private TextView txt_log;
    private TabHost mTabHost;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main_tabhost);
        setupIntent();
        // The update check starts after the tabs are set up.
        UpdateManager CheckUp=new UpdateManager(this);
        CheckUp.CheckUpdate();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            dialog.dismiss();
        }

    }
    private void setupIntent() {
        this.mTabHost = (TabHost)findViewById(R.id.tabhost);
        // Tabs whose content is an Intent need setup with the local activity manager before any
        // addTab call.
        this.mTabHost.setup(this.getLocalActivityManager());

        Intent HomeIntent=new Intent(this,HomeTab.class) ;
        Intent FengLeiIntent=new Intent(this,FengLei.class) ;
        Intent ShowZhuanTiListIntent=new Intent(this,ShowZhuanTiList.class) ;
        Intent JiFengIntent=new Intent(this,JiFengShop.class) ;
        Intent FanXianItemsSearchIntent=new Intent(this,FanXianItemsSearch.class) ;
        Intent MyUserCenterIntent=new Intent(this,MyUserCenter.class) ;

        // The tabs are added in this order: home, category, points shop, topic list, user center.
        // Their indices 0 to 4 must match the switch cases in updateTabBackground.
        mTabHost.addTab(mTabHost.newTabSpec("one").setIndicator("首页",getResources().getDrawable(R.drawable.tabhost_home)).setContent(HomeIntent));
        mTabHost.addTab(mTabHost.newTabSpec("two").setIndicator("分类",getResources().getDrawable(R.drawable.tabhost_fenglei)).setContent(FengLeiIntent));
        mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("积分商城",getResources().getDrawable(R.drawable.tabhost_jifenshop)).setContent(JiFengIntent));
        mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator("购物专题",getResources().getDrawable(R.drawable.tabhost_jiukuai)).setContent(ShowZhuanTiListIntent));
        mTabHost.addTab(mTabHost.newTabSpec("5").setIndicator("个人中心",getResources().getDrawable(R.drawable.tabhost_person)).setContent(MyUserCenterIntent));
        updateTabBackground(mTabHost);
        // Every change restyles all tabs, not just the two that changed state.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
        updateTabBackground(mTabHost);
        }
        });
    }
    private void updateTabBackground(TabHost tabHost) {
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);

            ImageView HostimageView = (ImageView)tabView.findViewById(android.R.id.icon);
            //适配
            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            int DisPlayWidth = display.getWidth();
            int DisPlayHeight = display.getHeight();

            // The if/else chain ends in a plain else, so this 100x100 default is always replaced.
            RelativeLayout.LayoutParams imageViewLayoutParams=new RelativeLayout.LayoutParams(100,100);
            // Sizes are raw pixels from the display width. Examples: 480 gives a 30px icon and
            // 70px height, 800 gives 40 and 90, 1440 gives 70 and 170. Widths 521 to 539 and 821
            // to 1080 fall to the final else, giving 70 and 150.
            if (DisPlayWidth<=520) {//320*480
                imageViewLayoutParams=new RelativeLayout.LayoutParams(30,30);
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=70;
            }
            else if (DisPlayWidth==540) {//540*960
                imageViewLayoutParams=new RelativeLayout.LayoutParams(30,30);
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=75;
            }
            else if (DisPlayWidth<=740 && DisPlayWidth>540) {//720
                imageViewLayoutParams=new RelativeLayout.LayoutParams(40,40);
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=90;
            }
            else if (DisPlayWidth>740 && DisPlayWidth<=820) {//800*1280
                imageViewLayoutParams=new RelativeLayout.LayoutParams(40,40);
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=90;
            }
            else if (DisPlayWidth>1080) {//1440*2560
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=170;
                imageViewLayoutParams=new RelativeLayout.LayoutParams(70,70);
            }
            else {//1080*1920
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=150;
                imageViewLayoutParams=new RelativeLayout.LayoutParams(70,70);
            }
            // Keeps the resized icon centred across the tab's width.
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            HostimageView.setLayoutParams(imageViewLayoutParams);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            // The single-argument setTextSize uses sp, so titles are 10sp on every screen.
            tv.setTextSize(10);

            // The current tab gets the focus background, focus text style and the focused icon for
            // its index; every other tab gets the plain versions.
            if(tabHost.getCurrentTab() == i) {//选中
                tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_bg_focus));
                tv.setTextAppearance(this, R.style.tabhost_focus_text_color);
                Log.i("abcABC", "getCurrentTab："+tabHost.getCurrentTab()+"i:"+i);
                switch (i) {
                    case 0:
                        Log.i("abcABC", "getCurrentTab: home");
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_home_focus));
                        break;
                    case 1:
                        Log.i("abcABC", "getCurrentTab: fenglei");
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_fenglei_focus));
                        break;
                    case 2:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_jifenshop_focus));
                        break;
                    case 3:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_jiukuai_focus));
                        break;
                    case 4:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_person_focus));
                        break;

                }
            } else {//非选中
                tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_bg));
                tv.setTextAppearance(this, R.style.tabhost_nofocus_text_color);
                switch (i) {
                    case 0:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_home));
                        break;
                    case 1:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_fenglei));
                        break;
                    case 2:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_jifenshop));
                        break;
                    case 3:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_jiukuai));
                        break;
                    case 4:
                        HostimageView.setImageDrawable(getResources().getDrawable(R.drawable.tabhost_person));
                        break;
                }
            }
        }
    }
}

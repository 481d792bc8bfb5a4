/*
 * Settings screen: it shows the installed version from UpdateManager, lets the user start an
 * update check, opens the contact page or an HTML page for the about-us URL from ConfigSet, and
 * closes from the title bar's back icon. Umeng page timing is started in onResume and ended in
 * onPause under the same page name.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.ConfigSet;

public class AppSetCenter extends Activity{
    TextView VersionNameTextView;
    ConfigSet mySet = new ConfigSet();
    UpdateManager CheckUp = new UpdateManager(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_showappset);
        // The bar views are looked up here, so this must run after setContentView.
        BindBarEvent();
        VersionNameTextView = (TextView)findViewById(R.id.mycenter_showappset_VersionName);
        VersionNameTextView.setText(CheckUp.getVersionName(this));
    }
    /**
     * The unused View argument gives these methods the signature of a click handler.
     */
    public void checkAppVersion(View view){
        // The flag is set to 1 before CheckUpdate runs, so the check already sees it.
        CheckUp.SetshouDongFlag(1);
        CheckUp.CheckUpdate();
    }
    public  void goContactUS(View view){
        Intent intent = new Intent(this,MyCenterContactUs.class);
        startActivity(intent);
    }
    public void AboutUsClick(View view){
        Intent intent = new Intent(this,ViewHtmlPanel.class);
        Bundle bundle =  new Bundle();
        // The page opened shows this title and is given the about-us URL as "PostUrl".
        bundle.putString("HtmlTitle","关于我们");
        bundle.putString("PostUrl",mySet.GetAboutUsUrl());
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AppSetCenter");
        MobclickAgent.onResume(this);          //统计时长
    }
    public void onPause() {
        super.onPause();
        // Ends the page opened in onResume; the name must match the onPageStart call.
        MobclickAgent.onPageEnd("AppSetCenter");
        MobclickAgent.onPause(this);
    }
    private void BindBarEvent(){
        TextView MenuBar_TitleTview = (TextView)findViewById(R.id.MenuBar_Title);
        MenuBar_TitleTview.setText("设置");
        ImageView MenuBar_BackBtn = (ImageView)findViewById(R.id.MenuBar_Back);
        MenuBar_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppSetCenter.this.finish();
            }
        });
    }
}

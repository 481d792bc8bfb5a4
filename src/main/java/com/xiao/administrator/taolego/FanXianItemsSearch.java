/*
 * Search entry screen: when the typed keyword is not empty, it opens FanXianItemsSearchShow with
 * that keyword and an empty category ID. Otherwise it shows a short toast and stays on this
 * screen.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class FanXianItemsSearch extends Activity {
    EditText SearchBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_fanxianitemssearch);
        SearchBox = (EditText)findViewById(R.id.fangxian_search_text);
    }

    public void GoSearchFanXianItems(View view){
        String SearchKey = SearchBox.getText().toString();
        // Only an empty box is rejected; a keyword of spaces alone still goes through.
        if (SearchKey!=null && SearchKey.length()>0){
            Intent intent = new Intent(this,FanXianItemsSearchShow.class);
            Bundle bundle =  new Bundle();
            // The empty category ID makes the results screen send an empty Cid, so the search is
            // by keyword only.
            bundle.putString("SubMenuID","");
            bundle.putString("SearchKey",SearchKey);
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            Toast.makeText(this,"请输入搜索关键词！",Toast.LENGTH_SHORT).show();
        }
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FanXianItemsSearch");
        MobclickAgent.onResume(this);          //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FanXianItemsSearch");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a search screen with a free-text box and a set of hot keywords fetched from the server,
 * each shown as a tappable label in a FlowLayout. On creation it wires the search button and the
 * back arrow, then requests the keyword list through BackThreadReadWebCode, whose listener passes
 * the text to BindSearchKeyList. Typing a keyword or tapping a hot keyword both open
 * FanXianItemsSearchShow with an empty SubMenuID and the chosen SearchKey, then close this screen.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.FlowLayout;

public class SearchItemsPage extends Activity {

	ConfigSet mySet=new ConfigSet();
	String HotSearchKeysUrl;
	FlowLayout mFlowLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_items_showkeys_page);
		HotSearchKeysUrl=mySet.GetHotSearchKeysUrl();
		// Must be assigned before GetData runs, because the fetched keywords are added to this
		// layout.
		mFlowLayout=(FlowLayout)findViewById(R.id.hot_search_keys_layout);
		BindSearchEvent();
		GetData();
	}
	
	
	private void GetData(){
		
		// Keeps any query already in the configured URL and adds act=getHotkeys to it.
		String WebUrl=Uri.parse(HotSearchKeysUrl).buildUpon().appendQueryParameter("act", "getHotkeys").build().toString();
		
		BackThreadReadWebCode bReadCode=new BackThreadReadWebCode();	
		bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
			@Override
			public void dataFinishSuccessfully(Object data) {
				// Concatenating with an empty string turns the returned object into its string
				// form before parsing.
				BindSearchKeyList(data+"");
			}
		});
	
		bReadCode.execute(WebUrl);
	}
	
	
	private void BindSearchKeyList(String KeyStr){
		
		if(KeyStr!=null&&KeyStr.length()>0){
			// The pipe is escaped because split takes a regex; for example "bags|shoes" gives two
			// keys. Only the whole string is trimmed, not each key.
			String[] HotKeys=KeyStr.trim().split("\\|");
			LayoutInflater mInflater=LayoutInflater.from(this);
			for(int i=0;i<HotKeys.length;i++){
				// A final copy so the click listener below can capture this key.
				final String TheKey=HotKeys[i];
				// Inflated against the FlowLayout for its layout params but not attached; addView
				// below attaches it.
				TextView Tv=(TextView)mInflater.inflate(R.layout.hot_search_tv, mFlowLayout,false);
				Tv.setText(HotKeys[i]);
				
				Tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SearchItemsPage.this,FanXianItemsSearchShow.class);
					    Bundle bundle = new Bundle();						
						bundle.putString("SubMenuID", "");
						bundle.putString("SearchKey", TheKey);
						intent.putExtras(bundle);
						startActivity(intent);
						// Closing this page means going back from the results skips the search
						// screen.
						finish();
						
					}
				});
				mFlowLayout.addView(Tv);
			}
		}
		
	}
	
	
	
public void BindSearchEvent(){
		
		ImageView SearchBtn=(ImageView)findViewById(R.id.MainSearchBtn);
		ImageView mMenuBar_Back=(ImageView)findViewById(R.id.MenuBar_Back);
		final EditText SearchText=(EditText)findViewById(R.id.HotKey_MainSearchText);
		
		SearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			String Searchkey=SearchText.getText().toString();
			// Only an empty box is rejected; a box holding just spaces still starts a search.
			if(Searchkey!=null&&Searchkey.length()>0){
				Intent intent = new Intent(SearchItemsPage.this,FanXianItemsSearchShow.class);
			    Bundle bundle = new Bundle();						
				bundle.putString("SubMenuID", "");
				bundle.putString("SearchKey", Searchkey);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			else{
				Toast.makeText(SearchItemsPage.this, "请输入搜索关键词！", Toast.LENGTH_SHORT).show();	
			}
			}
		});
		
		mMenuBar_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	
}

/*
 * Screen for spending JiFen on the item chosen in JiFengShop. BindData reads SpTitle, SpJiFen and
 * SpID from the intent extras, shows them, takes the user ID from the current Alibaba session and
 * asks MemberUrl for the user's balance through getUserMoney. SureBuy checks that a phone number
 * was typed and calls DoOrder, which sends the order to JiFenItemUrl and reads a reply of the form
 * status|message. A status of 1 closes this screen and opens MyJiFenOrders; any other reply is
 * shown as a toast.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;

public class JifenbuyHuaFei extends Activity {

    ConfigSet MySet = new ConfigSet();
    EditText mInputPhoneNum;

    String JiFenItemUrl;
    String MemberUrl;

    TextView TitleT;
    TextView JiFenT;
    TextView MyJiFenT;

    String SpTitle;
    String SpJiFen;
    String SpID;
    /**
     * Set in BindData from the session and sent later as MemberID by DoOrder.
     */
    String UserID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_jifengbuyhuafei);

        TitleT=(TextView)findViewById(R.id.JiFenBuyHuaFei_Title);
        JiFenT=(TextView)findViewById(R.id.JiFenBuyHuaFei_JiFen);
        MyJiFenT=(TextView)findViewById(R.id.JiFenBuyHuaFei_MyJiFen);

        mInputPhoneNum=(EditText)findViewById(R.id.JiFenBuyHuaFei_editText_phone);

        MemberUrl = MySet.GetMemberUrl();
        JiFenItemUrl = MySet.GetJiFenItemUrl();

        BindBarEvent();
        BindData();
    }


    private void BindData(){

        // The intent must carry extras with SpTitle, SpJiFen and SpID; JiFengShop supplies all
        // three.
        Bundle bundle = getIntent().getExtras();
        SpTitle = bundle.getString("SpTitle");
        SpJiFen = bundle.getString("SpJiFen");
        SpID = bundle.getString("SpID");

        TitleT.setText(SpTitle);
        JiFenT.setText(SpJiFen);

        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession= loginService.getSession();
        // UserID is saved here for DoOrder, while the balance request is sent for the same session
        // user.
        UserID=MySession.getUserId();
        getUserMoney(MySession.getUserId());

    }

    /**
     * Asks MemberUrl with act=GetUeserbackMoney for this member and shows the trimmed reply text
     * unchanged in MyJiFenT, closing the progress dialog afterwards.
     */
    private void getUserMoney(String UserID){
        String WebUrl= Uri.parse(MemberUrl).buildUpon()
                .appendQueryParameter("act", "GetUeserbackMoney")
                .appendQueryParameter("MemberID", UserID)
                .build()
                .toString();
        final ProgressDialog mProgressBarDialog = ProgressDialog.show(this, null, "加载中...");

        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                MyJiFenT.setText(data.toString().trim());
                mProgressBarDialog.dismiss();
            }
        });

        bReadCode.execute(new String[]{WebUrl});
    }

    public void SureBuy(View view){
        //首先得到输入框中的电话号码
        String PhoneNum=mInputPhoneNum.getText().toString();
        // Only emptiness is checked, so any non-empty text, even a single space, is sent as the
        // phone number.
        if(PhoneNum!=null && PhoneNum.length()>0){
            DoOrder(SpID,UserID,PhoneNum);
        }
        else{
            //提示错误信息，需要输入手机号码

            Toast.makeText(JifenbuyHuaFei.this,"请输入要充值的手机号码！",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends act=PhoneOrder with the item ID, phone number and member ID, keeping a progress dialog
     * up until the reply arrives.
     */
    public void DoOrder(String SID,String UID,String phoneNum){
        String WebUrl= Uri.parse(JiFenItemUrl).buildUpon()
                .appendQueryParameter("act", "PhoneOrder")
                .appendQueryParameter("SpID", SID)
                .appendQueryParameter("phoneNum", phoneNum)
                .appendQueryParameter("MemberID", UID)
                .build()
                .toString();
        final ProgressDialog mProgressBarDialog = ProgressDialog.show(this, null, "下单中,请稍后...");

        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                //返回格式为 状态|信息，状态为1表示下单成功
                String[] arrStr=(data+"").split("\\|");
                // The separator is escaped because split takes a regular expression. For example,
                // the reply "1|ok" gives ["1","ok"] and counts as success; "0|msg" shows msg; a
                // reply with no separator has length 1, so the whole text is shown.
                if(arrStr[0].trim().equals("1")){
                    //成功后，跳到已兑换列表
                    finish();

                    // finish() only marks this screen to close, so the order list still opens and
                    // this screen is left off the back stack.
                    Intent intent = new Intent(JifenbuyHuaFei.this, MyJiFenOrders.class);
                    startActivity(intent);

                }
                else{

                    Toast.makeText(JifenbuyHuaFei.this,arrStr.length > 1 ? arrStr[1] : (data+""),Toast.LENGTH_SHORT).show();

                }
                // Dismissed after both branches, so the dialog closes whether or not the order
                // succeeded.
                mProgressBarDialog.dismiss();
            }
        });

        bReadCode.execute(new String[]{WebUrl});
    }



    /**
     * Sets the shared menu bar title and makes its back image close this screen.
     */
    private void BindBarEvent(){
        TextView MenuBarTitle= (TextView)findViewById(R.id.MenuBar_Title);
        MenuBarTitle.setText("积分兑换");

        ImageView MenuBar_BackBtn=(ImageView)findViewById(R.id.MenuBar_Back);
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
        // Page start and end are paired under the same name in onResume and onPause for the
        // analytics timing.
        MobclickAgent.onPageStart("JifenbuyHuaFei");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("JifenbuyHuaFei");
        MobclickAgent.onPause(this);
    }

}

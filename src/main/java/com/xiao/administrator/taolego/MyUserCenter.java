/*
 * Member center screen that shows the Alibaba SDK login state through the welcome text, avatar,
 * login and logout buttons and earned-money figure, and routes button taps to other screens or SDK
 * pages. onResume calls CheckUserLogin each time the screen comes back; it refreshes the header
 * from the session and fetches the money figure through getUserMoney. InternalLoginCallback and
 * the logout callback update the same views after a login or logout. The handlers that take a View
 * argument (the signature Android uses for layout onClick handlers) either open an activity behind
 * a login check or open SDK trade pages. onActivityResult passes every result on to the SDK's
 * CallbackContext.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.ui.support.WebViewActivitySupport;
import com.umeng.analytics.MobclickAgent;
import com.xiao.administrator.myuseclass.BackThreadReadWebCode;
import com.xiao.administrator.myuseclass.ConfigSet;
import com.xiao.administrator.myuseclass.Member;
import com.xiao.administrator.myuseclass.clcom;
import com.xiao.administrator.myuseclass.imageLoader;

import java.util.Map;

public class MyUserCenter extends Activity {
    private static final String TAG = "MyUserCenter";
    public Button mbtnuserCenterLogin;
    public Button mbtnuserCenterLogOut;
    public TextView mCenterLoginWelcomeText;
    clcom mclcom = new clcom();
    public TextView mCenter_EarnMoney;
    ConfigSet MySet = new ConfigSet();
    /**
     * Its CheckUserLogin decides whether the handlers below open their screen at once or show the
     * SDK login first.
     */
    Member MyMember = new Member();
    ImageView mmycenter_img_avatar;
    /**
     * Base URL for the money query, read once in onCreate and used by getUserMoney.
     */
    String MemberUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmycenter);
        mmycenter_img_avatar = (ImageView)findViewById(R.id.mycenter_img_avatar);
        mbtnuserCenterLogin = (Button)findViewById(R.id.btnuserCenterLogin);
        mbtnuserCenterLogOut = (Button)findViewById(R.id.btnuserCenterLogOut);
        mCenterLoginWelcomeText = (TextView)findViewById(R.id.CenterLoginWelcomeText);
        mCenter_EarnMoney = (TextView)findViewById(R.id.Center_EarnMoney);
        // Logout starts hidden; CheckUserLogin or the login callback shows it once a user is
        // known.
        mbtnuserCenterLogOut.setVisibility(View.GONE);

        MemberUrl =  MySet.GetMemberUrl();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Checking here, not in onCreate, refreshes the header each time the user returns from
        // login or another screen.
        CheckUserLogin();
        MobclickAgent.onPageStart("MyUserCenter");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("MyUserCenter");
        MobclickAgent.onPause(this);
    }

    /**
     * 检测当前用户是否登陆
     */
    public void CheckUserLogin(){
        // Only a logged-in session with a non-empty user ID fills the header and fetches money; if
        // isLogin is false nothing is changed, and the views keep whatever they last showed.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session MySession = loginService.getSession();
        if (MySession.isLogin()){
            if (MySession.getUserId() !=null &&  MySession.getUserId().length()>0){
                mbtnuserCenterLogin.setVisibility(View.GONE);
                mbtnuserCenterLogOut.setVisibility(View.VISIBLE);
                mCenterLoginWelcomeText.setText("欢迎"+MySession.getUser().nick);
                // Loads the avatar URL from the session into the header image through the shared
                // imageLoader instance.
                imageLoader.getInstance(3, imageLoader.Type.LIFO)
                        .loadImage(MySession.getUser().avatarUrl, mmycenter_img_avatar);
                getUserMoney(MySession.getUserId(), MySession.getUser().nick);
            }else{
                // A session marked logged in but without a user ID is shown as logged out, with 0
                // as the money figure.
                mbtnuserCenterLogin.setVisibility(View.VISIBLE);
                mbtnuserCenterLogOut.setVisibility(View.GONE);
                mCenter_EarnMoney.setText("0");
            }
        }
    }

    /**
     * Opens the SDK login screen; its result arrives in InternalLoginCallback.
     */
    public void centerLogin(View v){
        Log.i(TAG, "开始登陆");

        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.showLogin(this, new InternalLoginCallback());
    }

    // 登录回调
    private class InternalLoginCallback implements LoginCallback{
        @Override
        public void onFailure(int code, String msg) {
            return;
        }

        @Override
        public void onSuccess(Session session) {
            // Puts the same views into their logged-in state as CheckUserLogin does, then also
            // passes the user to Member and copies the SDK cookies.
            Log.i(TAG, "欢迎" + session.getUser().nick);
            mbtnuserCenterLogin.setVisibility(View.GONE);
            mbtnuserCenterLogOut.setVisibility(View.VISIBLE);
            mCenterLoginWelcomeText.setText("欢迎"+session.getUser().nick);
            // This local Member shadows the field; it gets the user ID and nick through
            // CheckInsertOrUpdateMember before the money figure is requested.
            Member MyMember = new Member();
            MyMember.CheckInsertOrUpdateMember(session.getUserId(), session.getUser().nick);
            getUserMoney(session.getUserId(), session.getUser().nick);

            imageLoader.getInstance(3, imageLoader.Type.LIFO)
                    .loadImage(session.getUser().avatarUrl, mmycenter_img_avatar);

            // 将登录cookie同步到webkit中
            CookieSyncManager.getInstance().sync();
            // For each URL key held by WebViewActivitySupport, every cookie string is set on
            // CookieManager under that key, one setCookie call per value.
            Map<String,String[]> m = WebViewActivitySupport.getInstance().getCookies();
            for(Map.Entry<String, String[]> e : m.entrySet()){
                for(String s : e.getValue()){
                    CookieManager.getInstance().setCookie(e.getKey(), s);
                }
            }

        }
    }

    /**
     * Opens ViewHtmlPanel with the help-center title and URL in the extras, under the keys
     * HtmlTitle and PostUrl.
     */
    public void CenterHelpClick(View view){
        Intent intent = new Intent(MyUserCenter.this, ViewHtmlPanel.class);
        Bundle bundle = new Bundle();
        bundle.putString("HtmlTitle", "帮助中心");
        bundle.putString("PostUrl", MySet.GetHelpCenterUrl());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void goMyAppSet(View view){
        Intent intent = new Intent(MyUserCenter.this, AppSetCenter.class);
        startActivity(intent);
    }

    public void centerLogout(View view){
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        // On success the views return to the logged-out state: empty welcome text, 0.00 money and
        // the no-login icon. A failed logout leaves the screen as it was.
        loginService.logout(this, new LogoutCallback() {
            @Override
            public void onSuccess() {
                mbtnuserCenterLogin.setVisibility(View.VISIBLE);
                mbtnuserCenterLogOut.setVisibility(View.GONE);
                mCenterLoginWelcomeText.setText("");
                mCenter_EarnMoney.setText("0.00");
                mmycenter_img_avatar.setImageResource(R.drawable.mycenter_no_login_icon);
            }

            @Override
            public void onFailure(int code, String message) {
                return;
            }
        });
    }

    /**
     * Login check shared by the handlers below. If MyMember reports a login, MoneyTiXian opens at
     * once; otherwise the SDK login is shown and MoneyTiXian opens only on success. The header is
     * not updated in this callback, because CheckUserLogin in onResume refreshes it when the user
     * comes back.
     */
    public void GoTiXian(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MoneyTiXian.class);
            startActivity(intent);
        } else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    // MyUserCenter.this is needed because inside the anonymous callback this
                    // refers to the callback.
                    Intent intent = new Intent(MyUserCenter.this, MoneyTiXian.class);
                    startActivity(intent);
                }

                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Same login check as GoTiXian, opening MyJiFenOrders.
     */
    public void ShowMyJiFenOrder(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MyJiFenOrders.class);
            startActivity(intent);
        }else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    Intent intent = new Intent(MyUserCenter.this, MyJiFenOrders.class);
                    startActivity(intent);
                }
                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Same login check as GoTiXian, opening MyFavoriteItem.
     */
    public void ShowMyFavorite(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MyFavoriteItem.class);
            startActivity(intent);
        }else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    Intent intent = new Intent(MyUserCenter.this, MyFavoriteItem.class);
                    startActivity(intent);
                }
                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Same login check as GoTiXian, opening MyTiXianOrders.
     */
    public void ShowTiXianOrder(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MyTiXianOrders.class);
            startActivity(intent);
        }else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    Intent intent = new Intent(MyUserCenter.this, MyTiXianOrders.class);
                    startActivity(intent);
                }
                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Same login check as GoTiXian, opening MyFangXianOrders.
     */
    public void ShowMyFXorders(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MyFangXianOrders.class);
            startActivity(intent);
        }else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    Intent intent = new Intent(MyUserCenter.this, MyFangXianOrders.class);
                    startActivity(intent);
                }
                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Same login check as GoTiXian, opening MyJiFenJiLu.
     */
    public void ShowMyJFJilu(View view){
        if (MyMember.CheckUserLogin()) {
            Intent intent = new Intent(this, MyJiFenJiLu.class);
            startActivity(intent);
        }else {
            LoginService loginService = AlibabaSDK.getService(LoginService.class);
            loginService.showLogin(this, new LoginCallback() {
                public void onSuccess(Session s) {
                    Intent intent = new Intent(MyUserCenter.this, MyJiFenJiLu.class);
                    startActivity(intent);
                }
                public void onFailure(int i, String s) {
                    return;
                }
            });
        }
    }

    /**
     * Opens the given URL through the SDK ItemService, passing null as the third argument; neither
     * trade callback changes anything in this activity.
     */
    public void ViewPage(String PathUrl){
        ItemService itemService = AlibabaSDK.getService(ItemService.class);
        itemService.showPage(
                this, new TradeProcessCallback() {
                    @Override
                    public void onPaySuccess(TradeResult tradeResult) {
                        return;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                        }
                    }
                }, null, PathUrl);
    }

    /**
     * Order-list page; ShowWuLiu and ShowTuiKuan open similar pages that differ only in their
     * query values.
     */
    public void ShowOrderList(View view){
        String PostUrl = "http://h5.m.taobao.com/mlapp/olist.html";
        ViewPage(PostUrl);
    }

    public void ShowWuLiu(View view){
        String PostUrl = "http://h5.m.taobao.com/mlapp/olist.html?tabCode=waitConfirm";
        ViewPage(PostUrl);
    }

    public void ShowTuiKuan(View view){
        String PostUrl = "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=3";
        ViewPage(PostUrl);
    }

    /**
     * Shows the SDK cart screen; both trade callbacks return at once, so this screen does not
     * react to the cart's outcome.
     */
    public void Showcart(View view){
        CartService cartService = AlibabaSDK.getService(CartService.class);
        cartService.showCart(this, new TradeProcessCallback() {

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                // 支付成功回调
                return;
            }

            @Override
            public void onFailure(int code, String msg) {
                // 支付失败回调
                return;
            }
        });
    }

    /**
     * 获取会员账号的金额
     * @param  UserID 会员账号
     */
    private void getUserMoney(String UserID,String UserName){
        // Example: user ID u1 and nick n give MemberUrl with act=GetUeserbackMoney, MemberUser=n
        // and MemberID=u1 appended as URL-encoded query values.
        String WebUrl = Uri.parse(MemberUrl).buildUpon()
                .appendQueryParameter("act", "GetUeserbackMoney")
                .appendQueryParameter("MemberUser", UserName)
                .appendQueryParameter("MemberID", UserID)
                .build().toString();

        BackThreadReadWebCode bReadCode = new BackThreadReadWebCode();
        bReadCode.setFinishListener(new BackThreadReadWebCode.DataFinishListener() {
            @Override
            public void dataFinishSuccessfully(Object data) {
                // The reply text is trimmed, passed through FormartStr and shown; each onResume or
                // login starts a new request whose reply overwrites the figure.
                mCenter_EarnMoney.setText(MySet.FormartStr(data.toString().trim()));
            }
        });
        bReadCode.execute(new String[]{WebUrl});
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CallbackContext, and super.onActivityResult is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

}

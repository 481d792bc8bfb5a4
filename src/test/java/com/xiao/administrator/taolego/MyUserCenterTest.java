/*
 * Tests the user centre tab. Login and logout must change the welcome text, avatar, balance and
 * the visibility of the two buttons. Entries for member screens log in first and then open their
 * screens. The other entries open web pages, help and settings without logging in, and a first
 * login registers the member at the backend. Tests set stub.login system properties for the
 * avatar, user ID and nick, and clear them in finally.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyUserCenterTest extends AppTestBase {

    /** Clicks the view of the screen whose text is exactly the given one. */
    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (text.equals(((TextView) v).getText().toString())) { assertTrue(v.performClick()); return; }
        fail("no view " + text);
    }

    static boolean loggedIn() {
        return AlibabaSDK.getService(LoginService.class).getSession().isLogin();
    }

    /**
     * Scans the backend's members by MemberID and returns null when none matches, which the
     * registration test relies on before login.
     */
    static JsonObject member(String id) {
        for (JsonElement m : state("members"))
            if (m.getAsJsonObject().get("MemberID").getAsString().equals(id)) return m.getAsJsonObject();
        return null;
    }

    @Test
    public void loginShowsWelcomeAvatarBalanceAndLogoutClearsThem() {
        // The avatar URL points at a picture on the stub server, so once it loads it replaces the
        // no-login icon.
        System.setProperty("stub.login.avatarUrl", server.baseUrl() + "pic/avatar.png");
        try {
            MyUserCenter uc = startTab(MyUserCenter.class);
            View in = uc.findViewById(R.id.btnuserCenterLogin), out = uc.findViewById(R.id.btnuserCenterLogOut);
            ImageView avatar = uc.findViewById(R.id.mycenter_img_avatar);
            TextView money = uc.findViewById(R.id.Center_EarnMoney), welcome = uc.findViewById(R.id.CenterLoginWelcomeText);
            assertEquals(View.GONE, out.getVisibility());
            in.performClick();
            assertEquals(View.GONE, in.getVisibility());
            assertEquals(View.VISIBLE, out.getVisibility());
            assertEquals("欢迎测试用户", welcome.getText().toString());
            // A balance of 2580 hundredths shows as 25.80, and after logout the field reads 0.00.
            waitUntil("balance", () -> money.getText().toString().equals("25.80"));
            waitUntil("avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.mycenter_no_login_icon);

            out.performClick();
            assertFalse(loggedIn());
            assertEquals(View.VISIBLE, in.getVisibility());
            assertEquals(View.GONE, out.getVisibility());
            assertEquals("", welcome.getText().toString());
            assertEquals("0.00", money.getText().toString());
            assertEquals(R.drawable.mycenter_no_login_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        } finally {
            System.clearProperty("stub.login.avatarUrl");
        }
    }

    @Test
    public void resumeWithSessionShowsMember() {
        login(null);
        // The session already exists when the tab starts, so the logged-in view must appear
        // without any click.
        MyUserCenter uc = startTab(MyUserCenter.class);
        assertEquals(View.VISIBLE, uc.findViewById(R.id.btnuserCenterLogOut).getVisibility());
        assertEquals("欢迎测试用户", ((TextView) uc.findViewById(R.id.CenterLoginWelcomeText)).getText().toString());
        TextView money = uc.findViewById(R.id.Center_EarnMoney);
        waitUntil("balance", () -> money.getText().toString().equals("25.80"));
    }

    @Test
    public void memberEntriesLoginFirstThenOpenTheirScreens() {
        // texts and screens are paired by index.
        String[] texts = {"提现", "返现订单", "提现记录", "积分记录", "积分兑换订单", "我的收藏"};
        Class<?>[] screens = {MoneyTiXian.class, MyFangXianOrders.class, MyTiXianOrders.class,
                MyJiFenJiLu.class, MyJiFenOrders.class, MyFavoriteItem.class};
        MyUserCenter uc = startTab(MyUserCenter.class);
        for (int i = 0; i < texts.length; i++) {
            // Each entry is first tried logged out: the click must log in and still open its
            // screen. The second click, now logged in, must open the screen directly.
            AlibabaSDK.getService(LoginService.class).logout(null, null);
            click(uc, texts[i]);
            assertTrue(texts[i], loggedIn());
            assertEquals(texts[i], screens[i].getName(), nextStarted(uc).getComponent().getClassName());
            click(uc, texts[i]);
            assertEquals(texts[i], screens[i].getName(), nextStarted(uc).getComponent().getClassName());
        }
    }

    @Test
    public void otherEntriesOpenTheirPages() {
        MyUserCenter uc = startTab(MyUserCenter.class);
        // Each entry must open an ACTION_VIEW intent whose data string is exactly the paired URL.
        String[][] pages = {{"全部订单", "http://h5.m.taobao.com/mlapp/olist.html"},
                {"查看物流", "http://h5.m.taobao.com/mlapp/olist.html?tabCode=waitConfirm"},
                {"退款售后", "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=3"},
                {"购物车", "https://h5.m.taobao.com/mlapp/cart.html"}};
        for (String[] p : pages) {
            click(uc, p[0]);
            Intent i = nextStarted(uc);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(p[1], i.getDataString());
        }
        // None of the web entries logged in, so help and settings are also tried while logged out.
        assertFalse(loggedIn());
        click(uc, "帮助中心");
        Intent help = nextStarted(uc);
        assertEquals(ViewHtmlPanel.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助中心", help.getStringExtra("HtmlTitle"));
        // The help page URL is built on the stub server's base URL.
        assertEquals(server.baseUrl() + "HelpCenter.php", help.getStringExtra("PostUrl"));
        click(uc, "设置");
        assertEquals(AppSetCenter.class.getName(), nextStarted(uc).getComponent().getClassName());
    }

    @Test
    public void loginRegistersNewMemberAtBackend() {
        System.setProperty("stub.login.userId", "20001");
        System.setProperty("stub.login.nick", "新会员");
        try {
            // Member 20001 does not exist before login, so a record found afterwards, with the
            // nick as MemberUser, was created by the login.
            assertNull(member("20001"));
            MyUserCenter uc = startTab(MyUserCenter.class);
            uc.findViewById(R.id.btnuserCenterLogin).performClick();
            waitUntil("member registered", () -> member("20001") != null);
            assertEquals("新会员", member("20001").get("MemberUser").getAsString());
            assertEquals("欢迎新会员", ((TextView) uc.findViewById(R.id.CenterLoginWelcomeText)).getText().toString());
        } finally {
            System.clearProperty("stub.login.userId");
            System.clearProperty("stub.login.nick");
        }
    }
}

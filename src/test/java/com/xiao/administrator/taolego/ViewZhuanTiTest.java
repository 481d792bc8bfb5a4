/*
 * Tests the topic page ViewZhuanTi, which shows a topic in a WebView with a comment box below it.
 * The page address is the configured topic URL with the topic ID and the member's UserID, which is
 * empty when logged out. The WebView here runs no page script, so one test fetches the backend
 * page itself and calls each myshowitem call it finds on the registered JavaScript interface. It
 * checks the Taobao intent each call starts. Other tests cover login prompts from the comment box,
 * comment escaping and the share button.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.xiao.administrator.myuseclass.ConfigSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewZhuanTiTest extends AppTestBase {
    private static ShadowWebView web(ViewZhuanTi v) {
        return shadowOf((WebView) v.findViewById(R.id.ZhuanTiWebView));
    }

    private static boolean loggedIn() {
        return AlibabaSDK.getService(LoginService.class).getSession().isLogin();
    }

    @Test
    public void backendPageLoadsAndItsItemsOpenTaobaoThroughJsInterface() throws Exception {
        ViewZhuanTi v = start(ViewZhuanTi.class, extras("ID", "1"));
        ShadowWebView w = web(v);
        String url = w.getLastLoadedUrl();
        assertEquals(new ConfigSet().GetViewZhuanTiUrl() + "?ID=1&UserID=", url);
        w.getWebViewClient().onPageFinished((WebView) v.findViewById(R.id.ZhuanTiWebView), url);
        // Finishing the page must close the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object js = w.getJavascriptInterface("myshowitem");
        // Group 1 is the method name and group 2 its single quoted argument, which cannot contain
        // a quote.
        Matcher m = Pattern.compile("myshowitem\\.(\\w+)\\('([^']*)'\\)").matcher(page);
        int calls = 0;
        while (m.find()) {
            Method call = js.getClass().getMethod(m.group(1), String.class);
            // setAccessible lets the reflective call go through even when the interface object's
            // class is not public.
            call.setAccessible(true);
            call.invoke(js, m.group(2));
            Intent opened = nextStarted(v);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            if (m.group(1).equals("viewItem")) {
                assertEquals(m.group(2), opened.getData().getQueryParameter("id"));
                // viewItem passes the argument as the id query parameter next to the pid; any
                // other method opens the argument itself as the address.
                assertEquals("YOUR_ALIMAMA_PID", opened.getData().getQueryParameter("pid"));
            } else {
                assertEquals(m.group(2), opened.getData().toString());
            }
            calls++;
        }
        assertEquals(4, calls); // three items and the "more" page link of topic 1
    }

    @Test
    public void reviewAsksLoginThenNeedsTextThenGoesToPageAddReView() {
        ViewZhuanTi v = start(ViewZhuanTi.class, extras("ID", "1"));
        EditText edit = v.findViewById(R.id.ZhuangTiReviewEdit);
        String pageUrl = web(v).getLastLoadedUrl();
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
        assertTrue(loggedIn());
        assertEquals(pageUrl, web(v).getLastLoadedUrl());
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
        assertEquals("请输入评论内容！", latestToast());
        edit.requestFocus();
        shadowOf(v).setCurrentFocus(edit); // Robolectric keeps the activity focus apart from the view focus
        edit.setText("好看's\n");
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
        // The Java literal holds the text 好看\'s\n. The quote and newline typed into the box are
        // backslash-escaped so they stay inside the quoted JavaScript argument that follows member
        // 10001, topic 1 and the member's name.
        assertEquals("javascript:AddReView('10001','1', '测试用户','','好看\\'s\\n')", web(v).getLastLoadedUrl());
        // The box is cleared once the comment is sent.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void shareButtonOpensShareWindowForTheTopic() {
        ViewZhuanTi v = start(ViewZhuanTi.class, extras("ID", "3"));
        v.findViewById(R.id.zhuantTi_ShareBtn).performClick();
        Intent i = nextStarted(v);
        assertEquals(ShareZhuanTiPopWindow.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("ID"));
    }

    @Test
    public void focusingReviewAsksLoginAndMemberPageCarriesUserId() {
        ViewZhuanTi v = start(ViewZhuanTi.class, extras("ID", "2"));
        assertFalse(loggedIn());
        // Focusing the comment box alone triggers the login.
        v.findViewById(R.id.ZhuangTiReviewEdit).requestFocus();
        assertTrue(loggedIn());
        ViewZhuanTi again = start(ViewZhuanTi.class, extras("ID", "2"));
        // The UserID is read when the activity starts, so only a page opened after the login
        // carries 10001.
        assertTrue(web(again).getLastLoadedUrl().endsWith("?ID=2&UserID=10001"));
    }
}

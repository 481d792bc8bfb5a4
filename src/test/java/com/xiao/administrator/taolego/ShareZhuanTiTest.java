/*
 * Tests the topic share window for topic 3. The WeChat friend and moments buttons must send a web
 * page message, and the QQ friend and QZone buttons must start the QQ share activity for a result.
 * Only a completed QQ share by a logged-in member earns points. This is checked through the toast
 * and the member's balance in the backend state, where a credit of 10 takes member 10001 from 2580
 * to 2590.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.LocalWXAPI;
import com.tencent.tauth.Tencent;
import com.xiao.administrator.myuseclass.ConfigSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareZhuanTiTest extends AppTestBase {
    static long balance(String member) {
        // Linear scan of the members list by MemberID; -1 marks a member that is absent.
        for (JsonElement m : state("members"))
            if (m.getAsJsonObject().get("MemberID").getAsString().equals(member))
                return m.getAsJsonObject().get("Balance").getAsLong();
        return -1;
    }

    private static SendMessageToWX.Req weChat(ShareZhuanTiPopWindow s, int button) {
        // The request seen before the click is kept so the wait ends only when a new request
        // object appears, not on one left by an earlier share.
        BaseReq before = LocalWXAPI.getLastReq();
        s.findViewById(button).performClick();
        waitUntil("WeChat request", () -> LocalWXAPI.getLastReq() != before);
        return (SendMessageToWX.Req) LocalWXAPI.getLastReq();
    }

    private static ShadowActivity.IntentForResult qq(ShareZhuanTiPopWindow s, int button) {
        s.findViewById(button).performClick();
        // peek leaves the started intent in place and the following get takes it off, so a later
        // share sees only its own intent.
        waitUntil("QQ share", () -> shadowOf(s).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult f = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_SHARE, f.requestCode);
        assertEquals("夏日连衣裙穿搭", f.intent.getStringExtra("title"));
        // The target URL is the configured share address followed by the topic ID given to the
        // window.
        assertEquals(new ConfigSet().GetWXShareZhuanTiUrl() + "?ID=3", f.intent.getStringExtra("targetUrl"));
        return f;
    }

    @Test
    public void weChatFriendAndMomentsShareTheTopicsShareInfo() {
        ShareZhuanTiPopWindow s = start(ShareZhuanTiPopWindow.class, extras("ID", "3"));
        SendMessageToWX.Req r = weChat(s, R.id.share_to_WXFriend);
        assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
        assertEquals("夏日连衣裙穿搭", r.message.title);
        assertEquals("分享一个专题：夏日连衣裙穿搭", r.message.description);
        assertEquals(new ConfigSet().GetWXShareZhuanTiUrl() + "?ID=3", ((WXWebpageObject) r.message.mediaObject).webpageUrl);
        assertNotNull(r.message.thumbData);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, weChat(s, R.id.share_to_WXPYQ).scene);
    }

    @Test
    public void qqFriendShareCompletedCreditsPoints() {
        ShareZhuanTiPopWindow s = start(ShareZhuanTiPopWindow.class, extras("ID", "3"));
        login(s);
        ShadowActivity.IntentForResult f = qq(s, R.id.share_to_QQFriend);
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, f.intent.getAction());
        shadowOf(s).receiveResult(f.intent, Activity.RESULT_OK, new Intent());
        waitUntil("credit toast", () -> "分享成功，已经奖励10积分，感谢您的分享！".equals(latestToast()));
        // 2580 before the share plus the 10 points gives 2590.
        assertEquals(2590, balance("10001"));
    }

    @Test
    public void qqZoneCancelledCreditsNothingAndCancelCloses() {
        ShareZhuanTiPopWindow s = start(ShareZhuanTiPopWindow.class, extras("ID", "3"));
        login(s);
        ShadowActivity.IntentForResult f = qq(s, R.id.share_to_QQZone);
        assertEquals(Tencent.ACTION_SHARE_TO_QZONE, f.intent.getAction());
        assertEquals(1, f.intent.getStringArrayListExtra("imageUrl").size());
        shadowOf(s).receiveResult(f.intent, Activity.RESULT_CANCELED, null);
        // Running the main looper first lets any toast or credit the cancel would post take place
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(latestToast());
        assertEquals(2580, balance("10001"));
        // The window stays open after a cancelled share and closes only from its cancel button.
        assertFalse(s.isFinishing());
        s.findViewById(R.id.cancel_WXshare_btn).performClick();
        assertTrue(s.isFinishing());
    }
}

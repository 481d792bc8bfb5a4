/*
 * Tests the WeChat reply activity, which receives a share result code through reply and finishes
 * after a success, a denial or a cancel. A successful share by a logged-in member adds 10 points:
 * a toast, member 10001's balance going from 2580 to 2590, and a new jiFenRecords entry. Denied or
 * cancelled replies, and a success while logged out, change neither the balance nor the records.
 */
package com.xiao.administrator.taolego;

import android.os.Bundle;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.LocalWXAPI;
import com.xiao.administrator.taolego.wxapi.WXEntryActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class WXEntryActivityTest extends AppTestBase {
    private static WXEntryActivity reply(int errCode) {
        Bundle b = new Bundle();
        // The bundle holds only the result code, under LocalWXAPI.EXTRA_ERR_CODE, and is passed to
        // start.
        b.putInt(LocalWXAPI.EXTRA_ERR_CODE, errCode);
        return start(WXEntryActivity.class, b);
    }

    @Test
    public void successCreditsSharePointsWithToast() {
        login(null);
        WXEntryActivity a = reply(BaseResp.ErrCode.ERR_OK);
        assertTrue(a.isFinishing());
        waitUntil("credit toast", () -> "分享成功，已经奖励10积分，感谢您的分享！".equals(latestToast()));
        assertEquals(2590, ShareZhuanTiTest.balance("10001"));
        // The newest record is the last one in the list.
        JsonObject rec = state("jiFenRecords").get(state("jiFenRecords").size() - 1).getAsJsonObject();
        assertEquals("10001", rec.get("MemberID").getAsString());
        assertEquals("10", rec.get("JiFen").getAsString());
    }

    @Test
    public void deniedOrCancelOnlyCloseAndLoggedOutSuccessOnlyThanks() {
        login(null);
        int records = state("jiFenRecords").size();
        assertTrue(reply(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertTrue(reply(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        AlibabaSDK.getService(LoginService.class).logout(null, null);
        reply(BaseResp.ErrCode.ERR_OK);
        waitUntil("thanks toast", () -> "感谢您的分享！".equals(latestToast()));
        assertEquals(2580, ShareZhuanTiTest.balance("10001"));
        // The record count taken before the three replies is unchanged, so none of them wrote a
        // record.
        assertEquals(records, state("jiFenRecords").size());
    }
}

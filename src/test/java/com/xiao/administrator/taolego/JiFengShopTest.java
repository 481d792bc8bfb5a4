/*
 * Tests the points shop tab. Its pull-to-refresh list must show the items, and a pull-up past the
 * last page must show a toast without adding rows. The exchange button must log in first and then
 * open JifenbuyHuaFei with the item's ID, title and points. A button in the top bar must send a
 * text share request to WeChat, which the test reads back from LocalWXAPI.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import org.junit.Test;


import static org.junit.Assert.*;

public class JiFengShopTest extends AppTestBase {
    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views exist.
     * Unwrapping gives the shop's own adapter, so counts and positions cover only the items.
     */
    private static ListAdapter rows(JiFengShop shop) {
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.JiFenItems_list)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static JiFengShop loaded() {
        JiFengShop shop = startTab(JiFengShop.class);
        waitUntil("points items", () -> rows(shop).getCount() > 0);
        return shop;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void itemsLoadAndPullUpPastTheLastPageSaysNoMore() throws Exception {
        JiFengShop shop = loaded();
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.JiFenItems_list)).getRefreshableView();
        // The backend serves four points items, all on the first page, so the pull-up below finds
        // nothing more and the count must stay 4.
        assertEquals(4, rows(shop).getCount());
        View row = rows(shop).getView(0, null, list);
        assertEquals("10元话费", ((TextView) row.findViewById(R.id.JiFenItems_list_line_Title)).getText().toString());
        assertEquals("所需积分：1000", ((TextView) row.findViewById(R.id.JiFenItems_list_line_jifen)).getText().toString());
        PullToRefreshListView ptr = shop.findViewById(R.id.JiFenItems_list);
        pullUp(ptr);
        waitUntil("end toast", () -> "亲，已经没有数据了，到底了".equals(latestToast()));
        assertEquals(4, rows(shop).getCount());
    }

    @Test
    public void exchangeLogsInFirstThenOpensOrderScreen() {
        JiFengShop shop = loaded();
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.JiFenItems_list)).getRefreshableView();
        // Index 1 is the second item, with SpID 2, and its extras are checked on each pass through
        // the loop.
        View buy = rows(shop).getView(1, null, list).findViewById(R.id.JiFenItems_list_line_BuyJiFenItemBtn);
        for (int i = 0; i < 2; i++) { // logged out (login first), then logged in
            buy.performClick();
            // On the first pass the click itself must leave a logged-in session behind and still
            // open the order screen in that same click.
            assertTrue(AlibabaSDK.getService(LoginService.class).getSession().isLogin());
            Intent next = nextStarted(shop);
            assertEquals(JifenbuyHuaFei.class.getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("SpID"));
            assertEquals("20元话费", next.getStringExtra("SpTitle"));
            assertEquals("2000", next.getStringExtra("SpJiFen"));
        }
    }

    @Test
    public void wxTestSharesTextToWeChat() {
        JiFengShop shop = loaded();
        // The share button is not looked up by id: it is the second child of the first view in the
        // list's parent.
        ViewGroup bar = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.JiFenItems_list).getParent()).getChildAt(0);
        bar.getChildAt(1).performClick();
        SendMessageToWX.Req r = (SendMessageToWX.Req) LocalWXAPI.getLastReq();
        assertEquals("share our application", ((WXTextObject) r.message.mediaObject).text);
    }
}

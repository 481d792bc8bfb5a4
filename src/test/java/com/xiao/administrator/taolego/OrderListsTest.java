/*
 * Checks four member list screens (points records, withdrawal records, points orders and rebate
 * orders) against backend data after a login. Each test starts its activity and unwraps the
 * PullToRefreshListView to its inner ListView. It waits until the expected number of data rows is
 * present, then reads row texts by rendering rows through the adapter. Row indexes given to text
 * count data rows only, because the header offset is added inside text.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;


import static org.junit.Assert.*;

public class OrderListsTest extends AppTestBase {

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static int rows(ListView lv) {
        // Header and footer views added to the ListView are counted by its adapter, so they are
        // subtracted. An adapter count of 12 with one header and one footer gives 10 data rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static String text(ListView lv, int row, int viewId) {
        // A null convertView makes the adapter build a fresh row view, whatever is on screen. The
        // header count shifts data row 0 to the first adapter position after the headers.
        View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    static ListView loaded(Activity a, int id, int count) {
        ListView lv = list(a, id);
        waitUntil(count + " rows", () -> rows(lv) == count);
        return lv;
    }

    @Test
    public void pointsRecordsPullUpAddsSecondPageThenStops() throws Exception {
        login(null);
        MyJiFenJiLu a = start(MyJiFenJiLu.class, null);
        ListView lv = loaded(a, R.id.MyJiFenJiLu_list, 10);
        pullUp((PullToRefreshBase<?>) a.findViewById(R.id.MyJiFenJiLu_list));
        // The second page adds 4 rows to the first 10, making 14, so index 13 is the last row of
        // page 2.
        waitUntil("page 2", () -> rows(lv) == 14);
        assertEquals("返利", text(lv, 13, R.id.MyJiFenJiLu_list_line_TradeType));
        assertEquals("500", text(lv, 13, R.id.myfangxianOrder_line_JiFen));
        pullUp((PullToRefreshBase<?>) a.findViewById(R.id.MyJiFenJiLu_list));
        waitUntil("end toast", () -> "亲，已经没有数据了，到底了".equals(latestToast()));
        // The pull-up past the end must leave the 14 rows as they were.
        assertEquals(14, rows(lv));
    }

    @Test
    public void withdrawalRecordsShowAmountInYuan() {
        login(null);
        MyTiXianOrders a = start(MyTiXianOrders.class, null);
        ListView lv = loaded(a, R.id.MyTiXianOrders_list, 1);
        assertEquals("￥5.00", text(lv, 0, R.id.mycenter_mytixianorders_line_TiXianMoney));
        assertEquals("已打款", text(lv, 0, R.id.mycenter_mytixianorders_line_State));
        assertEquals("test@example.com", text(lv, 0, R.id.mycenter_mytixianorders_line_AlipayAccount));
    }

    @Test
    public void pointsOrdersShowTheMembersOrders() {
        login(null);
        MyJiFenOrders a = start(MyJiFenOrders.class, null);
        ListView lv = loaded(a, R.id.MyJiFenOrders_list, 1);
        assertEquals("10元话费", text(lv, 0, R.id.MyJifenOrders_line_SpTitle));
        assertEquals("13800000000", text(lv, 0, R.id.MyJifenOrders_line_PhoneNumber));
        assertEquals("1000", text(lv, 0, R.id.MyJifenOrders_line_SPJifen));
    }

    @Test
    public void rebateOrderRowOpensItsTaobaoOrderPage() {
        login(null);
        MyFangXianOrders a = start(MyFangXianOrders.class, null);
        ListView lv = loaded(a, R.id.MyFangXianOrder_list, 10);
        String id = text(lv, 0, R.id.myfangxianOrder_line_orderID);
        // A non-empty id keeps the URL comparison below from passing with an empty order id.
        assertFalse(id.isEmpty());
        // Data row 0 sits at the adapter position equal to the header count, and the click is sent
        // to that position.
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        Intent i = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=" + id + "&archive=false", i.getDataString());
    }
}

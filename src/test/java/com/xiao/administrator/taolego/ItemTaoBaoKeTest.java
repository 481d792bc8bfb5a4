/*
 * Robolectric tests for the rebate path of the item search screen. Opening an item, through a
 * row's buy button or by calling showTaokeItemDetail directly, must start the detail screen. The
 * backend's itemOpens list must gain a rebate record only for an item whose points are neither
 * empty nor zero. The row lookup and detail assertions come from the static import of
 * FanXianItemsSearchShowTest.
 */
package com.xiao.administrator.taolego;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiao.administrator.myuseclass.ItemCommissionInfo;

import org.junit.Test;

import static com.xiao.administrator.taolego.FanXianItemsSearchShowTest.*;
import static org.junit.Assert.assertEquals;

public class ItemTaoBaoKeTest extends AppTestBase {
    /**
     * Starts the search screen with SubMenuID 16 and an empty search key, and returns it only
     * after waitUntil sees seven rows in the adapter, so callers can index rows 0 to 6.
     */
    private static FanXianItemsSearchShow results() {
        FanXianItemsSearchShow a = start(FanXianItemsSearchShow.class, extras("SubMenuID", "16", "SearchKey", ""));
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.show_fangxianitemssearch_show_ListView)).getRefreshableView();
        waitUntil("results", () -> rows(l).getCount() == 7);
        return a;
    }

    @Test
    public void buyOpensDetailWithPidAndRecordsRebate() {
        FanXianItemsSearchShow a = results();
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.show_fangxianitemssearch_show_ListView)).getRefreshableView();
        row(l, 0).findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtn).performClick();
        assertDetail(nextStarted(a), "oi0001");
        waitUntil("rebate record", () -> state("itemOpens").size() == 1);
        JsonObject r = state("itemOpens").get(0).getAsJsonObject();
        assertEquals("oi0001", r.get("OpenID").getAsString());
        assertEquals("99.00", r.get("Price").getAsString());
        // 99.00 × 0.055 × 0.3 = 1.6335 yuan, which is 163.35 fen, and the expected string holds it
        // as 163 with the fraction dropped.
        assertEquals("163", r.get("JiFeng").getAsString()); // 99.00 * 5.5% * 0.3 in fen
        assertEquals("550", r.get("ItemCommissionRate").getAsString());
    }

    @Test
    public void noRebateRecordWithoutPoints() {
        FanXianItemsSearchShow a = results();
        // Of the three points values only "52" may produce an itemOpens record. "0" and the empty
        // string must still open the detail screen.
        for (String points : new String[]{"0", "", "52"}) {
            ItemCommissionInfo info = new ItemCommissionInfo();
            info.OpenID = "oi9" + points;
            info.JiFeng = info.Commission = points;
            info.Price = "6.90";
            info.CommissionRate = "2500";
            a.showTaokeItemDetail(info);
            assertDetail(nextStarted(a), info.OpenID);
        }
        // The wait ends at the first record, so the size check right after it also catches any
        // record for oi90 or oi9 that was written by then.
        waitUntil("rebate record", () -> state("itemOpens").size() > 0);
        JsonArray opens = state("itemOpens");
        assertEquals(1, opens.size());
        assertEquals("oi952", opens.get(0).getAsJsonObject().get("OpenID").getAsString());
    }
}
